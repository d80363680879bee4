package com.welvabex.brainchampion;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the game-server stand-in on this machine, then the launcher activity opened through
 * the launcher intent, as the phone's home screen opens it. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Activity screen = TestSupport.launch();
		System.out.println("Screen opened: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
	}
}
