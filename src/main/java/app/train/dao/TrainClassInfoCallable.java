/*
 * Reads one row of a Room query handed in by its creator against the RouteDao's database. It packs
 * the trclasses, final_type and UNRESERVED columns of that row into a NameTriple. Only the first
 * row is used, and any further rows are ignored. An empty result throws Room's
 * EmptyResultSetException carrying the query's SQL, so a caller gets an error instead of a null
 * result.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.NameTriple;

import java.util.concurrent.Callable;

public class TrainClassInfoCallable implements Callable {
    public final RouteDao dao;
    public final androidx.room.RoomSQLiteQuery query;

    public TrainClassInfoCallable(RouteDao dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        NameTriple result;
        Cursor cursor=dao.database.query(query);
        try {
            // Indexes are resolved before moveToFirst, so a missing column throws even when the
            // result is empty.
            int classesIndex=CursorUtil.getColumnIndexOrThrow(cursor, "trclasses");
            int finalTypeIndex=CursorUtil.getColumnIndexOrThrow(cursor, "final_type");
            int unreservedIndex=CursorUtil.getColumnIndexOrThrow(cursor, "UNRESERVED");
            if (cursor.moveToFirst()) {
                NameTriple row=new NameTriple();
                row.trainClasses=cursor.getString(classesIndex);
                row.fareType=cursor.getString(finalTypeIndex);
                row.unreserved=cursor.getString(unreservedIndex);
                result=row;
            } else {
                result=null;
            }
            if (result != null) {
                return result;
            }
            throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + this.query.getSql());
        } finally {
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected
    @Override
    public void finalize() {
        this.query.release();
    }
}
