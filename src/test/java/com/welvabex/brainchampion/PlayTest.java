/*
 * Robolectric tests of play: answering steps, pausing and resuming, completing and giving up a
 * round, the summary screen, the nickname prompt and the wall of champions. Before each test a new
 * player signs up with an email made unique by System.nanoTime and the rounds are listed so they
 * are stored locally. The outcome is checked both on the screens and, where a round is reported,
 * by asking the server for the player's rounds until the reported state shows up.
 */
package com.welvabex.brainchampion;

import static com.welvabex.brainchampion.TestSupport.answer;
import static com.welvabex.brainchampion.TestSupport.app;
import static com.welvabex.brainchampion.TestSupport.click;
import static com.welvabex.brainchampion.TestSupport.clickInDialog;
import static com.welvabex.brainchampion.TestSupport.dialog;
import static com.welvabex.brainchampion.TestSupport.openRound;
import static com.welvabex.brainchampion.TestSupport.playShapes;
import static com.welvabex.brainchampion.TestSupport.server;
import static com.welvabex.brainchampion.TestSupport.toast;
import static com.welvabex.brainchampion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvabex.brainchampion.activity.MainActivity;
import com.welvabex.brainchampion.activity.RoundCompletedActivity;
import com.welvabex.brainchampion.activity.StepActivity;
import com.welvabex.brainchampion.activity.WallListActivity;
import com.welvabex.brainchampion.model.Champion;
import com.welvabex.brainchampion.model.EnumUserState;
import com.welvabex.brainchampion.model.UserRound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Playing steps, finishing and giving up a round, the summary and the wall. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Reassigned when a test signs up a second player.
	 */
	private SessionManager session;

	@Before
	public void signUpAndListRounds() throws Exception {
		TestSupport.startServer();
		// The unique address avoids the refusal a repeated email gets from account creation.
		session = TestSupport.signUp("player" + System.nanoTime() + "@example.com");
		// Rounds must be stored locally before openRound can start one.
		TestSupport.listRounds();
	}

	private String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void wrongThenRightAnswersAndAPausedRoundResumes() throws Exception {
		ActivityController<StepActivity> controller = openRound(1);
		StepActivity step = controller.get();
		assertEquals("The Eiffel Tower stands here.", text(step, R.id.TextHint1));
		// Round 1 starts with no progress and has no image question.
		assertEquals(0, ((ProgressBar) step.findViewById(R.id.ProgressBar)).getProgress());
		assertEquals(View.GONE, step.findViewById(R.id.ImageQuestion).getVisibility());
		// After 1.3 seconds and an idle looper the stopwatch must show between one and nine
		// seconds, e.g. 00:00:01.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(step, R.id.TextViewRoundDuration).matches("00:00:0[1-9]"));

		// A wrong answer shows a toast and raises the step's error count to 1.
		answer(step, "London");
		assertEquals(app().getString(R.string.msg_wrong_answer), toast());
		assertEquals("1", text(step, R.id.TextViewErrorCountVal));
		// PARIS here and praha below are both accepted, so letter case is not compared.
		answer(step, "PARIS");
		assertEquals("Bravo, Paris!", ((TextView) dialog().findViewById(R.id.TextViewDialogMessage)).getText().toString());
		// Yes moves to the next step: one of three steps done gives progress 100/3, i.e. 33, and
		// the error count starts again at 0.
		clickInDialog(R.id.ButtonYes);
		assertEquals("The Charles Bridge crosses its river.", text(step, R.id.TextHint1));
		assertEquals(33, ((ProgressBar) step.findViewById(R.id.ProgressBar)).getProgress());
		assertEquals("0", text(step, R.id.TextViewErrorCountVal));
		answer(step, "praha");
		// No leaves the round, and destroying the controller ends the screen before the round is
		// reopened.
		clickInDialog(R.id.ButtonNo);
		assertTrue(step.isFinishing());
		controller.destroy();

		controller = openRound(1);
		step = controller.get();
		// Reopening resumes at the third step rather than at the first.
		assertEquals("Geysers are near this city.", text(step, R.id.TextHint1));
		answer(step, "reykjavik");
		// The last right answer starts the summary screen.
		assertEquals(RoundCompletedActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
		controller.destroy();
		// A completed round has no first step left to load.
		assertFalse(new Game(1, session).loadFirstStep());
	}

	@Test
	public void theLastRightAnswerReportsTheRoundAndShowsItsTimeAndErrors() throws Exception {
		ActivityController<StepActivity> controller = openRound(2);
		// Round 2 has an image question.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ImageQuestion).getVisibility());
		controller.destroy();

		// playShapes returns the summary intent after playing round 2 with the number of wrong
		// answers given.
		Intent summary = playShapes(2);
		assertEquals(RoundCompletedActivity.class.getName(), summary.getComponent().getClassName());
		RoundCompletedActivity completed = Robolectric.buildActivity(RoundCompletedActivity.class, summary).setup().get();
		assertEquals("2", text(completed, R.id.TextErrorCountVal));
		assertTrue(text(completed, R.id.TextElapsedTimeVal).matches("\\d\\d:\\d\\d:\\d\\d"));

		final String rounds = "rounds?user_id=" + session.getUserId() + "&lang=EN";
		// Whitespace is stripped before matching; the server must hold state 9 with both
		// timestamps and a total of 2 errors, the fields roundFinished sends.
		waitUntil(() -> server(rounds).replaceAll("\\s", "").matches(".*<round_id>2</round_id>.*<user_state>9</user_state><user_date_started>\\d+</user_date_started><user_date_completed>\\d+</user_date_completed><user_t_errors_count>2</user_t_errors_count>.*"));
	}

	@Test
	public void givingUpMarksTheRoundAndReportsIt() throws Exception {
		ActivityController<StepActivity> controller = openRound(3);
		StepActivity step = controller.get();
		// Round 3 shows a play button.
		assertEquals(View.VISIBLE, step.findViewById(R.id.ImageButtonPlay).getVisibility());
		click(step.findViewById(R.id.ButtonGiveUp));
		clickInDialog(R.id.ButtonYes);
		// Confirming give-up finishes the screen, stores GIVE_UP locally and reports state 8 to
		// the server.
		assertTrue(step.isFinishing());
		controller.destroy();

		UserRound round = new UserRound(3, session.getUserId());
		round.load();
		assertEquals(EnumUserState.GIVE_UP, round.getState());
		final String rounds = "rounds?user_id=" + session.getUserId() + "&lang=EN";
		waitUntil(() -> server(rounds).contains("<user_state>8</user_state>"));
	}

	@Test
	public void theWallAsksForANicknameFirstThenOpens() throws Exception {
		// Without a nickname the wall button opens the nickname dialog instead of starting the
		// wall.
		RoundCompletedActivity completed = Robolectric.buildActivity(RoundCompletedActivity.class, playShapes(0)).setup().get();
		click(completed.findViewById(R.id.ButtonWallList));
		final android.app.Dialog userInfo = dialog();
		assertTrue(userInfo.isShowing());
		assertEquals(null, shadowOf(completed).getNextStartedActivity());

		// Two characters is below Helper.MIN_NICKNAME_LENGTH of 3, so the dialog stays open with a
		// toast.
		nickname("Al");
		clickInDialog(R.id.ButtonOK);
		assertEquals(app().getString(R.string.msg_min_nickname_length), toast());
		assertTrue(userInfo.isShowing());
		nickname("Ace");
		clickInDialog(R.id.ButtonOK);
		assertFalse(userInfo.isShowing());
		// The nickname reaches the session only after updateAccount's reply; no birth year was
		// given, so it stays 0.
		waitUntil(() -> "Ace".equals(session.getNickName()));
		assertEquals(0, session.getBirthYear());

		// With a nickname stored, the same button opens the wall for round 2.
		click(completed.findViewById(R.id.ButtonWallList));
		Intent wall = shadowOf(completed).getNextStartedActivity();
		assertEquals(WallListActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(2, wall.getIntExtra("round_id", 0));

		completed = Robolectric.buildActivity(RoundCompletedActivity.class, wall).setup().get();
		// Close on the summary returns to the rounds list.
		click(completed.findViewById(R.id.ButtonClose));
		assertEquals(MainActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
	}

	private void nickname(String nickname) {
		((EditText) dialog().findViewById(R.id.EditTextNickname)).setText(nickname);
	}

	/** Completes round 2 with the errors given and names the player on the summary's wall dialog. */
	private void completeShapesAs(String nickname, int wrongAnswers) throws Exception {
		// The dialog appears because each player here starts without a nickname.
		RoundCompletedActivity completed = Robolectric.buildActivity(RoundCompletedActivity.class, playShapes(wrongAnswers)).setup().get();
		click(completed.findViewById(R.id.ButtonWallList));
		nickname(nickname);
		clickInDialog(R.id.ButtonOK);
		waitUntil(() -> nickname.equals(session.getNickName()));
	}

	@Test
	public void theWallListsTheRoundsChampionsOfThePeriodBestFirst() throws Exception {
		// Two players finish round 2: Slow with one error, then Best with none; the second signUp
		// replaces the session.
		completeShapesAs("Slow", 1);
		session = TestSupport.signUp("best" + System.nanoTime() + "@example.com");
		TestSupport.listRounds();
		completeShapesAs("Best", 0);

		WallListActivity wall = Robolectric.buildActivity(WallListActivity.class, new Intent().putExtra("round_id", 2)).setup().get();
		final ListView list = (ListView) wall.findViewById(R.id.ListViewWall);
		// The adapter is set only once the wall reply arrives.
		waitUntil(() -> list.getAdapter() != null);
		int best = -1, slow = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Champion champion = (Champion) list.getAdapter().getItem(i);
			// Rows must be ordered by errors, then by duration: fewer errors first, and a tie
			// keeps the shorter time first.
			if (i > 0) {
				Champion before = (Champion) list.getAdapter().getItem(i - 1);
				assertTrue(before.getErrorCount() < champion.getErrorCount() || before.getErrorCount() == champion.getErrorCount()
						&& before.getDuration() <= champion.getDuration());
			}
			best = "Best".equals(champion.getNickname()) ? i : best;
			slow = "Slow".equals(champion.getNickname()) ? i : slow;
		}
		// Best, with fewer errors, must appear and come before Slow.
		assertTrue(best >= 0 && best < slow);
		View row = list.getAdapter().getView(best, null, list);
		// The row's location column reads EN for this player.
		assertEquals("EN", ((TextView) row.findViewById(R.id.TextViewLocation)).getText().toString());

		// Choosing spinner position 2 asks for another period, which replaces the adapter; the new
		// list must still reach past Slow's position.
		final Object monthList = list.getAdapter();
		((Spinner) wall.findViewById(R.id.SpinnerWallListOrderBy)).setSelection(2);
		waitUntil(() -> list.getAdapter() != monthList);
		assertTrue(list.getAdapter().getCount() > slow);

		// The back button opens the rounds list.
		click(wall.findViewById(R.id.ButtonBackToMain));
		assertEquals(MainActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
	}
}
