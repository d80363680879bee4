/*
 * Robolectric tests of what the app does before play: which screen the launcher opens with and
 * without a stored session, how the login screen fills its email field, what each overflow menu
 * item starts or shows, and the static and instance helpers on App. Each test starts the test
 * server first, and most reach the screens through TestSupport's launch() and dialog() helpers.
 */
package com.welvabex.brainchampion;

import static com.welvabex.brainchampion.TestSupport.app;
import static com.welvabex.brainchampion.TestSupport.dialog;
import static com.welvabex.brainchampion.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.welvabex.brainchampion.activity.BaseActivity;
import com.welvabex.brainchampion.activity.LoginActivity;
import com.welvabex.brainchampion.activity.MainActivity;
import com.welvabex.brainchampion.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

/** The start, the login screen's email, the overflow menu and App's helpers. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void launcherOpensLoginScreenOrSkipsToRoundsWhenLoggedIn() throws Exception {
		// With no stored session the launcher stays on the login screen.
		Activity screen = launch();
		assertTrue(screen instanceof LoginActivity);
		assertFalse(screen.isFinishing());
		// Idling the main looper lets the options menu get built before the shadow reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(screen);
		// A logged-out screen offers About but no Logout item.
		assertNotNull(shadow.getOptionsMenu().findItem(R.id.overflow_menu_about));
		assertNull(shadow.getOptionsMenu().findItem(R.id.overflow_menu_logout));

		// Once a session exists, a fresh launch finishes at once and hands over to the rounds
		// list.
		new SessionManager(app()).createSession("player@example.com", 7, "", 0);
		screen = launch();
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginScreenFillsStoredUsernameElseDeviceEmail() throws Exception {
		AccountManager accounts = AccountManager.get(app());
		// Of these two device accounts only the second has an email-shaped name and the com.google
		// type, and that is the one the field shows.
		shadowOf(accounts).addAccount(new Account("not an email", "com.example"));
		shadowOf(accounts).addAccount(new Account("device@example.com", "com.google"));
		assertEquals("device@example.com", username(launch()));

		// A username stored under SessionManager.KEY_EMAIL in the BrainChampionPref preferences
		// wins over the device account.
		app().getSharedPreferences("BrainChampionPref", 0).edit().putString(SessionManager.KEY_EMAIL, "stored@example.com").commit();
		assertEquals("stored@example.com", username(launch()));
	}

	private String username(Activity login) {
		return ((EditText) login.findViewById(R.id.EditTextUsername)).getText().toString();
	}

	@Test
	public void overflowMenuRatesHelpsTellsVersionOpensContactAndLogsOut() throws Exception {
		Activity login = launch();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(login);

		shadow.clickMenuItem(R.id.overflow_menu_rate);
		Intent rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens App.URL_APP in whatever app handles ACTION_VIEW.
		assertEquals(App.URL_APP, rate.getDataString());

		shadow.clickMenuItem(R.id.overflow_menu_help);
		assertEquals(app().getString(R.string.dialog_help), message());

		shadow.clickMenuItem(R.id.overflow_menu_about);
		// The about text must carry the version 1.0 and must not contain the literal @1.
		assertTrue(message().contains("1.0"));
		assertFalse(message().contains("@1"));

		shadow.clickMenuItem(R.id.overflow_menu_contact);
		Intent contact = shadow.getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), contact.getComponent().getClassName());
		// WebActivity loads whatever its EXTRA_URL extra holds, so building it from the contact
		// intent shows that the intent carries App.URL_CONTACT.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, contact).setup().get();
		assertEquals(App.URL_CONTACT, shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());

		// logged in, with a Facebook session open
		new SessionManager(app()).createSession("player@example.com", 7, "Ace", 1990);
		// An open Facebook session lets the test check that logout closes it as well as the app
		// session.
		Session facebook = new Session();
		Session.setActiveSession(facebook);
		facebook.open();
		web = Robolectric.buildActivity(WebActivity.class, contact).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadow = shadowOf(web);
		// Logout works from any screen with the overflow menu: it clears both sessions, starts
		// LoginActivity and finishes the current screen.
		shadow.clickMenuItem(R.id.overflow_menu_logout);
		assertFalse(new SessionManager(app()).isLoggedIn());
		assertNull(Session.getActiveSession());
		assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	private String message() {
		return ((TextView) dialog().findViewById(R.id.TextViewDialogMessage)).getText().toString();
	}

	@Test
	public void appHelpers() {
		App application = (App) app();
		assertSame(application, App.getContext());
		assertNotNull(App.getResource().getString(R.string.app_name));
		App.getAndroidID();
		assertEquals("1", App.getDistrib());
		assertEquals("Brainchampion, version 1.0", application.getVersionText());
		// A signature is set so getAppKeyHash has something to hash; only the log entry under the
		// Hash key tag is checked.
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
				new Signature[] { new Signature("0123abcd") };
		application.getAppKeyHash();
		assertEquals("Hash key", ShadowLog.getLogsForTag("Hash key").get(0).tag);
		assertNotNull(application.getTracker(GATrackerName.APP_TRACKER));
		// Asking twice for the same tracker name returns the same object.
		assertSame(application.getTracker(GATrackerName.APP_TRACKER), application.getTracker(GATrackerName.APP_TRACKER));

		// getLang gives the locale's country, CZ for cs_CZ, and DE for Locale.GERMAN, which has no
		// country.
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("cs", "CZ"));
		assertEquals("CZ", App.getLang());
		Locale.setDefault(Locale.GERMAN);
		assertEquals("DE", App.getLang());
		// The default locale is restored so later tests in the same JVM see the usual one.
		Locale.setDefault(before);
	}
}
