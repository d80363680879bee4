/*
 * Stand-in for the Facebook SDK's login button (see com.facebook.Session): a click signs in the
 * device's Facebook account, an AccountManager account of type com.facebook.auth.login. It opens
 * the active session and hands the callback that account as a GraphUser, its name as the email.
 * With no such account no session opens and nothing is handed on.
 */
package com.facebook.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button implements View.OnClickListener {

	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setReadPermissions(List<String> permissions) {
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	@Override
	public void onClick(View v) {
		Account[] accounts = AccountManager.get(getContext()).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0)
			return;
		Session session = new Session();
		Session.setActiveSession(session);
		session.open();
		if (userInfoChangedCallback != null)
			userInfoChangedCallback.onUserInfoFetched(new GraphUser(accounts[0].name, accounts[0].name, accounts[0].name));
	}
}
