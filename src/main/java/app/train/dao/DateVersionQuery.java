/*
 * Runs a prepared Room statement and maps each result row to a PlainRecord holding dbdate and a
 * nullable dbver. DateVersionDao supplies the database. The statement stays held until the query
 * object is finalized, so call can be run more than once.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.PlainRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DateVersionQuery implements Callable<List<PlainRecord>> {
    public final DateVersionDao __db;
    
    public final androidx.room.RoomSQLiteQuery statement;
    
    public DateVersionQuery(DateVersionDao __db, androidx.room.RoomSQLiteQuery statement) {
        this.__db = __db;
        this.statement = statement;
    }
    
    @Override
    public void finalize() {
        // Releasing here rather than in call keeps the statement usable for repeated calls.
        statement.release();
    }
    
    @Override
    public List<PlainRecord> call() throws Exception {
        final Cursor __cursor = __db.database.query(statement);
        try {
            // Each lookup throws if the column is absent from the result, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(__cursor, "_id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(__cursor, "dbdate");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(__cursor, "dbver");
            // Capacity is the row count, so an empty result gives an empty list, never null.
            final List<PlainRecord> _result = new ArrayList<PlainRecord>(__cursor.getCount());
            while(__cursor.moveToNext()) {
                final PlainRecord _item;
                _item = new PlainRecord();
                // the id column is read but not kept
                __cursor.getInt(_cursorIndexOfId);
                _item.dbDate = __cursor.getString(_cursorIndexOfDate);
                // isNull is checked first so a NULL dbver becomes a null dbVersion, not a number.
                if (__cursor.isNull(_cursorIndexOfVersion)) {
                    _item.dbVersion = null;
                } else {
                    _item.dbVersion = __cursor.getInt(_cursorIndexOfVersion);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed in finally so the cursor is freed even when a lookup or read throws.
            __cursor.close();
        }
    }
}
