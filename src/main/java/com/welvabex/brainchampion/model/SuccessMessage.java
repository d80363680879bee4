package com.welvabex.brainchampion.model;

import org.simpleframework.xml.Element;

/**
 * A message the server sends with the rounds; RoundMessageDAO stores each id once.
 */
public class SuccessMessage {

    @Element(name = "message_id")
    public int messageId;

    @Element(name = "message")
    public String message;

    public int getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }
}
