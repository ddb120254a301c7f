package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.TrainInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads every row as a TrainInfo. An empty result returns an empty list, not null, and the cursor
 * is closed in finally whether or not reading throws.
 */
public class TrainInfoListQuery implements Callable<List<TrainInfo>> {
    public final TrainInfoDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public TrainInfoListQuery(TrainInfoDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<TrainInfo> call() throws Exception {
        Cursor it = dao.database.query(query);
        try {
            // Column positions are resolved once, before the loop, so every row reuses the same
            // indexes.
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
            List<TrainInfo> lists = new ArrayList<>(it.getCount());
            while (it.moveToNext()) {
                TrainInfo info = new TrainInfo();
                info.sequence = it.getInt(indexId);
                // Field names differ from column names: trainNO goes to origin, trainName to name,
                // tname_hi to alias, and the other six tname_ columns fill pathA through pathF in
                // the order listed.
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
                // Each day column is tri-state: NULL gives null, 0 gives false and any other value
                // gives true, so 2 gives true. sun through sat fill flag1 through flag7 in that
                // order.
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
                // coaches is stored in station and reversals in stationCode.
                info.station = it.getString(indexCoaches);
                info.stationCode = it.getString(indexReversals);
                lists.add(info);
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
