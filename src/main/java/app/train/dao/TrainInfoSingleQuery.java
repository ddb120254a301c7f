/*
 * Runs a Room query through the database of a TrainInfoDaoImpl and maps only its first row into a
 * TrainInfo, using the same column-to-field mapping as TrainInfoListQuery. Index lookup, row read
 * and cursor close follow the same order, and the cursor is closed in finally on every path,
 * including the exception thrown for an empty result. Unlike the list query, having no row is an
 * error rather than an empty value. The query is released only in finalize, not after call.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.TrainInfo;

import java.util.concurrent.Callable;

public class TrainInfoSingleQuery implements Callable<TrainInfo> {
    public final TrainInfoDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public TrainInfoSingleQuery(TrainInfoDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public TrainInfo call() throws Exception {
        Cursor cursor = dao.database.query(query);
        try {
            // The lookups run before moveToFirst, so a result lacking any of the 21 columns throws
            // even when it has no rows at all.
            int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int indexTrainNO = CursorUtil.getColumnIndexOrThrow(cursor, "trainNO");
            int indexTrainName = CursorUtil.getColumnIndexOrThrow(cursor, "trainName");
            int indexTname_hi = CursorUtil.getColumnIndexOrThrow(cursor, "tname_hi");
            int indexTname_kn = CursorUtil.getColumnIndexOrThrow(cursor, "tname_kn");
            int indexTname_ta = CursorUtil.getColumnIndexOrThrow(cursor, "tname_ta");
            int indexTname_bn = CursorUtil.getColumnIndexOrThrow(cursor, "tname_bn");
            int indexTname_mr = CursorUtil.getColumnIndexOrThrow(cursor, "tname_mr");
            int indexTname_ml = CursorUtil.getColumnIndexOrThrow(cursor, "tname_ml");
            int indexTname_te = CursorUtil.getColumnIndexOrThrow(cursor, "tname_te");
            int indexTrtype = CursorUtil.getColumnIndexOrThrow(cursor, "trtype");
            int indexTrclasses = CursorUtil.getColumnIndexOrThrow(cursor, "trclasses");
            int indexSun = CursorUtil.getColumnIndexOrThrow(cursor, "sun");
            int indexMon = CursorUtil.getColumnIndexOrThrow(cursor, "mon");
            int indexTue = CursorUtil.getColumnIndexOrThrow(cursor, "tue");
            int indexWed = CursorUtil.getColumnIndexOrThrow(cursor, "wed");
            int indexThu = CursorUtil.getColumnIndexOrThrow(cursor, "thu");
            int indexFri = CursorUtil.getColumnIndexOrThrow(cursor, "fri");
            int indexSat = CursorUtil.getColumnIndexOrThrow(cursor, "sat");
            int indexCoaches = CursorUtil.getColumnIndexOrThrow(cursor, "coaches");
            int indexReversals = CursorUtil.getColumnIndexOrThrow(cursor, "reversals");
            // Stays null only when moveToFirst finds no row, which the check below turns into an
            // exception.
            TrainInfo trainInfo = null;

            // moveToFirst reads just the first row; if the query yields three rows, the second and
            // third are ignored without error.
            if (cursor.moveToFirst()) {
                TrainInfo info = new TrainInfo();
                // Fields are named differently from columns: trainNO to origin, trainName to name,
                // tname_hi to alias, tname_kn through tname_te to pathA through pathF, trclasses
                // to note, coaches to station and reversals to stationCode.
                info.sequence = cursor.getInt(indexId);
                info.origin = cursor.getString(indexTrainNO);
                info.name = cursor.getString(indexTrainName);
                info.alias = cursor.getString(indexTname_hi);
                info.pathA = cursor.getString(indexTname_kn);
                info.pathB = cursor.getString(indexTname_ta);
                info.pathC = cursor.getString(indexTname_bn);
                info.pathD = cursor.getString(indexTname_mr);
                info.pathE = cursor.getString(indexTname_ml);
                info.pathF = cursor.getString(indexTname_te);
                // A NULL trtype stays a null Integer rather than becoming a number.
                info.lineNumber = cursor.isNull(indexTrtype) ? null : cursor.getInt(indexTrtype);
                info.note = cursor.getString(indexTrclasses);
                // sun through sat fill flag1 through flag7 in order; NULL gives null, 0 gives
                // false and any nonzero value, for example 1 or -1, gives true.
                Integer sun = cursor.isNull(indexSun) ? null : cursor.getInt(indexSun);
                info.flag1 = sun == null ? null : sun != 0;
                Integer mon = cursor.isNull(indexMon) ? null : cursor.getInt(indexMon);
                info.flag2 = mon == null ? null : mon != 0;
                Integer tue = cursor.isNull(indexTue) ? null : cursor.getInt(indexTue);
                info.flag3 = tue == null ? null : tue != 0;
                Integer wed = cursor.isNull(indexWed) ? null : cursor.getInt(indexWed);
                info.flag4 = wed == null ? null : wed != 0;
                Integer thu = cursor.isNull(indexThu) ? null : cursor.getInt(indexThu);
                info.flag5 = thu == null ? null : thu != 0;
                Integer fri = cursor.isNull(indexFri) ? null : cursor.getInt(indexFri);
                info.flag6 = fri == null ? null : fri != 0;
                Integer sat = cursor.isNull(indexSat) ? null : cursor.getInt(indexSat);
                info.flag7 = sat == null ? null : sat != 0;
                info.station = cursor.getString(indexCoaches);
                info.stationCode = cursor.getString(indexReversals);
                trainInfo = info;
            }
            // An empty result set throws EmptyResultSetException instead of returning null, with query.getSql appended to
            // the message. The finally block still closes the cursor.
            if (trainInfo == null) {
                throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + query.getSql());
            }
            return trainInfo;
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
