package com.welvabex.brainchampion.xml;

import com.welvabex.brainchampion.model.SuccessMessage;
import com.welvabex.brainchampion.model.UserRound;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The server's reply to getRounds: the user's rounds and the success messages.
 */
public class RoundsResponse {

    @ElementList(name = "rounds", required = false)
    public List<UserRound> rounds = new ArrayList<UserRound>();

    @ElementList(name = "messages", required = false)
    public List<SuccessMessage> messages = new ArrayList<SuccessMessage>();
}
