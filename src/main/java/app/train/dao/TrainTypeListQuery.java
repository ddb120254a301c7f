/*
 * Runs a Room query through the database of a TrainTypeDaoImpl and maps each row into a
 * CodedRecord, returning them in cursor order. Column indexes are resolved once, the cursor is
 * walked once and closed in finally, and the query is released only in finalize, so repeated calls
 * rerun it.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.CodedRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TrainTypeListQuery implements Callable<List<CodedRecord>> {
    public final TrainTypeDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public TrainTypeListQuery(TrainTypeDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<CodedRecord> call() throws Exception {
        Cursor cursor = dao.database.query(query);
        try {
            // If any of the four columns is missing, the lookup throws here before any row is
            // mapped, and the finally block still closes the cursor.
            int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int indexTrtype = CursorUtil.getColumnIndexOrThrow(cursor, "trtype");
            int indexFinalType = CursorUtil.getColumnIndexOrThrow(cursor, "final_type");
            int indexUNRESERVED = CursorUtil.getColumnIndexOrThrow(cursor, "UNRESERVED");
            // Sized to getCount; a query with no rows returns an empty list, never null.
            List<CodedRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CodedRecord codedRecord = new CodedRecord();
                // Columns land in differently named fields: _id to id, trtype to typeName,
                // final_type to fareType and UNRESERVED to unreserved.
                codedRecord.id = cursor.getInt(indexId);
                codedRecord.typeName = cursor.getString(indexTrtype);
                codedRecord.fareType = cursor.getString(indexFinalType);
                codedRecord.unreserved = cursor.getString(indexUNRESERVED);
                result.add(codedRecord);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    // Releases the query once this callable is collected.
    @Override
    public void finalize() {
        query.release();
    }
}
