package com.welvabex.brainchampion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvabex.brainchampion.activity.LoginActivity;
import com.welvabex.brainchampion.activity.MainActivity;
import com.welvabex.brainchampion.activity.StepActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import gameserver.GameServer;

/** The steps that the tests share: the game-server stand-in, waiting for its replies, a player's moves. */
class TestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void startServer() throws Exception {
		GameServer.start(new File("stubs/server/rounds.xml"));
	}

	/** Opens the launcher activity through the launcher intent, as the home screen does. */
	static Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Replies come on other threads and are handled on the main looper. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("no reply in time");
	}

	/** A tap past the screens' 500 ms guard against double taps. */
	static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickInDialog(int buttonId) {
		click(dialog().findViewById(buttonId));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity activity, int fieldId, String text) {
		((EditText) activity.findViewById(fieldId)).setText(text);
	}

	/** Clears the stored session, as a new install has none. */
	static void forgetSession() {
		app().getSharedPreferences("BrainChampionPref", 0).edit().clear().commit();
	}

	/** A new player creates an account on the login screen; the session is returned. */
	static SessionManager signUp(String email) throws Exception {
		forgetSession();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.EditTextUsername, email);
		type(login, R.id.EditTextPassword, "secret1");
		click(login.findViewById(R.id.ButtonCreateAccount));
		final SessionManager session = new SessionManager(app());
		waitUntil(session::isLoggedIn);
		shadowOf(app()).clearNextStartedActivities();
		return session;
	}

	/** Opens the rounds list and waits until the server's reply is in and its four rounds are listed. */
	static ActivityController<MainActivity> listRounds() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.ListViewRound);
		final Dialog progress = dialog();
		waitUntil(() -> !progress.isShowing() && list.getAdapter() != null && list.getAdapter().getCount() == 4);
		shadowOf(app()).clearNextStartedActivities();
		return controller;
	}

	static ActivityController<StepActivity> openRound(int roundId) {
		return Robolectric.buildActivity(StepActivity.class, new Intent().putExtra("round_id", roundId)).setup();
	}

	static void answer(StepActivity step, String text) {
		type(step, R.id.EditTextAnswer, text);
		click(step.findViewById(R.id.ButtonAnswer));
	}

	/** Plays round 2 (two steps) to its end, first answering wrong as often as asked; returns the next screen's intent. */
	static Intent playShapes(int wrongAnswers) {
		ActivityController<StepActivity> controller = openRound(2);
		StepActivity step = controller.get();
		for (int i = 0; i < wrongAnswers; i++)
			answer(step, "red");
		answer(step, "Yellow");
		clickInDialog(R.id.ButtonYes);
		answer(step, "three");
		controller.destroy();
		return shadowOf(step).getNextStartedActivity();
	}

	/** What the server tells of a player, e.g. the rounds with the results it got. */
	static String server(String request) throws Exception {
		try (InputStream in = new URL(App.URL_SERVER + request).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
