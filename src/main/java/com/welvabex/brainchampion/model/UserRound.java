/*
 * Models one round for the signed-in user, filled either from server XML through Simple
 * annotations or from local storage through UserRoundDAO and UserRoundStepDAO. persist sets the
 * user id and display state and copies the media-presence flags from stepsData onto the matching
 * steps. It then upserts the round and, only when the upsert returns true, stores every step and
 * its media files. loadAll rebuilds a round from storage by loading the round, then the step info,
 * then the step list. The set-and-persist methods change a field in memory and write it through a
 * DAO in the same call.
 */
package com.welvabex.brainchampion.model;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.SessionManager;
import com.welvabex.brainchampion.data.UserRoundDAO;
import com.welvabex.brainchampion.data.UserRoundStepDAO;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "round_item")
public class UserRound {

	@Element(name = "round_id")
	public int roundId;

	@Element(name = "name")
	public String name;

	@Element(name = "description", required = false)
	public String description;

	/**
	 * Raw round code, 0 to 2. setStateFromXMLSource turns it into state.
	 */
	@Element(name = "round_state", required = false)
	public int roundState;

	/**
	 * Defaults like this and the ones below remain when an optional element is absent from the
	 * XML.
	 */
	@Element(name = "paid", required = false)
	public boolean isPaid = false;

	@Element(name = "difficulty", required = false)
	public int difficulty = 1;

	@Element(name = "order_by", required = false)
	public int orderBy = 0;

    @Element(name = "short_name", required = false)
    public String shortName;

    @Element(name = "steps_count_visible", required = false)
    public int stepsCountVisible;

    /**
     * Raw user progress code, 7 to 9, which takes precedence over roundState.
     */
    @Element(name = "user_state", required = false)
    public int userState;

    @Element(name = "user_date_started", required = false)
    public String userDateStarted;

    @Element(name = "user_date_completed", required = false)
    public String userDateCompleted;

    @Element(name = "user_t_errors_count", required = false)
    public int userTotalErrorCount;

    /**
     * This field and the other unannotated fields are set locally, not read from XML.
     */
    public EnumUserState state;

    public int userId;

    public long dateStartedTstamp;

    public long dateCompletedTstamp;

    public int stepsCount;

    public int stepsCompleted;

    /**
     * Must be non-null before persist, which iterates it without a check.
     */
    @ElementList(name = "steps", required = false)
    public List<UserRoundStep> steps;

    /**
     * Must also be non-null before persist.
     */
    @ElementList(name = "steps_data", required = false)
    public List<StepData> stepsData;

    public long dateServerSentTstamp;

    public UserRound() {
    }

    public UserRound(int roundId, int userId) {
        this.roundId = roundId;
        this.userId = userId;
    }

    public int getRoundId() {
        return roundId;
    }

