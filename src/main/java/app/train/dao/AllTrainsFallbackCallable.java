package app.train.dao;

import android.database.Cursor;

import app.model.TrainInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads every row of query into a list of TrainInfo. The mapping is identical to
 * AllTrainsCallable, so any column added or renamed there must be mirrored here.
 */
public class AllTrainsFallbackCallable implements Callable {
    public final RouteDao dao;
    public final d.v.i_2 query;

    public AllTrainsFallbackCallable(RouteDao dao, d.v.i_2 query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        Cursor cursor=d.v.m.b.a(dao.database, query, false, null);
        try {
            // Indexes are resolved once per call, before the loop, not once per row.
            int idIndex = c.a.a.a.a.A(cursor, "_id");
            int trainNoIndex = c.a.a.a.a.A(cursor, "trainNO");
            int trainNameIndex = c.a.a.a.a.A(cursor, "trainName");
            int nameHiIndex = c.a.a.a.a.A(cursor, "tname_hi");
            int nameKnIndex = c.a.a.a.a.A(cursor, "tname_kn");
            int nameTaIndex = c.a.a.a.a.A(cursor, "tname_ta");
            int nameBnIndex = c.a.a.a.a.A(cursor, "tname_bn");
            int nameMrIndex = c.a.a.a.a.A(cursor, "tname_mr");
            int nameMlIndex = c.a.a.a.a.A(cursor, "tname_ml");
            int nameTeIndex = c.a.a.a.a.A(cursor, "tname_te");
            int typeIndex = c.a.a.a.a.A(cursor, "trtype");
            int classesIndex = c.a.a.a.a.A(cursor, "trclasses");
            int sunIndex = c.a.a.a.a.A(cursor, "sun");
            int monIndex = c.a.a.a.a.A(cursor, "mon");
            int tueIndex = c.a.a.a.a.A(cursor, "tue");
            int wedIndex = c.a.a.a.a.A(cursor, "wed");
            int thuIndex = c.a.a.a.a.A(cursor, "thu");
            int friIndex = c.a.a.a.a.A(cursor, "fri");
            int satIndex = c.a.a.a.a.A(cursor, "sat");
            int coachesIndex = c.a.a.a.a.A(cursor, "coaches");
            int reversalsIndex = c.a.a.a.a.A(cursor, "reversals");
            // Sized to the row count up front. An empty result yields an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                TrainInfo trainInfo = new TrainInfo();
                trainInfo.id = cursor.getInt(idIndex);
                trainInfo.trainNo = cursor.getString(trainNoIndex);
                trainInfo.trainName = cursor.getString(trainNameIndex);
                trainInfo.nameHi = cursor.getString(nameHiIndex);
                trainInfo.nameKn = cursor.getString(nameKnIndex);
                trainInfo.nameTa = cursor.getString(nameTaIndex);
                trainInfo.nameBn = cursor.getString(nameBnIndex);
                trainInfo.nameMr = cursor.getString(nameMrIndex);
                trainInfo.nameMl = cursor.getString(nameMlIndex);
                trainInfo.nameTe = cursor.getString(nameTeIndex);
                // trainType stays null for a NULL column instead of reading as 0.
                trainInfo.trainType = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                trainInfo.trainClasses = cursor.getString(classesIndex);
                // A NULL day column stays null, otherwise any non-zero value means the train runs
                trainInfo.sunday = cursor.isNull(sunIndex) ? null : Boolean.valueOf(cursor.getInt(sunIndex) != 0);
                trainInfo.monday = cursor.isNull(monIndex) ? null : Boolean.valueOf(cursor.getInt(monIndex) != 0);
                trainInfo.tuesday = cursor.isNull(tueIndex) ? null : Boolean.valueOf(cursor.getInt(tueIndex) != 0);
                trainInfo.wednesday = cursor.isNull(wedIndex) ? null : Boolean.valueOf(cursor.getInt(wedIndex) != 0);
                trainInfo.thursday = cursor.isNull(thuIndex) ? null : Boolean.valueOf(cursor.getInt(thuIndex) != 0);
                trainInfo.friday = cursor.isNull(friIndex) ? null : Boolean.valueOf(cursor.getInt(friIndex) != 0);
                trainInfo.saturday = cursor.isNull(satIndex) ? null : Boolean.valueOf(cursor.getInt(satIndex) != 0);
                trainInfo.coaches = cursor.getString(coachesIndex);
                trainInfo.reversals = cursor.getString(reversalsIndex);
                arrayList.add(trainInfo);
            }
            return arrayList;
        } finally {
            // Runs even when reading a row throws, so the cursor is never left open.
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected
    @Override
    public void finalize() {
        this.query.V();
    }
}
