/*
 * Holds a round's outcome as Simple XML maps it: start and completion date strings, total error
 * count and state code.
 */
package com.welvabex.brainchampion.model;

import org.simpleframework.xml.Element;

public class RoundResult {

    @Element(name = "date_started")
    public String dateStarted;

    @Element(name = "date_completed")
    public String dateCompleted;

    @Element(name = "t_errors_count")
    public int totalErrorCount;

    @Element(name = "state")
    public int state;

}
