/*
 * Robolectric tests of the rounds list: fetching and storing the rounds, their media and the
 * messages, showing each row, what a tap does in each round state, and sending finished rounds to
 * the server. Each test starts the test server and signs up a fresh player; play() then writes
 * round states straight into the local database so the list can be reloaded in known states.
 */
package com.welvabex.brainchampion;

import static com.welvabex.brainchampion.TestSupport.app;
import static com.welvabex.brainchampion.TestSupport.listRounds;
import static com.welvabex.brainchampion.TestSupport.server;
import static com.welvabex.brainchampion.TestSupport.toast;
import static com.welvabex.brainchampion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvabex.brainchampion.activity.MainActivity;
import com.welvabex.brainchampion.activity.StepActivity;
import com.welvabex.brainchampion.activity.WallListActivity;
import com.welvabex.brainchampion.data.DBHelper;
import com.welvabex.brainchampion.data.RoundMessageDAO;
import com.welvabex.brainchampion.model.StepData;
import com.welvabex.brainchampion.model.UserRound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The rounds list: fetched, stored and shown; a tap by state; finished rounds marked sent. */
@RunWith(RobolectricTestRunner.class)
public class RoundsTest {

	private SessionManager session;

	@Before
	public void signUp() throws Exception {
		TestSupport.startServer();
		// The nanoTime suffix gives every test its own account.
		session = TestSupport.signUp("rounds" + System.nanoTime() + "@example.com");
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** States as play leaves them: 1 gave up, 2 completed, 3 in progress; 4 stays disabled. */
	private void play() {
		// States are written straight into the UserRound and UserRoundStep tables, bypassing the
		// screens; 8 is given up, 9 completed and 7 in progress.
		SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
		String[] user = { String.valueOf(session.getUserId()) };
		db.execSQL("UPDATE UserRound SET State = 8, DateStarted = 1, DateCompleted = 2 WHERE UserID = ? AND RoundID = 1", user);
		db.execSQL("UPDATE UserRound SET State = 9, DateStarted = 1, DateCompleted = 2 WHERE UserID = ? AND RoundID = 2", user);
		db.execSQL("UPDATE UserRound SET State = 7 WHERE UserID = ? AND RoundID = 3", user);
		// Marking step 1 of round 3 done is what makes its row show 50% later.
		db.execSQL("UPDATE UserRoundStep SET DateStarted = 1, DateCompleted = 2 WHERE UserID = ? AND RoundID = 3 AND StepID = 1", user);
		db.close();
	}

	@Test
	public void roundsAreFetchedStoredAndListed() throws Exception {
		// The first listing shows Capitals enabled with none of its 3 steps done, no errors and no
		// time.
		ListView list = (ListView) listRounds().get().findViewById(R.id.ListViewRound);
		int userId = session.getUserId();

		View capitals = row(list, 0);
		assertEquals("Capitals", text(capitals, R.id.TextViewRoundName));
		assertEquals(app().getString(R.string.text_state_enabled), text(capitals, R.id.TextViewRoundState));
		assertEquals("0/3", text(capitals, R.id.TextViewStepsCountVal));
		assertEquals("0", text(capitals, R.id.TextViewErrorCountVal));
		assertEquals("00:00:00", text(capitals, R.id.TextViewRoundDuration));
		assertEquals(View.GONE, capitals.findViewById(R.id.Overlay).getVisibility());
		View cup = row(list, 3);
		// Row 3 is covered by the overlay and shows the IconClickToBy icon.
		assertEquals(View.VISIBLE, cup.findViewById(R.id.Overlay).getVisibility());
		assertEquals(View.VISIBLE, cup.findViewById(R.id.IconClickToBy).getVisibility());

		// Listing also saves step media into the app's files directory and stores the two messages
		// the server sends.
		assertTrue(new File(app().getFilesDir(), StepData.getImageFileName(userId, 2, 1)).length() > 0);
		assertTrue(new File(app().getFilesDir(), StepData.getAudioFileName(userId, 3, 1)).length() > 0);
		assertEquals(2, new RoundMessageDAO().loadAll().size());

		play();
		ActivityController<MainActivity> again = listRounds();
		assertEquals("50%", text(row((ListView) again.get().findViewById(R.id.ListViewRound), 2), R.id.TextViewRoundState));
	}

	@Test
	public void aTapOpensWhatTheRoundsStateAllows() throws Exception {
		listRounds();
		play();
		MainActivity main = listRounds().get();
		ListView list = (ListView) main.findViewById(R.id.ListViewRound);
		// Intents started while the list opened are cleared so only the taps' intents are read.
		shadowOf(main).clearNextStartedActivities();

		// A given-up round only shows a toast, and the overlaid row starts nothing.
		tap(list, 0);
		assertEquals(app().getString(R.string.msg_round_gave_up), toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(list, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		// A completed round opens its wall and an in-progress round opens its steps, each with its
		// round_id.
		tap(list, 1);
		assertOpened(main, WallListActivity.class, 2);
		tap(list, 2);
		assertOpened(main, StepActivity.class, 3);
	}

	private void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		// Idling runs the click's toasts and activity starts before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpened(MainActivity main, Class<?> screen, int roundId) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(roundId, next.getIntExtra("round_id", 0));
	}

	private boolean sent(int roundId) {
		UserRound round = new UserRound(roundId, session.getUserId());
		round.load();
		// A round counts as sent once its server-sent timestamp is set.
		return round.getDateServerSentTstamp() > 0;
	}

	@Test
	public void finishedRoundsAreSentAndMarkedWhenTheListLoads() throws Exception {
		listRounds();
		play();
		// Loading the list again reports the gave-up and completed rounds but not the one still in
		// progress, and the server then holds states 8 and 9.
		listRounds();
		waitUntil(() -> sent(1) && sent(2));
		assertFalse(sent(3));
		String rounds = server("rounds?user_id=" + session.getUserId() + "&lang=EN");
		assertTrue(rounds.contains("<user_state>8</user_state>") && rounds.contains("<user_state>9</user_state>"));
	}
}
