package com.welvabex.brainchampion.model;

import org.simpleframework.xml.Element;

/**
 * One row of a round's wall of champions as the server sends it.
 */
public class Champion {

    @Element(name = "nickname", required = false)
    public String nickname;

    @Element(name = "location", required = false)
    public String location;

    @Element(name = "errors_count")
    public int errorCount;

    /**
     * Milliseconds from the round's start to its completion.
     */
    @Element(name = "duration")
    public long duration;

    @Element(name = "date_completed", required = false)
    public String dateTimeCompleted;

    public String getNickname() {
        return nickname;
    }

    public String getLocation() {
        return location;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public long getDuration() {
        return duration;
    }

    public String getDateTimeCompleted() {
        return dateTimeCompleted;
    }
}
