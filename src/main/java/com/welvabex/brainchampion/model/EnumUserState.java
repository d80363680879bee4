/*
 * Defines the states a round can be in for a user, each with a fixed integer code, and maps each
 * state to a drawable and a string resource for display. Codes 0 to 2 describe the round itself
 * and 7 to 9 the user's progress, as UserRound.setStateFromXMLSource combines them. Both lookups
 * switch on the numeric code rather than on the constant.
 */
package com.welvabex.brainchampion.model;

import com.welvabex.brainchampion.R;

public enum EnumUserState {
    DISABLED(0),
    ENABLED(1),
    ENABLED_ALL(2),
    IN_PROGRESS(7),
    GIVE_UP(8),
    COMPLETED(9);

    private int type;

    EnumUserState(int t) {
        type = t;
    }


    public int getNumericType() {
        return type;
    }

    /**
     * A constant whose code has no case here would get 0, which is not a valid drawable id.
     */
    public int getStateImage() {

        int result = 0;

        switch (type) {
            case 0:
                result = R.drawable.state_disabled;
                break;
            // ENABLED and ENABLED_ALL share one image.
            case 1:
            case 2:
                result = R.drawable.state_enabled;
                break;
            case 7:
                result = R.drawable.state_in_progress;
                break;
            case 8:
                result = R.drawable.state_gave_up;
                break;
            case 9:
                result = R.drawable.state_completed;
                break;
        }

        return result;
    }

    /**
     * Uses the same code table as getStateImage, but returns string resource ids.
     */
    public int getStateText() {

        int result = 0;

        switch (type) {
            case 0:
                result = R.string.text_state_disabled;
                break;
            // ENABLED and ENABLED_ALL share one label.
            case 1:
            case 2:
                result = R.string.text_state_enabled;
                break;
            case 7:
                result = R.string.text_state_in_progress;
                break;
            case 8:
                result = R.string.text_state_gave_up;
                break;
            case 9:
                result = R.string.text_state_completed;
                break;
        }

        return result;
    }
}
