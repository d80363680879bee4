package com.welvabex.lib;

import android.util.Patterns;

/**
 * Static checks of the player's input and conversions shared by the screens.
 */
public class Helper {

	/** The minimum lengths that strings msg_min_password_length and msg_min_nickname_length state. */
	public static final int MIN_PASSWORD_LENGTH = 6;
	public static final int MIN_NICKNAME_LENGTH = 3;

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isValidPassword(String password) {
		return password.length() >= MIN_PASSWORD_LENGTH;
	}

	public static boolean isValidNickname(String nickname) {
		return nickname.length() >= MIN_NICKNAME_LENGTH;
	}

	/** Milliseconds to {hours, minutes, seconds}. */
	public static long[] getFormatedStopwatchTime(long millis) {
		long seconds = millis / 1000;
		return new long[] { seconds / 3600, (seconds / 60) % 60, seconds % 60 };
	}

	/** Two hex digits a byte, e.g. "0aFF" gives {10, -1}. */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
