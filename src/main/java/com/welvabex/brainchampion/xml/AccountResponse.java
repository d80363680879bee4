/*
 * Maps the server's account XML; XMLHandler stores it as the session, with nickname left empty and
 * birthYear zero when omitted.
 */
package com.welvabex.brainchampion.xml;

import org.simpleframework.xml.Element;

/**
 * The server's reply to login, createAccount and updateAccount.
 */
public class AccountResponse {

    @Element(name = "user_id")
    public int userId;

    @Element(name = "email")
    public String email;

    @Element(name = "nickname", required = false)
    public String nickname = "";

    @Element(name = "birth_year", required = false)
    public int birthYear;
}
