/*
 * Lists social providers, each tied to a fixed integer code that getNumericType returns.
 */
package com.welvabex.brainchampion.model;

public enum EnumSocialProvider {
    FACEBOOK(2);

    private int type;

    EnumSocialProvider(int t) {
        type = t;
    }

    public int getNumericType() {
        return type;
    }

}
