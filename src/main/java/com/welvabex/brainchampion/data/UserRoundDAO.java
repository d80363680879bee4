/*
 * Persists per-user rounds and moves each one through a fixed sequence of timestamps: upsert
 * creates the row with its dates empty, roundStarted sets the start, roundCompleted the completion
 * and error count, and setServerSent the send time. Each update's WHERE clause requires the
 * earlier dates to be set and the date it writes to be NULL, so each step applies once, in order,
 * and a call out of turn changes nothing and returns false. Each method opens its own database
 * handle and closes it before returning.
 */
package com.welvabex.brainchampion.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.model.UserRound;

import java.util.ArrayList;
import java.util.List;

public class UserRoundDAO {

    protected DBHelper dbhelper;

    public UserRoundDAO () {
        this.dbhelper = new DBHelper(App.getContext());
    }

    /**
     * Fills the given round in place from the row matching its user and round id. That row must
     * exist, because moveToFirst fails on an empty cursor and the getInt that follows throws. Date
     * columns still NULL come back from getLong as 0.
     */
    public void load (UserRound ur) {

        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String[] columns = {
                DBHelper.userRoundColRoundID,
                DBHelper.userRoundColName,
                DBHelper.userRoundColDescription,
                DBHelper.userRoundColState,
                DBHelper.userRoundColPaid,
                DBHelper.userRoundColDifficulty,
                DBHelper.userRoundColOrderBy,
                DBHelper.userRoundColDateStarted,
                DBHelper.userRoundColDateCompleted,
                DBHelper.userRoundColErrorCount,
                DBHelper.userRoundColDateServerSent
        };

        String where = DBHelper.userRoundColUserID + "=? AND " +
                DBHelper.userRoundColRoundID + "=?";
        String[] whereArgs = { String.valueOf(ur.getUserId()), String.valueOf(ur.getRoundId()) };

        Cursor c = db.query(false, DBHelper.userRoundTable, columns, where, whereArgs, null, null, null, null);

        c.moveToFirst();
        ur.setRoundId(c.getInt(0));
        ur.setName(c.getString(1));
        ur.setDescription(c.getString(2));
        ur.setState(c.getInt(3));
        // The paid flag was stored from a boolean as 1 or 0, so only 1 reads back as true.
        ur.setPaid(c.getInt(4) == 1 ? true : false);
        ur.setDifficulty(c.getInt(5));
        ur.setOrderBy(c.getInt(6));
        ur.setDateStartedTstamp(c.getLong(7));
        ur.setDateCompletedTstamp(c.getLong(8));
        ur.setUserTotalErrorCount(c.getInt(9));
        ur.setDateServerSentTstamp(c.getLong(10));

        c.close();
        db.close();

    }

    /**
     * Builds a new UserRound for each of the user's rows, sorted by OrderBy ascending; the start,
     * completion and error count columns are not read here.
     */
    public List<UserRound> loadAll (int userId) {

        List<UserRound> rounds = new ArrayList<UserRound>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String[] columns = {
                DBHelper.userRoundColRoundID,
                DBHelper.userRoundColName,
                DBHelper.userRoundColDescription,
                DBHelper.userRoundColState,
                DBHelper.userRoundColPaid,
                DBHelper.userRoundColDifficulty,
                DBHelper.userRoundColOrderBy,
                DBHelper.userRoundColDateServerSent
        };

        String where = DBHelper.userRoundColUserID + "=?";
        String[] whereArgs = { String.valueOf(userId) };

        Cursor c = db.query(false, DBHelper.userRoundTable, columns, where, whereArgs, null, null, DBHelper.userRoundColOrderBy, null);

        c.moveToFirst();
        while(c.isAfterLast() == false) {
            UserRound userRound = new UserRound();
            userRound.setRoundId(c.getInt(0));
            userRound.setName(c.getString(1));
            userRound.setDescription(c.getString(2));
            userRound.setState(c.getInt(3));
            userRound.setPaid(c.getInt(4) == 1 ? true : false);
            userRound.setDifficulty(c.getInt(5));
            userRound.setOrderBy(c.getInt(6));
            userRound.setDateServerSentTstamp(c.getLong(7));

            // The user id is not among the selected columns, so it is copied from the argument
            // before loadStepsInfo is called on the round.
            userRound.setUserId(userId);
            userRound.loadStepsInfo();

            rounds.add(userRound);

            c.moveToNext();
        }

        c.close();
        db.close();

        return rounds;
    }

