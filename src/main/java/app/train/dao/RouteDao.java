/*
 * Loads the ordered stops of one train number as an RxJava Single of Station objects, read through
 * the Room database passed to the constructor. The SQL joins route_table with train_table and
 * station_table, keeps rows whose train has the given trainNO and sorts them by the route row's
 * _id. findRouteByTrainNo acquires and binds the statement at once, but the query only runs when
 * the Single is subscribed, and it runs again on each subscription.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.route.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RouteDao implements RouteSource {
    /**
     * Also read as dao.database by AllTrainsCallable, AllTrainsFallbackCallable and
     * TrainClassInfoCallable.
     */
    public final androidx.room.RoomDatabase database;

    public RouteDao(androidx.room.RoomDatabase database) {
        this.database = database;
    }

    public io.reactivex.Single<List<Station>> findRouteByTrainNo(final String trainNo) {
        String sql="SELECT R._id, S.stationCode, S.stationName,S.sname_hi,S.sname_kn,S.sname_ta,S.sname_bn,S.sname_mr,S.sname_ml,S.sname_te,R.arrival, R.datePlus,  R.halt,  R.dist ,R.platform, R.nextintrmd FROM route_table R INNER JOIN train_table T ON T._id = R.trainId INNER JOIN station_table S ON S._id = R.stationId WHERE t.trainNO = ? ORDER BY R._id ASC ";
        // The argument count of 1 matches the one trainNO placeholder. The pooled statement goes
        // back only through the finalize below.
        final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
        // A null train number goes through a separate call rather than being passed to bindString.
        if (trainNo == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, trainNo);
        }
        return io.reactivex.Single.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                // The statement stays bound after call returns, so every subscription queries
                // again with the same train number and gets its own cursor.
                Cursor cursor= database.query(statement);
                try {
                    // Only route_table's _id is selected, so this _id is the route row's id. It
                    // becomes station.sequence, which therefore follows the ORDER BY.
                    int idIndex=CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int codeIndex=CursorUtil.getColumnIndexOrThrow(cursor, "stationCode");
                    int nameIndex=CursorUtil.getColumnIndexOrThrow(cursor, "stationName");


                    // The seven sname_ columns are copied in the listed order into nameLocale1
                    // through nameLocale7.
                    int nameHiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_hi");
                    int nameKnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_kn");
                    int nameTaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ta");
                    int nameBnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_bn");
                    int nameMrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_mr");
                    int nameMlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ml");
                    int nameTeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_te");


                    int arrivalIndex=CursorUtil.getColumnIndexOrThrow(cursor, "arrival");
                    int datePlusIndex=CursorUtil.getColumnIndexOrThrow(cursor, "datePlus");
                    int haltIndex=CursorUtil.getColumnIndexOrThrow(cursor, "halt");
                    int distIndex=CursorUtil.getColumnIndexOrThrow(cursor, "dist");
                    int platformIndex=CursorUtil.getColumnIndexOrThrow(cursor, "platform");
                    int nextIntermediateIndex=CursorUtil.getColumnIndexOrThrow(cursor, "nextintrmd");
                    ArrayList arrayList=new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Station station=new Station();
                        station.sequence=cursor.getInt(idIndex);
                        station.stationCode=cursor.getString(codeIndex);
                        station.name=cursor.getString(nameIndex);

                        station.nameLocale1 = cursor.getString(nameHiIndex);
                        station.nameLocale2 = cursor.getString(nameKnIndex);
                        station.nameLocale3 = cursor.getString(nameTaIndex);
                        station.nameLocale4 = cursor.getString(nameBnIndex);
                        station.nameLocale5 = cursor.getString(nameMrIndex);
                        station.nameLocale6 = cursor.getString(nameMlIndex);
                        station.nameLocale7 = cursor.getString(nameTeIndex);


                        station.scheduledTime=cursor.getString(arrivalIndex);
                        // datePlus and halt are read as nullable ints: NULL gives null in group
                        // and delayMinutes, otherwise the int value, so a datePlus of 1 yields
                        // group 1.
                        if (cursor.isNull(datePlusIndex)) {
                            station.group = null;
                        } else {
                            station.group = cursor.getInt(datePlusIndex);
                        }
                        if (cursor.isNull(haltIndex)) {
                            station.delayMinutes = null;
                        } else {
                            station.delayMinutes = cursor.getInt(haltIndex);
                        }
                        // dist, platform and nextintrmd are kept as unparsed strings in distance,
                        // extraText1 and passingStations.
                        station.distance=cursor.getString(distIndex);
                        station.extraText1=cursor.getString(platformIndex);
                        station.passingStations=cursor.getString(nextIntermediateIndex);
                        arrayList.add(station);
                    }
                    // An unknown train number gives an empty list, and so does a null one, since
                    // trainNO = NULL matches no row. The Single then succeeds with an empty list
                    // rather than failing.
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            // Releases the pooled query once this callable is collected
            @Override
            public void finalize() {
                statement.release();
            }
        });
    }
}
