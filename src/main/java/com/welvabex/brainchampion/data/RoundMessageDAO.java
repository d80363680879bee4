/*
 * Stores success messages in the local RoundMessage table and reads their texts back. Each method
 * opens its own database handle and closes it before returning, so calls need no setup or order.
 */
package com.welvabex.brainchampion.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.model.SuccessMessage;

import java.util.ArrayList;
import java.util.List;

public class RoundMessageDAO {

    protected DBHelper dbhelper;

    public RoundMessageDAO () {
        this.dbhelper = new DBHelper(App.getContext());
    }

    /**
     * Returns the text of every stored message in the order SQLite yields them, since no ORDER BY
     * is given; on an empty table moveToFirst leaves the cursor after the last row, so the list
     * comes back empty.
     */
    public List<String> loadAll () {

        List<String> messages = new ArrayList<String>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String[] columns = { DBHelper.roundMessagesColMessage };

        Cursor c = db.query(false, DBHelper.roundMessageTable, columns, null, null, null, null, null, null);

        c.moveToFirst();
        while(c.isAfterLast() == false) {
            String message = c.getString(0);
            messages.add(message);
            c.moveToNext();
        }

        c.close();
        db.close();

        return messages;
    }

    public void insertMessages (List<SuccessMessage> successMessageList) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        // A message is inserted only when no row with its id exists; a repeated id within the same
        // list is skipped too, because its lookup finds the row inserted for the earlier one.
        for (SuccessMessage message: successMessageList) {
            String query = "SELECT " + DBHelper.roundMessagesColMessageID  +
                    " FROM " + DBHelper.roundMessageTable +
                    " WHERE " + DBHelper.roundMessagesColMessageID + "=" + message.getMessageId();
            Cursor c = db.rawQuery(query, null);

            if (c.getCount() <=0) {

                ContentValues cv = new ContentValues();
                cv.put(DBHelper.roundMessagesColMessageID, message.getMessageId());
                cv.put(DBHelper.roundMessagesColMessage, message.getMessage());

                db.insert(DBHelper.roundMessageTable, null, cv);
            }
            c.close();
        }
        db.close();
    }
}