    /**
     * Only inserts: when the lookup finds this user and round already stored, nothing is written
     * and false is returned.
     */
    public boolean upsert (UserRound userRound) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();
        long rowInserted = 0;

        String query = "SELECT " + DBHelper.userRoundColRoundID  +
                " FROM " + DBHelper.userRoundTable +
                " WHERE " + DBHelper.userRoundColUserID + "=" + userRound.getUserId() + " AND " +
                DBHelper.userRoundColRoundID + "=" + userRound.getRoundId();

        Cursor c = db.rawQuery(query, null);

        if (c.getCount() <=0) {

            ContentValues cv = new ContentValues();
            cv.put(DBHelper.userRoundColUserID, userRound.getUserId());
            cv.put(DBHelper.userRoundColRoundID, userRound.getRoundId());
            cv.put(DBHelper.userRoundColName, userRound.getName());
            cv.put(DBHelper.userRoundColDescription, userRound.getDescription());
            cv.put(DBHelper.userRoundColState, userRound.getState().getNumericType());
            cv.put(DBHelper.userRoundColPaid, userRound.isPaid());
            cv.put(DBHelper.userRoundColDifficulty, userRound.getDifficulty());
            cv.put(DBHelper.userRoundColOrderBy, userRound.getOrderBy());

            // insert returns the new row id, or -1 on failure, so the test below turns both a
            // failed insert and a skipped one into false.
            rowInserted = db.insert(DBHelper.userRoundTable, null, cv);
        }

        c.close();
        db.close();

        return (rowInserted > 0 ? true : false);
    }

    /**
     * The "is null" guard keeps the first start time: a second call for the same round updates no
     * row and returns false, as does a call for a round never inserted.
     */
    public boolean roundStarted (UserRound ur) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.userRoundColDateStarted, ur.getDateStartedTstamp());
        cv.put(DBHelper.userRoundColState, ur.getState().getNumericType());

        String where = DBHelper.userRoundColUserID + " = " + String.valueOf(ur.getUserId()) + " AND " +
                DBHelper.userRoundColRoundID + " = " + String.valueOf(ur.getRoundId()) + " AND " +
                DBHelper.userRoundColDateStarted + " is null";

        long rowsUpdated = db.update(DBHelper.userRoundTable, cv, where, null);

        db.close();

        return (rowsUpdated > 0 ? true : false);

    }

    /**
     * Example: a round started but not completed gets its completion time, total error count and
     * state written and returns true; calling again, or before roundStarted, matches no row and
     * returns false.
     */
    public boolean roundCompleted (UserRound ur) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.userRoundColDateCompleted, ur.getDateCompletedTstamp());
        cv.put(DBHelper.userRoundColErrorCount, ur.getUserTotalErrorCount());
        cv.put(DBHelper.userRoundColState, ur.getState().getNumericType());

        String where = DBHelper.userRoundColUserID + " = " + String.valueOf(ur.getUserId()) + " AND " +
                DBHelper.userRoundColRoundID + " = " + String.valueOf(ur.getRoundId()) + " AND " +
                DBHelper.userRoundColDateStarted + " is not null AND " +
                DBHelper.userRoundColDateCompleted + " is null";

        long rowsUpdated = db.update(DBHelper.userRoundTable, cv, where, null);

        db.close();

        return (rowsUpdated > 0 ? true : false);

    }

    /**
     * Records the send time only for a completed round not yet marked as sent, so a round is
     * marked at most once.
     */
    public boolean setServerSent (UserRound ur) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.userRoundColDateServerSent, ur.getDateServerSentTstamp());

        String where = DBHelper.userRoundColUserID + " = " + String.valueOf(ur.getUserId()) + " AND " +
                DBHelper.userRoundColRoundID + " = " + String.valueOf(ur.getRoundId()) + " AND " +
                DBHelper.userRoundColDateStarted + " is not null AND " +
                DBHelper.userRoundColDateCompleted + " is not null AND " +
                DBHelper.userRoundColDateServerSent + " is null";

        long rowsUpdated = db.update(DBHelper.userRoundTable, cv, where, null);

        db.close();

        return (rowsUpdated > 0 ? true : false);

    }
}
