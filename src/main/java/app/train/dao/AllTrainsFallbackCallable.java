/*
 * Maps every row of a Room query handed in by its creator into TrainInfo objects and returns them
 * as an ArrayList in cursor order. It uses exactly the same 21 columns and field assignments as
 * AllTrainsCallable. The SQL it runs depends only on the query passed to the constructor, and the
 * database comes from the given RouteDao. call opens the cursor, resolves indexes, copies rows and
 * closes the cursor in finally, while the query returns to Room's pool only in finalize.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.model.TrainInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AllTrainsFallbackCallable implements Callable {
    public final RouteDao dao;
    public final androidx.room.RoomSQLiteQuery query;

    public AllTrainsFallbackCallable(RouteDao dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        // Passing false and null means no cursor copy and no cancellation signal, matching
        // AllTrainsCallable.
        Cursor cursor=DBUtil.query(dao.database, query, false, null);
        try {
            // Each of these names must be a column of the query result. A missing one makes
            // getColumnIndexOrThrow throw before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int trainNoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trainNO");
            int trainNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trainName");
            int nameHiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tname_hi");
            int nameKnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tname_kn");
            int nameTaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tname_ta");
            int nameBnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tname_bn");
            int nameMrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tname_mr");
            int nameMlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tname_ml");
            int nameTeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tname_te");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trtype");
            int classesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trclasses");
            int sunIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sun");
            int monIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mon");
            int tueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tue");
            int wedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wed");
            int thuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thu");
            int friIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fri");
            int satIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sat");
            int coachesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "coaches");
            int reversalsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reversals");
            // Sized from getCount. No matching rows yields an empty list rather than null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                TrainInfo trainInfo = new TrainInfo();
                // _id becomes sequence, trainNO becomes origin, trainName becomes name, and the
                // tname_ columns fill alias and pathA to pathF in the order written.
                trainInfo.sequence = cursor.getInt(idIndex);
                trainInfo.origin = cursor.getString(trainNoIndex);
                trainInfo.name = cursor.getString(trainNameIndex);
                trainInfo.alias = cursor.getString(nameHiIndex);
                trainInfo.pathA = cursor.getString(nameKnIndex);
                trainInfo.pathB = cursor.getString(nameTaIndex);
                trainInfo.pathC = cursor.getString(nameBnIndex);
                trainInfo.pathD = cursor.getString(nameMrIndex);
                trainInfo.pathE = cursor.getString(nameMlIndex);
                trainInfo.pathF = cursor.getString(nameTeIndex);
                // trtype is checked for NULL first, so lineNumber is null rather than 0 when the
                // column is empty.
                trainInfo.lineNumber = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                trainInfo.note = cursor.getString(classesIndex);
                // A NULL day column stays null, otherwise any non-zero value means the train runs
                trainInfo.flag1 = cursor.isNull(sunIndex) ? null : Boolean.valueOf(cursor.getInt(sunIndex) != 0);
                trainInfo.flag2 = cursor.isNull(monIndex) ? null : Boolean.valueOf(cursor.getInt(monIndex) != 0);
                trainInfo.flag3 = cursor.isNull(tueIndex) ? null : Boolean.valueOf(cursor.getInt(tueIndex) != 0);
                trainInfo.flag4 = cursor.isNull(wedIndex) ? null : Boolean.valueOf(cursor.getInt(wedIndex) != 0);
                trainInfo.flag5 = cursor.isNull(thuIndex) ? null : Boolean.valueOf(cursor.getInt(thuIndex) != 0);
                trainInfo.flag6 = cursor.isNull(friIndex) ? null : Boolean.valueOf(cursor.getInt(friIndex) != 0);
                trainInfo.flag7 = cursor.isNull(satIndex) ? null : Boolean.valueOf(cursor.getInt(satIndex) != 0);
                // coaches is stored in station and reversals in stationCode as plain strings.
                trainInfo.station = cursor.getString(coachesIndex);
                trainInfo.stationCode = cursor.getString(reversalsIndex);
                arrayList.add(trainInfo);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected
    @Override
    public void finalize() {
        // Because release waits for collection, the query stays bound and can be run again by
        // later call invocations.
        this.query.release();
    }
}
