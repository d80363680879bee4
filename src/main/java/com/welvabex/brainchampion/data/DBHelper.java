/*
 * Defines the local SQLite schema for rounds, their steps and success messages, and exposes each
 * table and column name as a constant so the DAO classes build their queries from the same names.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet and onUpgrade when the
 * stored version is lower than dbVersion. The upgrade path drops all three tables and runs
 * onCreate again, so every upgrade discards all saved progress and messages.
 */
package com.welvabex.brainchampion.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes existing installs run onUpgrade on their next open, which empties
     * every table; that is how a schema change in onCreate reaches them.
     */
    public final static int dbVersion    = 2;
    /**
     * Each DAO builds its own helper with this name, so they all open the same database file.
     */
    public final static String dbName    = "brainchampion.db";

    /**
     * One row per user and round; the date columns start out NULL and are filled in later, which
     * the update guards in UserRoundDAO rely on.
     */
    public final static String userRoundTable     = "UserRound";
    public final static String userRoundColUserID = "UserID";
    public final static String userRoundColRoundID = "RoundID";
    public final static String userRoundColName = "Name";
    public final static String userRoundColDescription = "Description";
    public final static String userRoundColState = "State";
    public final static String userRoundColPaid = "IsPaid";
    public final static String userRoundColDifficulty = "Difficulty";
    public final static String userRoundColOrderBy = "OrderBy";
    public final static String userRoundColDateStarted     = "DateStarted";
    public final static String userRoundColDateCompleted   = "DateCompleted";
    public final static String userRoundColErrorCount      = "ErrorCount";
    public final static String userRoundColDateServerSent  = "DateServerSent";

    public final static String userRoundStepTable = "UserRoundStep";
    public final static String userRoundStepColUserID = "UserID";
    public final static String userRoundStepColRoundID = "RoundID";
    public final static String userRoundStepColStepID = "StepID";
    public final static String userRoundStepColHint1 = "Hint1";
    public final static String userRoundStepColHint2 = "Hint2";
    public final static String userRoundStepColAnswer = "Answer";
    public final static String userRoundStepColIsImage = "IsImage";
    public final static String userRoundStepColIsAudio = "IsAudio";
    public final static String userRoundStepColDateStarted     = "DateStarted";
    public final static String userRoundStepColDateCompleted   = "DateCompleted";
    public final static String userRoundStepColErrorCount      = "ErrorCount";
    public final static String userRoundStepColSuccessMessage = "SuccessMessage";

    /**
     * This table has no primary key, so SQLite does not stop two rows with the same MessageID;
     * only the lookup in RoundMessageDAO.insertMessages does.
     */
    public final static String roundMessageTable = "RoundMessage";
    public final static String roundMessagesColMessageID  = "MessageID";
    public final static String roundMessagesColMessage    = "Message";

    public DBHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // The composite primary key makes a second insert for the same user and round fail instead
        // of adding a duplicate row.
        database.execSQL("CREATE TABLE " + userRoundTable + " (" +
                userRoundColUserID + " INTEGER," +
                userRoundColRoundID + " INTEGER," +
                userRoundColName + " TEXT," +
                userRoundColDescription + " TEXT," +
                userRoundColState + " INTEGER," +
                userRoundColPaid + " INTEGER," +
                userRoundColDifficulty + " INTEGER," +
                userRoundColOrderBy + " INTEGER," +
                userRoundColDateStarted + " INTEGER," +
                userRoundColDateCompleted + " INTEGER," +
                userRoundColErrorCount + " INTEGER," +
                userRoundColDateServerSent + " INTEGER" + ",PRIMARY KEY (" + userRoundColUserID +", " + userRoundColRoundID + ")" +");");

        // Flags such as IsImage and IsAudio are kept as INTEGER 1 or 0, and dates as INTEGER
        // timestamps; the DAOs select columns by name, so their order here does not matter.
        database.execSQL("CREATE TABLE " + userRoundStepTable + " (" +
                userRoundStepColUserID  + " INTEGER," +
                userRoundStepColRoundID + " INTEGER," +
                userRoundStepColStepID + " INTEGER," +
                userRoundStepColHint1 + " TEXT," +
                userRoundStepColHint2 + " TEXT," +
                userRoundStepColAnswer + " TEXT," +
                userRoundStepColIsImage + " INTEGER," +
                userRoundStepColDateStarted + " INTEGER," +
                userRoundStepColDateCompleted + " INTEGER," +
                userRoundStepColErrorCount + " INTEGER," +
                userRoundStepColSuccessMessage + " TEXT," +
                userRoundStepColIsAudio + " INTEGER" + ",PRIMARY KEY (" + userRoundStepColUserID + "," + userRoundStepColRoundID + "," + userRoundStepColStepID + ")" + ");");

        database.execSQL("CREATE TABLE " + roundMessageTable + " (" +
                roundMessagesColMessageID + " INTEGER," +
                roundMessagesColMessage + " TEXT" + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets this run even when a table was never created, and dropping first keeps
        // the CREATE TABLE statements in onCreate from failing on existing tables.
        db.execSQL("DROP TABLE IF EXISTS " + userRoundTable);
        db.execSQL("DROP TABLE IF EXISTS " + userRoundStepTable);
        db.execSQL("DROP TABLE IF EXISTS " + roundMessageTable);

        onCreate(db);
    }
}
