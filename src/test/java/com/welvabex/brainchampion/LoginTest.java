/*
 * Robolectric tests of the three ways into an account: creating one with email and password,
 * logging in with a password, and signing in with Facebook. Each test starts the test server and
 * clears any active Facebook session, types into the login screen, clicks, and then polls the
 * shared session until the reply from the background request has been stored.
 */
package com.welvabex.brainchampion;

import static com.welvabex.brainchampion.TestSupport.app;
import static com.welvabex.brainchampion.TestSupport.click;
import static com.welvabex.brainchampion.TestSupport.toast;
import static com.welvabex.brainchampion.TestSupport.type;
import static com.welvabex.brainchampion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.welvabex.brainchampion.activity.LoginActivity;
import com.welvabex.brainchampion.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Creating an account, logging in with a password and with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Reads the same preferences the screens write, so these assertions see the session XMLHandler
	 * stores.
	 */
	private final SessionManager session = new SessionManager(app());

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		// A Facebook session left over from another test would otherwise sign in by itself.
		Session.setActiveSession(null);
	}

	private LoginActivity loginScreen(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.EditTextUsername, email);
		type(login, R.id.EditTextPassword, password);
		return login;
	}

	/**
	 * These are the effects of XMLHandler.openAccount: session stored, rounds list started and
	 * login screen finishing.
	 */
	private void assertRoundsListOpened(Activity login, String email) {
		assertEquals(email, session.getUsername());
		assertTrue(session.getUserId() > 0);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void createAccountChecksFieldsFirstAndRefusesATakenEmail() throws Exception {
		// The email format is checked before the password, so only the email toast appears.
		LoginActivity login = loginScreen("not-an-email", "secret1");
		click(login.findViewById(R.id.ButtonCreateAccount));
		assertEquals(app().getString(R.string.msg_invalid_email_format), toast());
		type(login, R.id.EditTextUsername, "new@example.com");
		// Five characters is one short of Helper.MIN_PASSWORD_LENGTH of 6.
		type(login, R.id.EditTextPassword, "12345");
		click(login.findViewById(R.id.ButtonCreateAccount));
		assertEquals(app().getString(R.string.msg_min_password_length), toast());
		// The pause gives any request that was wrongly sent time to answer before the test checks
		// that no session was stored.
		Thread.sleep(200);
		assertFalse(session.isLoggedIn());

		type(login, R.id.EditTextPassword, "123456");
		click(login.findViewById(R.id.ButtonCreateAccount));
		// The request runs on the thread pool and its reply is handled on the main thread, so the
		// result has to be polled for.
		waitUntil(session::isLoggedIn);
		assertRoundsListOpened(login, "new@example.com");

		// Creating a second account with the same email is refused, and XMLHandler shows the
		// server's error text in a toast.
		TestSupport.forgetSession();
		login = loginScreen("new@example.com", "another");
		click(login.findViewById(R.id.ButtonCreateAccount));
		waitUntil(() -> "This email already has an account".equals(toast()));
		assertFalse(session.isLoggedIn());
	}

	@Test
	public void loginRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
		// The later right password, secret1, is the one signUp registers.
		TestSupport.signUp("known@example.com");
		TestSupport.forgetSession();

		LoginActivity login = loginScreen("known@example.com", "wrong-password");
		click(login.findViewById(R.id.ButtonLogin));
		// The server's refusal text reaches the toast because a reply other than HTTP 200 becomes
		// the failure's message.
		waitUntil(() -> "Wrong email or password".equals(toast()));
		assertFalse(session.isLoggedIn());

		type(login, R.id.EditTextPassword, "secret1");
		click(login.findViewById(R.id.ButtonLogin));
		waitUntil(session::isLoggedIn);
		assertRoundsListOpened(login, "known@example.com");
	}

	@Test
	public void facebookLoginSignsInTheDeviceAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginButton facebook = (LoginButton) login.findViewById(R.id.ButtonLoginFacebook);
		// Without a device account of LoginButton.ACCOUNT_TYPE the click opens no Facebook
		// session.
		facebook.performClick();
		assertNull(Session.getActiveSession());

		// With such an account present, the click signs in and the account name becomes the stored
		// email.
		shadowOf(AccountManager.get(app())).addAccount(new Account("fan@example.com", LoginButton.ACCOUNT_TYPE));
		facebook.performClick();
		waitUntil(session::isLoggedIn);
		assertRoundsListOpened(login, "fan@example.com");
		int userId = session.getUserId();

		// the same Facebook account reopens its game account
		TestSupport.forgetSession();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((LoginButton) login.findViewById(R.id.ButtonLoginFacebook)).performClick();
		waitUntil(session::isLoggedIn);
		// createAccount reopens an existing social account, so the second sign-in gets the same
		// user id back.
		assertEquals(userId, session.getUserId());
	}
}
