/*
 * Searches station_table three ways: by a list of exact codes, by a name pattern and by a code
 * pattern. Each match is returned as a LocalizedText built from the same twelve columns. Each
 * method acquires a pooled Room statement, binds its arguments at once and wraps the read in an
 * RxJava Single or Maybe, so the query runs only on subscription and again on each new
 * subscription. Every callable closes its cursor in finally and gives the statement back only from
 * finalize. The three row mappings are written out separately, so a column change needs the same
 * edit in each.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StationDao implements StationSource {
    public final androidx.room.RoomDatabase database;

    public StationDao(androidx.room.RoomDatabase database) {
        this.database = database;
    }

    /**
     * Finds stations whose stationCode equals any entry in codes, capped at limit rows. codes must
     * not be null, because its size is read at once. There is no ORDER BY, so row order need not
     * follow the order of codes.
     */
    public io.reactivex.Single<List<LocalizedText>> findStationsByCodes(List<String> codes, int limit) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append("*");
        builder.append(" FROM station_table WHERE stationCode IN(");
        int size = codes.size();
        // appendPlaceholders writes one ? per code, separated by commas. For three codes the SQL
        // reads SELECT * FROM station_table WHERE stationCode IN(?,?,?) LIMIT ?.
        androidx.room.util.StringUtil.appendPlaceholders(builder, size);
        builder.append(") LIMIT ");
        builder.append("?");
        int argIndex = 1;
        // The extra argument is the LIMIT placeholder after the codes. With three codes, the codes
        // take indexes 1 to 3 and limit takes index 4.
        final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(builder.toString(), size + 1);
        // argIndex follows the iteration order of codes, starting at 1. A null code takes a
        // separate call instead of bindString.
        for (String code : codes) {
            if (code == null) {
                statement.bindNull(argIndex);
            } else {
                statement.bindString(argIndex, code);
            }
            argIndex++;
        }
        // limit is bound last so it lands on the trailing LIMIT ?. With an empty codes list, size
        // is 0 and limit takes index 1.
        statement.bindLong(size + 1, limit);
        return io.reactivex.Single.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                // Because the statement is released only in finalize, every subscription runs it
                // again with the same codes and limit.
                Cursor cursor=database.query(statement);
                try {
                    // SELECT * is used, so each column looked up here must exist in station_table.
                    // A missing one makes getColumnIndexOrThrow throw before any row is mapped.
                    int idIndex=CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stationCode");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stationName");
                    int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");

                    int nameHiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_hi");
                    int nameKnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_kn");
                    int nameTaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ta");
                    int nameBnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_bn");
                    int nameMrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_mr");
                    int nameMlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ml");
                    int nameTeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_te");
                    ArrayList arrayList=new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        LocalizedText localizedText=new LocalizedText();
                        // _id goes to sortOrder, stationCode to label and stationName to
                        // fallbackText.
                        localizedText.sortOrder = cursor.getInt(idIndex);
                        localizedText.label = cursor.getString(codeIndex);
                        localizedText.fallbackText = cursor.getString(nameIndex);
                        // lng fills scale and lat fills factor, each read with getFloat. A NULL
                        // leaves the field null, so a missing coordinate stays distinct from 0.
                        localizedText.scale = cursor.isNull(lngIndex) ? null : Float.valueOf(cursor.getFloat(lngIndex));


                        localizedText.factor = cursor.isNull(latIndex) ? null : Float.valueOf(cursor.getFloat(latIndex));

                        // The seven sname_ columns go in order to localeText1 through localeText7.
                        localizedText.localeText1 = cursor.getString(nameHiIndex);
                        localizedText.localeText2 = cursor.getString(nameKnIndex);
                        localizedText.localeText3 = cursor.getString(nameTaIndex);
                        localizedText.localeText4 = cursor.getString(nameBnIndex);
                        localizedText.localeText5 = cursor.getString(nameMrIndex);
                        localizedText.localeText6 = cursor.getString(nameMlIndex);
                        localizedText.localeText7 = cursor.getString(nameTeIndex);

                        arrayList.add(localizedText);
                    }
                    // If no code matches, the list is empty and the Single still succeeds with it.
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

    /**
     * Matches stationName against pattern with UPPER on both sides, sorts by name and caps the result
     * at limit rows. pattern is bound as given, so any % or _ wildcards must come from the caller.
     */
    public io.reactivex.Maybe<List<LocalizedText>> findStationsByName(final String pattern, final int limit) {
        // UPPER on both sides makes the comparison case-insensitive inside SQL: a pattern ab% is
        // compared as AB% against each upper-cased stationName.
        String sql="SELECT * FROM station_table WHERE UPPER(stationName) LIKE UPPER(?) ORDER BY stationName ASC LIMIT ? ";
        final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 2);
        // A null pattern binds NULL, and LIKE with NULL matches no row, so the caller receives an
        // empty list.
        if (pattern == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, pattern);
        }
        // limit fills the second placeholder, the LIMIT.
        statement.bindLong(2, limit);
        // Wrapped with Maybe.fromCallable, unlike findStationsByCodes, so callers get a Maybe rather than
        // a Single.
        return io.reactivex.Maybe.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                // The query runs on whichever thread subscribes, since this callable does no
                // thread switching of its own.
                Cursor cursor=database.query(statement);
                try {
                    int idIndex=CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stationCode");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stationName");
                    int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");

                    int nameHiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_hi");
                    int nameKnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_kn");
                    int nameTaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ta");
                    int nameBnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_bn");
                    int nameMrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_mr");
                    int nameMlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ml");
                    int nameTeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_te");
                    // Rows arrive sorted by stationName, with at most limit of them. The mapping
                    // below matches findStationsByCodes field for field.
                    ArrayList arrayList=new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        LocalizedText localizedText = new LocalizedText();
                        localizedText.sortOrder = cursor.getInt(idIndex);
                        localizedText.label = cursor.getString(codeIndex);
                        localizedText.fallbackText = cursor.getString(nameIndex);
                        localizedText.scale = cursor.isNull(lngIndex) ? null : Float.valueOf(cursor.getFloat(lngIndex));
                        localizedText.factor = cursor.isNull(latIndex) ? null : Float.valueOf(cursor.getFloat(latIndex));
                        localizedText.localeText1 = cursor.getString(nameHiIndex);
                        localizedText.localeText2 = cursor.getString(nameKnIndex);
                        localizedText.localeText3 = cursor.getString(nameTaIndex);
                        localizedText.localeText4 = cursor.getString(nameBnIndex);
                        localizedText.localeText5 = cursor.getString(nameMrIndex);
                        localizedText.localeText6 = cursor.getString(nameMlIndex);
                        localizedText.localeText7 = cursor.getString(nameTeIndex);
                        arrayList.add(localizedText);
                    }
                    // call never returns null, so the Maybe always emits this list, possibly
                    // empty, and never completes without a value.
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

    /**
     * Only the argument passes through UPPER, and stationCode is compared as stored. Results are
     * sorted by code and capped at limit. pattern is bound as given, so wildcards come from the caller.
     */
    public io.reactivex.Maybe<List<LocalizedText>> findStationsByCode(final String pattern, final int limit) {
        // UPPER applies to the bound pattern only: a pattern ab% becomes AB% and is compared with
        // stationCode as stored.
        String sql="SELECT * FROM station_table WHERE stationCode LIKE UPPER(?)  ORDER BY stationCode ASC LIMIT ?";
        final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 2);
        // A null pattern binds NULL, which matches no row and yields an empty list.
        if (pattern == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, pattern);
        }
        // limit fills the second placeholder, the LIMIT.
        statement.bindLong(2, limit);
        return io.reactivex.Maybe.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                Cursor cursor=database.query(statement);
                try {
                    int idIndex=CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stationCode");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stationName");
                    int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");

                    int nameHiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_hi");
                    int nameKnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_kn");
                    int nameTaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ta");
                    int nameBnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_bn");
                    int nameMrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_mr");
                    int nameMlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_ml");
                    int nameTeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sname_te");
                    // The rows are already sorted by stationCode and capped at limit. They are
                    // mapped with the same assignments as the other two queries.
                    ArrayList arrayList=new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        LocalizedText localizedText = new LocalizedText();
                        localizedText.sortOrder = cursor.getInt(idIndex);
                        localizedText.label = cursor.getString(codeIndex);
                        localizedText.fallbackText = cursor.getString(nameIndex);
                        localizedText.scale = cursor.isNull(lngIndex) ? null : Float.valueOf(cursor.getFloat(lngIndex));
                        localizedText.factor = cursor.isNull(latIndex) ? null : Float.valueOf(cursor.getFloat(latIndex));
                        localizedText.localeText1 = cursor.getString(nameHiIndex);
                        localizedText.localeText2 = cursor.getString(nameKnIndex);
                        localizedText.localeText3 = cursor.getString(nameTaIndex);
                        localizedText.localeText4 = cursor.getString(nameBnIndex);
                        localizedText.localeText5 = cursor.getString(nameMrIndex);
                        localizedText.localeText6 = cursor.getString(nameMlIndex);
                        localizedText.localeText7 = cursor.getString(nameTeIndex);
                        arrayList.add(localizedText);
                    }
                    // Even with no match this is a non-null list, so the Maybe emits it rather
                    // than completing empty.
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
