/*
 * Stores the steps of each user's round and tracks per-step progress through start and completion
 * timestamps and an error count. loadStep either reads a named step or, given step id -1, chooses
 * the step to play next. stepStarted and stepCompleted each write their date once, guarded by an
 * "is null" check, and loadStepsInfo folds all steps of a round into counts and dates on the
 * UserRound. Each method opens its own database handle and closes it before returning.
 */
package com.welvabex.brainchampion.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.model.UserRound;
import com.welvabex.brainchampion.model.UserRoundStep;

public class UserRoundStepDAO {

    protected DBHelper dbhelper;

    public UserRoundStepDAO() {
        this.dbhelper = new DBHelper(App.getContext());
    }

    /**
     * Fills the given step in place; its user and round id must already be set. With a real step
     * id the matching row must exist, since getInt on an empty cursor below would throw.
     */
    public void loadStep(UserRoundStep urs) {

        Cursor c;
        Cursor stepCursor = null;

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        //if no step was given, pick the started but uncompleted step, otherwise the first step not started yet
        if (urs.getStepId() == -1) {

            String query = "SELECT " + DBHelper.userRoundStepColStepID +
                    " FROM " + DBHelper.userRoundStepTable +
                    " WHERE " + DBHelper.userRoundStepColUserID + "=" + urs.getUserId() + " AND " +
                    DBHelper.userRoundStepColRoundID + "=" + urs.getRoundId() + " AND " +
                    DBHelper.userRoundStepColDateStarted + " > 0" +
                    " AND " + DBHelper.userRoundStepColDateCompleted + " is null";

            stepCursor = db.rawQuery(query, null);



            // When several steps are started but uncompleted, the first row the cursor returns
            // wins, as the query has no ORDER BY. Example: step 1 completed and step 2 started but
            // open gives step 2.
            if (stepCursor.getCount() > 0) { //started but uncompleted step
                stepCursor.moveToFirst();
                urs.setStepId(stepCursor.getInt(0));
            } else { //first step not started yet
                stepCursor.close();

                // An aggregate query always returns exactly one row, so the count check below does
                // not detect an exhausted round; the NULL check does. Example: step 1 completed,
                // steps 2 and 3 unstarted gives MIN of 2.
                query = "SELECT MIN(" + DBHelper.userRoundStepColStepID + ") " +
                        " FROM " + DBHelper.userRoundStepTable +
                        " WHERE " + DBHelper.userRoundStepColUserID + "=" + urs.getUserId() + " AND " +
                        DBHelper.userRoundStepColRoundID + "=" + urs.getRoundId() +
                        " AND " + DBHelper.userRoundStepColDateStarted + " is null" +
                        " AND " + DBHelper.userRoundStepColDateCompleted + " is null";

                stepCursor = db.rawQuery(query, null);

                if (stepCursor.getCount() <= 0) {
                    // With no step left to play, the method returns with the step id still -1.
                    stepCursor.close();
                    db.close();
                    return;
                } else {
                    stepCursor.moveToFirst();
                    // MIN over no matching rows yields a single NULL, which is the case when the
                    // round has no unstarted step or no steps at all.
                    if (stepCursor.isNull(0)) {
                        stepCursor.close();
                        db.close();
                        return;
                    } else {
                        urs.setStepId(stepCursor.getInt(0));
                    }
                }
            }
            // Closed here for both paths that set a step id; the early returns close the cursor
            // themselves.
            stepCursor.close();
        }

        String[] columns = {
                DBHelper.userRoundStepColStepID,
                DBHelper.userRoundStepColHint1,
                DBHelper.userRoundStepColHint2,
                DBHelper.userRoundStepColAnswer,
                DBHelper.userRoundStepColIsImage,
                DBHelper.userRoundStepColDateStarted,
                DBHelper.userRoundStepColDateCompleted,
                DBHelper.userRoundStepColErrorCount,
                DBHelper.userRoundStepColSuccessMessage,
                DBHelper.userRoundStepColIsAudio
        };

        String where = DBHelper.userRoundStepColUserID + "=? AND " +
                DBHelper.userRoundStepColRoundID + "=? AND " +
                DBHelper.userRoundStepColStepID + "=?";
        String[] whereArgs = {String.valueOf(urs.getUserId()), String.valueOf(urs.getRoundId()), String.valueOf(urs.getStepId())};

        c = db.query(false, DBHelper.userRoundStepTable, columns, where, whereArgs, null, null, null, null);

        c.moveToFirst();

        urs.setStepId(c.getInt(0));
        urs.setHint(c.getString(1));
        urs.setAdditionalHint(c.getString(2));
        urs.setAnswer(c.getString(3));
        urs.setImageData(c.getInt(4) > 0 ? true : false);
        urs.setDateStartedTstamp(c.getLong(5));
        urs.setDateCompletedTstamp(c.getLong(6));
        urs.setErrorCount(c.getInt(7));
        urs.setSuccessMessage(c.getString(8));
        urs.setAudioData(c.getInt(9) > 0 ? true : false);
        c.close();

        db.close();


    }

    /**
     * Only inserts: an existing user, round and step row is left unchanged and false is returned.
     * Dates and error count stay NULL, which is what the "is null" guards in stepStarted and
     * stepCompleted and the step choice in loadStep look for. User and round ids come from the
     * arguments, not from the step.
     */
    public boolean upsert(UserRoundStep step, int userId, int roundId) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();
        long rowInserted = 0;

