package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.CodedRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads all train type rows as CodedRecord objects. An empty result gives an empty list, never
 * null, and the cursor is closed in finally.
 */
public class TrainTypeListQuery implements Callable<List<CodedRecord>> {
    public final TrainTypeDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public TrainTypeListQuery(TrainTypeDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<CodedRecord> call() throws Exception {
        Cursor it = dao.database.query(query);
        try {
            int indexId = CursorUtil.getColumnIndexOrThrow(it, "_id");
            int indexTrtype = CursorUtil.getColumnIndexOrThrow(it, "trtype");
            int indexFinalType = CursorUtil.getColumnIndexOrThrow(it, "final_type");
            int indexUNRESERVED = CursorUtil.getColumnIndexOrThrow(it, "UNRESERVED");
            List<CodedRecord> lists = new ArrayList<>(it.getCount());
            while (it.moveToNext()) {
                CodedRecord codedRecord = new CodedRecord();
                // Columns land in differently named fields: _id to id, trtype to typeName,
                // final_type to fareType and UNRESERVED to unreserved.
                codedRecord.id = it.getInt(indexId);
                codedRecord.typeName = it.getString(indexTrtype);
                codedRecord.fareType = it.getString(indexFinalType);
                codedRecord.unreserved = it.getString(indexUNRESERVED);
                lists.add(codedRecord);
            }
            return lists;
        } finally {
            it.close();
        }
    }

    // Releases the query once this callable is collected.
    @Override
    public void finalize() {
        query.release();
    }
}
