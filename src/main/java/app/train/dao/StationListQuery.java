package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every station row into a list of LocalizedText. The cursor is closed in finally, so it is
 * released even when a read throws.
 */
public class StationListQuery implements Callable<List<LocalizedText>> {
    public final StationDao dao;
    public final androidx.room.RoomSQLiteQuery query;

    public StationListQuery(StationDao dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<LocalizedText> call() throws Exception {
        Cursor it = dao.database.query(query);
        try {
            int indexId = CursorUtil.getColumnIndexOrThrow(it, "_id");
            int indexLng = CursorUtil.getColumnIndexOrThrow(it, "lng");
            int indexLat = CursorUtil.getColumnIndexOrThrow(it, "lat");
            int indexStationCode = CursorUtil.getColumnIndexOrThrow(it, "stationCode");
            List<LocalizedText> lists = new ArrayList<>(it.getCount());
            while (it.moveToNext()) {
                LocalizedText localizedText = new LocalizedText();
                localizedText.sortOrder = it.getInt(indexId);
                // The isNull check keeps a missing lng or lat as null instead of a number. Fields
                // differ from column names: _id goes to sortOrder, lng to scale, lat to factor and
                // stationCode to label.
                localizedText.scale = it.isNull(indexLng) ? null : it.getFloat(indexLng);
                localizedText.factor = it.isNull(indexLat) ? null : it.getFloat(indexLat);
                localizedText.label = it.getString(indexStationCode);
                lists.add(localizedText);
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