        String query = "SELECT " + DBHelper.userRoundStepColStepID +
                " FROM " + DBHelper.userRoundStepTable +
                " WHERE " + DBHelper.userRoundStepColUserID + "=" + userId + " AND " +
                DBHelper.userRoundStepColRoundID + "=" + roundId + " AND " +
                DBHelper.userRoundStepColStepID + "=" + step.getStepId();

        Cursor c = db.rawQuery(query, null);

        if (c.getCount() <= 0) {

            ContentValues cv = new ContentValues();
            cv.put(DBHelper.userRoundStepColUserID, userId);
            cv.put(DBHelper.userRoundStepColRoundID, roundId);
            cv.put(DBHelper.userRoundStepColStepID, step.getStepId());
            cv.put(DBHelper.userRoundStepColHint1, step.getHint());
            cv.put(DBHelper.userRoundStepColHint2, step.getAdditionalHint());
            cv.put(DBHelper.userRoundStepColAnswer, step.getAnswer());
            cv.put(DBHelper.userRoundStepColIsImage, step.isImageData());
            cv.put(DBHelper.userRoundStepColSuccessMessage, step.getSuccessMessage());
            cv.put(DBHelper.userRoundStepColIsAudio, step.isAudioData());

            rowInserted = db.insert(DBHelper.userRoundStepTable, null, cv);
        }

        c.close();
        db.close();

        return (rowInserted > 0 ? true : false);

    }

    /**
     * Sets the completion time once, while it is still NULL; it does not require the step to have
     * been started. Returns false when already completed or when no such row exists.
     */
    public boolean stepCompleted(UserRoundStep urs) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.userRoundStepColDateCompleted, urs.getDateCompletedTstamp());

        String where = DBHelper.userRoundStepColUserID + " = " + String.valueOf(urs.getUserId()) + " AND " +
                DBHelper.userRoundStepColRoundID + " = " + String.valueOf(urs.getRoundId()) + " AND " +
                DBHelper.userRoundStepColStepID + " = " + String.valueOf(urs.getStepId()) + " AND " +
                DBHelper.userRoundStepColDateCompleted + " is null";

        long rowsUpdated = db.update(DBHelper.userRoundStepTable, cv, where, null);

        db.close();

        return (rowsUpdated > 0 ? true : false);

    }

    /**
     * Sets the start time only while it is NULL, so a repeated call keeps the first time and
     * returns false.
     */
    public boolean stepStarted(UserRoundStep urs) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.userRoundStepColDateStarted, urs.getDateStartedTstamp());

        String where = DBHelper.userRoundStepColUserID + " = " + String.valueOf(urs.getUserId()) + " AND " +
                DBHelper.userRoundStepColRoundID + " = " + String.valueOf(urs.getRoundId()) + " AND " +
                DBHelper.userRoundStepColStepID + " = " + String.valueOf(urs.getStepId()) + " AND " +
                DBHelper.userRoundStepColDateStarted + " is null";

        long rowsUpdated = db.update(DBHelper.userRoundStepTable, cv, where, null);

        db.close();

        return (rowsUpdated > 0 ? true : false);

    }

    /**
     * Writes urs.getErrorCount() as the stored value rather than adding in SQL, so the step object
     * must already hold the new total; with no guard, every call overwrites.
     */
    public boolean addErrorCount(UserRoundStep urs) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.userRoundStepColErrorCount, urs.getErrorCount());

        String where = DBHelper.userRoundStepColUserID + " = " + String.valueOf(urs.getUserId()) + " AND " +
                DBHelper.userRoundStepColRoundID + " = " + String.valueOf(urs.getRoundId()) + " AND " +
                DBHelper.userRoundStepColStepID + " = " + String.valueOf(urs.getStepId());

        long rowsUpdated = db.update(DBHelper.userRoundStepTable, cv, where, null);

        db.close();

        return (rowsUpdated > 0 ? true : false);
    }

    //load number of steps, completed steps, total error counts, start/end time for a round
    public void loadStepsInfo (UserRound ur) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        // Returns one row even for a round with no steps. A NULL DateCompleted makes the
        // comparison not true, so the CASE counts 0; SUM, MAX and MIN skip NULLs and give NULL
        // when nothing is left, which getInt and getLong read as 0. Example: completed dates 100,
        // NULL, 250 and error counts 2, NULL, 1 give 3 steps, 2 completed, 3 errors and a
        // completion time of 250, though one step is still open.
        String query = "SELECT COUNT(" + DBHelper.userRoundStepColStepID +
                "),SUM(CASE WHEN " + DBHelper.userRoundStepColDateCompleted + " > 0 THEN 1 ELSE 0 END)," +
                "SUM(" + DBHelper.userRoundStepColErrorCount + ")," +
                "MAX(" + DBHelper.userRoundStepColDateCompleted + ")," +
                "MIN(" + DBHelper.userRoundStepColDateStarted + ")" +
                " FROM " + DBHelper.userRoundStepTable +
                " WHERE " + DBHelper.userRoundStepColUserID + "=" + ur.getUserId() + " AND " +
                DBHelper.userRoundStepColRoundID + "=" + ur.getRoundId();
        Cursor c = db.rawQuery(query, null);

        c.moveToFirst();
        ur.setStepsCount(c.getInt(0));
        ur.setStepsCompleted(c.getInt(1));
        ur.setUserTotalErrorCount(c.getInt(2));
        ur.setDateCompletedTstamp(c.getLong(3));
        ur.setDateStartedTstamp(c.getLong(4));
        c.close();
        db.close();
    }
}
