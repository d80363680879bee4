package com.welvabex.brainchampion.model;

import com.facebook.model.GraphUser;

import org.simpleframework.xml.Element;

/**
 * The social account an account is created or reopened with, sent to the server as XML.
 */
public class UserProfile {

    /**
     * A numeric EnumSocialProvider code.
     */
    @Element(name = "provider")
    public int provider;

    @Element(name = "social_id")
    public String socialId;

    @Element(name = "name", required = false)
    public String name;

    public UserProfile(GraphUser user) {
        this.provider = EnumSocialProvider.FACEBOOK.getNumericType();
        this.socialId = user.getId();
        this.name = user.getName();
    }
}
