package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.TrainInfo;

import java.util.concurrent.Callable;

/**
 * Reads a single TrainInfo with the same column-to-field mapping as TrainInfoListQuery. A result
 * is never null: it either holds the first row or the call throws.
 */
public class TrainInfoSingleQuery implements Callable<TrainInfo> {
    public final TrainInfoDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public TrainInfoSingleQuery(TrainInfoDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public TrainInfo call() throws Exception {
        Cursor it = dao.database.query(query);
        try {
            int indexId = CursorUtil.getColumnIndexOrThrow(it, "_id");
            int indexTrainNO = CursorUtil.getColumnIndexOrThrow(it, "trainNO");
            int indexTrainName = CursorUtil.getColumnIndexOrThrow(it, "trainName");
            int indexTname_hi = CursorUtil.getColumnIndexOrThrow(it, "tname_hi");
            int indexTname_kn = CursorUtil.getColumnIndexOrThrow(it, "tname_kn");
            int indexTname_ta = CursorUtil.getColumnIndexOrThrow(it, "tname_ta");
            int indexTname_bn = CursorUtil.getColumnIndexOrThrow(it, "tname_bn");
            int indexTname_mr = CursorUtil.getColumnIndexOrThrow(it, "tname_mr");
            int indexTname_ml = CursorUtil.getColumnIndexOrThrow(it, "tname_ml");
            int indexTname_te = CursorUtil.getColumnIndexOrThrow(it, "tname_te");
            int indexTrtype = CursorUtil.getColumnIndexOrThrow(it, "trtype");
            int indexTrclasses = CursorUtil.getColumnIndexOrThrow(it, "trclasses");
            int indexSun = CursorUtil.getColumnIndexOrThrow(it, "sun");
            int indexMon = CursorUtil.getColumnIndexOrThrow(it, "mon");
            int indexTue = CursorUtil.getColumnIndexOrThrow(it, "tue");
            int indexWed = CursorUtil.getColumnIndexOrThrow(it, "wed");
            int indexThu = CursorUtil.getColumnIndexOrThrow(it, "thu");
            int indexFri = CursorUtil.getColumnIndexOrThrow(it, "fri");
            int indexSat = CursorUtil.getColumnIndexOrThrow(it, "sat");
            int indexCoaches = CursorUtil.getColumnIndexOrThrow(it, "coaches");
            int indexReversals = CursorUtil.getColumnIndexOrThrow(it, "reversals");
            TrainInfo trainInfo = null;

            // Only the first row is read; any further rows are ignored.
            if (it.moveToFirst()) {
                TrainInfo info = new TrainInfo();
                info.sequence = it.getInt(indexId);
                info.origin = it.getString(indexTrainNO);
                info.name = it.getString(indexTrainName);
                info.alias = it.getString(indexTname_hi);
                info.pathA = it.getString(indexTname_kn);
                info.pathB = it.getString(indexTname_ta);
                info.pathC = it.getString(indexTname_bn);
                info.pathD = it.getString(indexTname_mr);
                info.pathE = it.getString(indexTname_ml);
                info.pathF = it.getString(indexTname_te);
                // A NULL trtype stays null in lineNumber rather than becoming 0.
                info.lineNumber = it.isNull(indexTrtype) ? null : it.getInt(indexTrtype);
                info.note = it.getString(indexTrclasses);
                // Day columns are tri-state: NULL gives null, 0 gives false, any other value gives
                // true, so 5 gives true. sun through sat fill flag1 through flag7.
                Integer sun = it.isNull(indexSun) ? null : it.getInt(indexSun);
                info.flag1 = sun == null ? null : sun != 0;
                Integer mon = it.isNull(indexMon) ? null : it.getInt(indexMon);
                info.flag2 = mon == null ? null : mon != 0;
                Integer tue = it.isNull(indexTue) ? null : it.getInt(indexTue);
                info.flag3 = tue == null ? null : tue != 0;
                Integer wed = it.isNull(indexWed) ? null : it.getInt(indexWed);
                info.flag4 = wed == null ? null : wed != 0;
                Integer thu = it.isNull(indexThu) ? null : it.getInt(indexThu);
                info.flag5 = thu == null ? null : thu != 0;
                Integer fri = it.isNull(indexFri) ? null : it.getInt(indexFri);
                info.flag6 = fri == null ? null : fri != 0;
                Integer sat = it.isNull(indexSat) ? null : it.getInt(indexSat);
                info.flag7 = sat == null ? null : sat != 0;
                info.station = it.getString(indexCoaches);
                info.stationCode = it.getString(indexReversals);
                trainInfo = info;
            }
            // An empty result set throws EmptyResultSetException instead of returning null, with query.getSql appended to
            // the message. The finally block still closes the cursor.
            if (trainInfo == null) {
                throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + query.getSql());
            }
            return trainInfo;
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