    public void setRoundId(int id) {
        this.roundId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRoundState() {
        return roundState;
    }

    public void setRoundState(int state) {
        this.roundState = state;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getStepsCountVisible() {
        return stepsCountVisible;
    }

    public void setStepsCountVisible(int stepsCountVisible) {
        this.stepsCountVisible = stepsCountVisible;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public String getUserDateStarted() {
        return userDateStarted;
    }

    public void setUserDateStarted(String userDateStarted) {
        this.userDateStarted = userDateStarted;
    }

    public String getUserDateCompleted() {
        return userDateCompleted;
    }

    public void setUserDateCompleted(String userDateCompleted) {
        this.userDateCompleted = userDateCompleted;
    }

    public int getUserTotalErrorCount() {
        return userTotalErrorCount;
    }

    public void setUserTotalErrorCount(int userTotalErrorCount) {
        this.userTotalErrorCount = userTotalErrorCount;
    }

    public EnumUserState getState() {
        return state;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getDateStartedTstamp() {
        return dateStartedTstamp;
    }

    public void setDateStartedTstamp(long dateStartedTstamp) {
        this.dateStartedTstamp = dateStartedTstamp;
    }

    public long getDateCompletedTstamp() {
        return dateCompletedTstamp;
    }

    public void setDateCompletedTstamp(long dateCompletedTstamp) {
        this.dateCompletedTstamp = dateCompletedTstamp;
    }

    public void setState(EnumUserState state) {
        this.state = state;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
    }

    public int getStepsCompleted() {
        return stepsCompleted;
    }

    public void setStepsCompleted(int stepsCompleted) {
        this.stepsCompleted = stepsCompleted;
    }

    public List<UserRoundStep> getSteps() {
        return steps;
    }

    public long getDateServerSentTstamp() {
        return dateServerSentTstamp;
    }

    public void setDateServerSentTstamp(long dateServerSentTstamp) {
        this.dateServerSentTstamp = dateServerSentTstamp;
    }

    /**
     * Example: roundState 1 with userState 8 gives GIVE_UP, and roundState 2 with userState 0
     * gives ENABLED_ALL. If neither code matches a case, state keeps its previous value, which may
     * be null.
     */
    public void setStateFromXMLSource() {
        switch (roundState) {
            case 0:
                state = EnumUserState.DISABLED;
                break;
            case 1:
                state = EnumUserState.ENABLED;
                break;
            case 2:
                state = EnumUserState.ENABLED_ALL;
                break;
        }

        // a user-specific state overrides the round state
        switch (userState) {
            case 7:
                state = EnumUserState.IN_PROGRESS;
                break;
            case 8:
                state = EnumUserState.GIVE_UP;
                break;
            case 9:
                state = EnumUserState.COMPLETED;
                break;
        }
    }

    /**
     * Uses the same code table as EnumUserState. Any other value leaves state unchanged.
     */
    public void setState(int newState) {
        switch (newState) {
            case 0:
                state = EnumUserState.DISABLED;
                break;
            case 1:
                state = EnumUserState.ENABLED;
                break;
            case 2:
                state = EnumUserState.ENABLED_ALL;
                break;
            case 7:
                state = EnumUserState.IN_PROGRESS;
                break;
            case 8:
                state = EnumUserState.GIVE_UP;
                break;
            case 9:
                state = EnumUserState.COMPLETED;
                break;
        }
    }

    /**
     * Needs a valid App context for the session. The user id comes from the session, not from the
     * XML.
     */
    public void persist() {
        SessionManager session = new SessionManager(App.getContext());
        setUserId(session.getUserId());
        // Derives state before the round is upserted.
        setStateFromXMLSource();

        // @todo: optimize
        for (StepData stepData : stepsData) {
            for (UserRoundStep step : steps) {
                if (stepData.getStepId() == step.getStepId()) {
                    step.setImageData(stepData.isImage());
                    step.setAudioData(stepData.isAudio());
                }
            }
        }

        UserRoundDAO dao = new UserRoundDAO();
        // When upsert returns false, no step rows or media files are written by this call.
        boolean inserted = dao.upsert(this);

        if (inserted) {
            int userId = session.getUserId();

            for (UserRoundStep step : steps) {
                step.persist(userId, roundId);
            }

            for (StepData stepData : stepsData) {
                stepData.persist(userId, roundId);
            }
        }
    }

    public void setAndPersistDateStartedTstamp(long tstamp) {
        setDateStartedTstamp(tstamp);
        UserRoundDAO dao = new UserRoundDAO();
        dao.roundStarted(this);
    }

    /**
     * Reloads step info from the step table before the DAO records completion.
     */
    public void roundCompleted(long tstamp) {
        loadStepsInfo();
        UserRoundDAO dao = new UserRoundDAO();
        dao.roundCompleted(this);
    }

    /**
     * The server-sent time and the start time both get the same instant.
     */
    public void persistDateServerSentTstamp() {
        long now = System.currentTimeMillis();
        setDateServerSentTstamp(now);
        setDateStartedTstamp(now);

        UserRoundDAO dao = new UserRoundDAO();
        dao.setServerSent(this);
    }

    public void loadStepsInfo() {
        UserRoundStepDAO dao = new UserRoundStepDAO();
        dao.loadStepsInfo(this);
    }

    public void load() {
        UserRoundDAO dao = new UserRoundDAO();
        dao.load(this);
    }

    /**
     * Replaces any current steps list. It needs stepsCount, userId and roundId set first, which is
     * why loadAll calls it last.
     */
    public void loadSteps() {
        steps = new ArrayList<UserRoundStep>();

        // step ids are 1-based
        for (int i = 1; i < getStepsCount() + 1; i++) {
            UserRoundStep urs = new UserRoundStep(getUserId(), getRoundId(), i);
            urs.load();
            steps.add(urs);
        }
    }


    public void loadAll() {
        load();
        loadStepsInfo();
        loadSteps();
    }

    /**
     * Example: started 1000 and completed 4000 gives 3000. With only a start time, the round is
     * measured up to now. With neither timestamp set, the result is 0.
     */
    public long getDuration() {

        long result = 0;

        if (dateCompletedTstamp > 0)
            result = dateCompletedTstamp - dateStartedTstamp;
        else if (dateStartedTstamp > 0)
            result = System.currentTimeMillis() - dateStartedTstamp;

        return result;
    }

    /**
     * True only for COMPLETED and GIVE_UP. A null state gives false.
     */
    public boolean isFinalized() {
        return state == EnumUserState.COMPLETED || state == EnumUserState.GIVE_UP;
    }
}
