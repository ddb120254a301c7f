/*
 * Runs a Room query against the database held by the given StationDao and turns each result row
 * into a LocalizedText, returning them as a list in cursor order. The cursor is opened, read and
 * closed within one call, while the query object stays with this callable until finalize releases
 * it.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StationListQuery implements Callable<List<LocalizedText>> {
    public final StationDao dao;
    public final androidx.room.RoomSQLiteQuery query;

    public StationListQuery(StationDao dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<LocalizedText> call() throws Exception {
        // The cursor is obtained outside the try, so the finally block only ever closes a cursor
        // that was actually opened.
        Cursor cursor = dao.database.query(query);
        try {
            // All four column indexes are resolved before any row is read, so a result lacking one
            // of them throws here and the finally block still closes the cursor.
            int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int indexLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            int indexLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            int indexStationCode = CursorUtil.getColumnIndexOrThrow(cursor, "stationCode");
            List<LocalizedText> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LocalizedText localizedText = new LocalizedText();
                localizedText.sortOrder = cursor.getInt(indexId);
                // The isNull checks keep a SQL NULL in lng or lat as a null Float rather than a
                // number.
                localizedText.scale = cursor.isNull(indexLng) ? null : cursor.getFloat(indexLng);
                localizedText.factor = cursor.isNull(indexLat) ? null : cursor.getFloat(indexLat);
                localizedText.label = cursor.getString(indexStationCode);
                result.add(localizedText);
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
