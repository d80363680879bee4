/*
 * Keeps the logged-in user's session in a private shared-preferences file. createSession writes
 * the login flag and the user fields together, the getters read them back with defaults, and
 * deleteSession resets them, closes any active Facebook session and sends the user back to
 * LoginActivity. Each instance opens its own editor on the same file, so separate instances see
 * each other's committed values. deleteSession needs a Context that is an Activity, because it
 * finishes it.
 */
package com.welvabex.brainchampion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.welvabex.brainchampion.activity.LoginActivity;

import java.util.HashMap;

public class SessionManager {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared preferences file name
	private static final String PREF_NAME = "BrainChampionPref";

	/**
	 * Flag key read by isLoggedIn; when it is absent the user counts as logged out.
	 */
	private static final String IS_LOGIN = "IsLoggedIn";

	public static final String KEY_EMAIL = "email";			// username
	
	public static final String KEY_USERID = "userid";

	public static final String KEY_NICKNAME = "nick";		// user nickname

	public static final String KEY_BIRTH_YEAR = "birth";		// user year of birth
	
	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createSession(String email, int userid, String nick, int birthYear) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing user email in pref
		editor.putString(KEY_EMAIL, email);
		
		// Storing userid in pref
		editor.putInt(KEY_USERID, userid);
		
		// Storing nickname in pref
		editor.putString(KEY_NICKNAME, nick);
		
		// Storing birth year in pref
		editor.putInt(KEY_BIRTH_YEAR, birthYear);
		
		// commit changes
		editor.commit();
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {
		// Missing keys map to null rather than defaults. The int keys are checked with contains
		// first, so an unset id gives null, not "0".
		HashMap<String, String> user = new HashMap<String, String>();
		// user email id
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		
		// user id (stored as int)
		user.put(KEY_USERID, pref.contains(KEY_USERID) ? String.valueOf(pref.getInt(KEY_USERID, 0)) : null);

		// user nick
		user.put(KEY_NICKNAME, pref.getString(KEY_NICKNAME, null));

		// user birth (stored as int)
		user.put(KEY_BIRTH_YEAR, pref.contains(KEY_BIRTH_YEAR) ? String.valueOf(pref.getInt(KEY_BIRTH_YEAR, 0)) : null);
		
		// return user
		return user;
	}

	/**
	 * Clear session details
	 * */
	public void deleteSession() {
		// The email is left in place while the other fields reset. Afterwards getUserId returns 0
		// and getNickName returns an empty string, but getUserDetails reports "0" for id and birth
		// year, because those keys now exist.
		editor.putBoolean(IS_LOGIN, false);
		editor.putInt(KEY_USERID, 0);
		editor.putString(KEY_NICKNAME, "");
		editor.putInt(KEY_BIRTH_YEAR, 0);
		editor.commit();
		
		// close possibly opened facebook session
		if (Session.getActiveSession() != null)
		    Session.getActiveSession().closeAndClearTokenInformation();
		// Runs even when no session was active, so the active session is null afterwards in every
		// case.
		Session.setActiveSession(null);
		// Called last, so the preferences are already committed when the login screen starts.
		openLoginActivity();
	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	/** Switch to login activity. */
	private void openLoginActivity() {
		// The flags start LoginActivity in a new task and clear the existing one, so Back does not
		// return to the logged-out screens. The cast below throws ClassCastException if this
		// SessionManager was built with a Context that is not an Activity.
		Intent i = new Intent(_context, LoginActivity.class);

		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Staring Login Activity
		_context.startActivity(i);

		((Activity) _context).finish();
	}

	/** returns user id */
	public int getUserId() {
		// Returns 0 when no user is stored or after deleteSession; Game uses this value as the
		// user id.
		return pref.getInt(KEY_USERID,0);
	}
	
	/** returns user nick name */
	public String getNickName() {
		return pref.getString(KEY_NICKNAME, "");
	}
	
	/** returns user name */
	public String getUsername() {
		return pref.getString(KEY_EMAIL, "");
	}
	
	/** returns user birth year */
	public int getBirthYear() {
		return pref.getInt(KEY_BIRTH_YEAR, 0);
	}
}
