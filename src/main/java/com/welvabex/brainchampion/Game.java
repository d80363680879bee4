/*
 * Drives one user's play through a round. The constructor loads the round's step info and a
 * placeholder step, loadFirstStep and loadNextStep move through the steps, and evaluateAnswer
 * checks each guess. stepId tracks the current step, and the round ends when it equals the round's
 * step count. Start times, completion times and error counts are persisted through the model
 * objects as play goes on. finishRound reloads the whole round and passes it to the XML handler to
 * report the result. loadFirstStep must be called before loadNextStep or evaluateAnswer.
 */
package com.welvabex.brainchampion;

import android.content.Context;

import com.welvabex.brainchampion.model.EnumUserState;
import com.welvabex.brainchampion.model.UserRound;
import com.welvabex.brainchampion.model.UserRoundStep;
import com.welvabex.brainchampion.xml.XMLHandler;

import java.text.Normalizer;

public class Game {

	private UserRound userRound;
	private SessionManager session;
	private UserRoundStep currentStep;
	private int stepId;
	
	public Game(int roundId, SessionManager session) {
		this.session = session;
		this.userRound = new UserRound();
		this.userRound.setRoundId(roundId);
		this.userRound.setUserId(session.getUserId());
		this.userRound.loadStepsInfo();							// load basic info required by UI
		
		// pass invalid step id to allow load first step
		this.currentStep = new UserRoundStep(session.getUserId(), 
												roundId, 
												-1);
	}
	
	
	/**
	 * Is there a game in progress ?
	 * @return
	 */
	public boolean isGameInProgress() {
		
		return false;		
	}
	
	/**
	 * Load first available step.
	 * @return true if successfully loaded, false if there is no step available
	 */
	public boolean loadFirstStep() {

		// Loads using the -1 id set in the constructor; the step id is then read back from the
		// loaded step and becomes the base for loadNextStep. It stays -1 when no step is left.
		this.currentStep.load();
		
		boolean result = (this.currentStep.getStepId() == -1) ? false:true;
		if (result) {
			this.stepId = this.currentStep.getStepId();
			updateDBStepLoaded();
		}
		return result;
	}

	/**
	 * Load next available step.
	 * @return true if successfully loaded, false otherwise
	 */
	public boolean loadNextStep() {
		// Advances by one from the last id, so 3 becomes 4; the same UserRoundStep object is
		// reused and reloaded for the new id. Step ids run from 1 to the round's step count.
		this.stepId++;
		this.currentStep.setStepId(this.stepId);
		boolean result = (this.stepId > this.userRound.getStepsCount()) ? false:true;
		if (result) {
			this.currentStep.load();
			updateDBStepLoaded();
		}
		return result;
	}
	
	public UserRoundStep getCurrentStep() {
		return this.currentStep;
	}

	/**
	 * Evaluate user guess and increase step error count if wrong answer.
	 * @param userAnswer
	 * @return true if right answer / false otherwise
	 */
	public boolean evaluateAnswer(String userAnswer) {
		// Both sides are decomposed to NFD and their combining marks removed, so accents are
		// ignored: "Příliš" and "prilis" compare equal. Both sides end up lowercased, so case is
		// ignored, but whitespace is not trimmed.
		String tmpAnswer = Normalizer.normalize(currentStep.getAnswer().toLowerCase(), Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		String tmpUserAnswer = Normalizer.normalize(userAnswer, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		boolean success = (tmpAnswer.equals(tmpUserAnswer.toLowerCase())) ? true:false;
		if (success)
			updateDBStepCompleted();
		else
			currentStep.addAndPersistErrorCount();		// increase error count

		return success;
	}

	// perform only when answer is right
	private void updateDBStepCompleted() {
		long tstamp = System.currentTimeMillis();

		// Completion time is stored before the last-step check, so the final step is recorded even
		// though the round closes right after.
		currentStep.setAndPersistDateCompletedTstamp(tstamp);

		// is this question the last one ?
		if (isLastQuestion()) {
			roundCompleted();
		}
	}

	/**
	 * Perform only when not already set (loaded before).
	 */
	private void updateDBStepLoaded() {
		// get current timestamp to avoid gaps between different statements
		long tstamp = System.currentTimeMillis();

		// do not override step start timestamp
		if (currentStep.getDateStartedTstamp() <= 0) {
			// A resumed step already has a positive start time, so it skips this block, and the
			// round's state and start time also stay as they were.
			currentStep.setAndPersistDateStartedTstamp(tstamp);
			
			// set round state and started timestamp - only when first question (not paused round continuing)
			if (stepId == 1) {
				this.userRound.setState(EnumUserState.IN_PROGRESS);
				this.userRound.setAndPersistDateStartedTstamp(tstamp);
			}
		}
	}
	
	public void roundGiveUp() {
		long tstamp = System.currentTimeMillis();

		// Giving up closes the round the same way as completing it, only with a different state.
		this.userRound.setState(EnumUserState.GIVE_UP);
		this.userRound.roundCompleted(tstamp);
	}
	
	private void roundCompleted() {
		long tstamp = System.currentTimeMillis();

		this.userRound.setState(EnumUserState.COMPLETED);
		this.userRound.roundCompleted(tstamp);
	}
	
	
	public boolean isLastQuestion() {
		// Needs an exact match with the step count; a stepId past the count is never treated as
		// the last one.
		return this.stepId == this.userRound.getStepsCount();
	}
	
	public UserRound getUserRound() {
		return this.userRound;
	}
	
	/**
	 * Finish round and report the result
	 */
	public void finishRound(Context ctx) {
		// A fresh UserRound is fully loaded here instead of reusing userRound, which was only
		// filled by loadStepsInfo.
		UserRound ur = new UserRound(this.userRound.getRoundId(), session.getUserId());
		ur.loadAll();

		XMLHandler xmlHandler = new XMLHandler(ctx, true);
		xmlHandler.roundFinished(ur);
	}
	
}
