/*
 * Represents one step of a user's round. The hint, answer and messages come from server XML, while
 * timing, error count and media-presence flags are kept locally. Each set-and-persist method
 * changes a field in memory first and then calls the matching UserRoundStepDAO method with this
 * object. load asks the DAO to fill the object using the user, round and step ids given to the
 * three-argument constructor. UserRound.loadSteps builds and loads steps that way, and
 * UserRound.persist writes XML-built steps with persist(userId, roundId).
 */
package com.welvabex.brainchampion.model;

import com.welvabex.brainchampion.data.UserRoundStepDAO;

import org.simpleframework.xml.Element;

@Element(name = "step")
public class UserRoundStep {

    @Element(name = "step", required = false)
    public int stepId;

    @Element(name = "hint", required = false)
    public String hint;

    @Element(name = "additional_hint", required = false)
    public String additionalHint;

    @Element(name = "answer", required = false)
    public String answer;

    @Element(name = "success_message", required = false)
    public String successMessage;

    @Element(name = "user_date_started", required = false)
    public String userDateStarted;

    @Element(name = "user_date_completed", required = false)
    public String userDateCompleted;

    /**
     * Read from XML and later raised by addAndPersistErrorCount.
     */
    @Element(name = "user_errors_count", required = false)
    public int errorCount;

    /**
     * Set by UserRound.persist from the StepData that has the same step id.
     */
    public boolean isImageData = false;

    public boolean isAudioData = false;

    /**
     * Stays 0 until setAndPersistDateStartedTstamp or the DAO sets a start time.
     */
    public long dateStartedTstamp = 0;

    public long dateCompletedTstamp;

    /**
     * This and roundId are not in the XML. They come from the constructor or setters, or are
     * passed to persist.
     */
    public int userId;

    public int roundId;

    public UserRoundStep() {
    }

    /**
     * The ids that load and the DAO update methods rely on.
     */
    public UserRoundStep(int userId, int roundId, int stepId) {
        this.userId = userId;
        this.roundId = roundId;
        this.stepId = stepId;
    }

    public int getStepId() {
        return stepId;
    }

    public String getHint() {
        return hint;
    }

    public String getAdditionalHint() {
        return additionalHint;
    }

    public String getAnswer() {
        return answer;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    /**
     * Indicate presence of image, avoids the need of loading
     * the actual data to the client-side object
     */
    public boolean isImageData() {
        return isImageData;
    }

    /**
     * Same as above for audio data
     */
    public boolean isAudioData() {
        return isAudioData;
    }

    public void setAudioData(boolean isAudioData) {
        this.isAudioData = isAudioData;
    }

    public String getUserDateStarted() {
        return userDateStarted;
    }

    public String getUserDateCompleted() {
        return userDateCompleted;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setAdditionalHint(String additionalHint) {
        this.additionalHint = additionalHint;
    }

    public void setAnswer(String answer) {
        // A null answer is stored as an empty string, so getAnswer returns null only if this
        // setter was never called.
        this.answer = answer == null ? "" : answer;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public void setUserDateStarted(String userDateStarted) {
        this.userDateStarted = userDateStarted;
    }

    public void setUserDateCompleted(String userDateCompleted) {
        this.userDateCompleted = userDateCompleted;
    }

    public void setImageData(boolean isImageData) {
        this.isImageData = isImageData;
    }

    public void setDateStartedTstamp(long dateStartedTstamp) {
        this.dateStartedTstamp = dateStartedTstamp;
    }

    public void setDateCompletedTstamp(long dateCompletedTstamp) {
        this.dateCompletedTstamp = dateCompletedTstamp;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public long getDateStartedTstamp() {
        return dateStartedTstamp;
    }

    public long getDateCompletedTstamp() {
        return dateCompletedTstamp;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRoundId() {
        return roundId;
    }

    public void setRoundId(int roundId) {
        this.roundId = roundId;
    }

    /**
     * The ids are passed in because XML-built steps do not have the userId and roundId fields
     * filled.
     */
    public void persist(int userId, int roundId) {
        UserRoundStepDAO dao = new UserRoundStepDAO();
        dao.upsert(this, userId, roundId);
    }

    public void setAndPersistDateStartedTstamp(long tstamp) {
        setDateStartedTstamp(tstamp);
        UserRoundStepDAO dao = new UserRoundStepDAO();
        dao.stepStarted(this);
    }

    public void setAndPersistDateCompletedTstamp(long tstamp) {
        setDateCompletedTstamp(tstamp);
        UserRoundStepDAO dao = new UserRoundStepDAO();
        dao.stepCompleted(this);
    }

    /**
     * Increments in memory first, so the DAO gets the new count: 2 becomes 3 before addErrorCount
     * runs.
     */
    public void addAndPersistErrorCount() {
        setErrorCount(getErrorCount() + 1);
        UserRoundStepDAO dao = new UserRoundStepDAO();
        dao.addErrorCount(this);
    }

    /**
     * The user, round and step ids must already be set, for example by the three-argument
     * constructor.
     */
    public void load() {
        UserRoundStepDAO dao = new UserRoundStepDAO();
        dao.loadStep(this);
    }

    /**
     * Example: started at 10000 with the clock at 25000 gives 15000. It never uses
     * dateCompletedTstamp, so the value keeps growing after the step completes.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis() - dateStartedTstamp;
    }


}
