package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.WideRecord;

import java.util.concurrent.Callable;

/**
 * Reads one row of statement's result into a single WideRecord. Unlike the list queries, this
 * returns one object and never null.
 */
public class RangeQuery implements Callable<WideRecord> {
    public final RangeDao __db;
    
    public final androidx.room.RoomSQLiteQuery statement;
    
    public RangeQuery(RangeDao __db, androidx.room.RoomSQLiteQuery statement) {
        this.__db = __db;
        this.statement = statement;
    }
    
    @Override
    public void finalize() {
        // Runs at garbage collection, not after call(), so call() can run more than once on the
        // same statement.
        statement.release();
    }
    
    @Override
    public WideRecord call() throws Exception {
        final Cursor __cursor = __db.database.query(statement);
        try {
            // All twenty-nine column positions are looked up once, before the single row is read.
            // Their order here matches the order of value1 through value28 below.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(__cursor, "_id");
            final int _cursorIndexOfRange1 = CursorUtil.getColumnIndexOrThrow(__cursor, "range1");
            final int _cursorIndexOfRange2 = CursorUtil.getColumnIndexOrThrow(__cursor, "range2");
            final int _cursorIndexOfType1GN = CursorUtil.getColumnIndexOrThrow(__cursor, "type1_GN");
            final int _cursorIndexOfType1FC = CursorUtil.getColumnIndexOrThrow(__cursor, "type1_FC");
            final int _cursorIndexOfType22S = CursorUtil.getColumnIndexOrThrow(__cursor, "type2_2S");
            final int _cursorIndexOfType2SL = CursorUtil.getColumnIndexOrThrow(__cursor, "type2_SL");
            final int _cursorIndexOfType2FC = CursorUtil.getColumnIndexOrThrow(__cursor, "type2_FC");
            final int _cursorIndexOfType32S = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_2S");
            final int _cursorIndexOfType3SL = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_SL");
            final int _cursorIndexOfType3FC = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_FC");
            final int _cursorIndexOfType3CC = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_CC");
            final int _cursorIndexOfType33A = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_3A");
            final int _cursorIndexOfType32ALean = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_2A_Lean");
            final int _cursorIndexOfType32APeak = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_2A_Peak");
            final int _cursorIndexOfType33E = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_3E");
            final int _cursorIndexOfType31ALean = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_1A_Lean");
            final int _cursorIndexOfType31APeak = CursorUtil.getColumnIndexOrThrow(__cursor, "type3_1A_Peak");
            final int _cursorIndexOfType5CC = CursorUtil.getColumnIndexOrThrow(__cursor, "type5_CC");
            final int _cursorIndexOfType53A = CursorUtil.getColumnIndexOrThrow(__cursor, "type5_3A");
            final int _cursorIndexOfType63A = CursorUtil.getColumnIndexOrThrow(__cursor, "type6_3A");
            final int _cursorIndexOfType62A = CursorUtil.getColumnIndexOrThrow(__cursor, "type6_2A");
            final int _cursorIndexOfType61A = CursorUtil.getColumnIndexOrThrow(__cursor, "type6_1A");
            final int _cursorIndexOfType7CC = CursorUtil.getColumnIndexOrThrow(__cursor, "type7_CC");
            final int _cursorIndexOfType71A = CursorUtil.getColumnIndexOrThrow(__cursor, "type7_1A");
            final int _cursorIndexOfType82S = CursorUtil.getColumnIndexOrThrow(__cursor, "type8_2S");
            final int _cursorIndexOfType8CC = CursorUtil.getColumnIndexOrThrow(__cursor, "type8_CC");
            final int _cursorIndexOfType9NonYouth = CursorUtil.getColumnIndexOrThrow(__cursor, "type9_non_youth");
            final int _cursorIndexOfType9Youth = CursorUtil.getColumnIndexOrThrow(__cursor, "type9_youth");
            final WideRecord _result;
            // Only the first row is used; any further rows are ignored.
            if(__cursor.moveToFirst()) {
                _result = new WideRecord();
                // _id goes straight to header without an isNull check, unlike every other column.
                _result.header = __cursor.getInt(_cursorIndexOfId);
                // value1 and value2 take range1 and range2.
                if (__cursor.isNull(_cursorIndexOfRange1)) {
                    _result.value1 = null;
                } else {
                    _result.value1 = __cursor.getInt(_cursorIndexOfRange1);
                }
                if (__cursor.isNull(_cursorIndexOfRange2)) {
                    _result.value2 = null;
                } else {
                    _result.value2 = __cursor.getInt(_cursorIndexOfRange2);
                }
                // value3 and value4 take the two type1 columns, GN and FC.
                if (__cursor.isNull(_cursorIndexOfType1GN)) {
                    _result.value3 = null;
                } else {
                    _result.value3 = __cursor.getInt(_cursorIndexOfType1GN);
                }
                if (__cursor.isNull(_cursorIndexOfType1FC)) {
                    _result.value4 = null;
                } else {
                    _result.value4 = __cursor.getInt(_cursorIndexOfType1FC);
                }
                // value5 to value7 take the three type2 columns: 2S, SL and FC.
                if (__cursor.isNull(_cursorIndexOfType22S)) {
                    _result.value5 = null;
                } else {
                    _result.value5 = __cursor.getInt(_cursorIndexOfType22S);
                }
                if (__cursor.isNull(_cursorIndexOfType2SL)) {
                    _result.value6 = null;
                } else {
                    _result.value6 = __cursor.getInt(_cursorIndexOfType2SL);
                }
                if (__cursor.isNull(_cursorIndexOfType2FC)) {
                    _result.value7 = null;
                } else {
                    _result.value7 = __cursor.getInt(_cursorIndexOfType2FC);
                }
                // value8 to value17 take the ten type3 columns in listed order, from 2S through
                // 1A_Peak.
                if (__cursor.isNull(_cursorIndexOfType32S)) {
                    _result.value8 = null;
                } else {
                    _result.value8 = __cursor.getInt(_cursorIndexOfType32S);
                }
                if (__cursor.isNull(_cursorIndexOfType3SL)) {
                    _result.value9 = null;
                } else {
                    _result.value9 = __cursor.getInt(_cursorIndexOfType3SL);
                }
                if (__cursor.isNull(_cursorIndexOfType3FC)) {
                    _result.value10 = null;
                } else {
                    _result.value10 = __cursor.getInt(_cursorIndexOfType3FC);
                }
                if (__cursor.isNull(_cursorIndexOfType3CC)) {
                    _result.value11 = null;
                } else {
                    _result.value11 = __cursor.getInt(_cursorIndexOfType3CC);
                }
                if (__cursor.isNull(_cursorIndexOfType33A)) {
                    _result.value12 = null;
                } else {
                    _result.value12 = __cursor.getInt(_cursorIndexOfType33A);
                }
                if (__cursor.isNull(_cursorIndexOfType32ALean)) {
                    _result.value13 = null;
                } else {
                    _result.value13 = __cursor.getInt(_cursorIndexOfType32ALean);
                }
                if (__cursor.isNull(_cursorIndexOfType32APeak)) {
                    _result.value14 = null;
                } else {
                    _result.value14 = __cursor.getInt(_cursorIndexOfType32APeak);
                }
                if (__cursor.isNull(_cursorIndexOfType33E)) {
                    _result.value15 = null;
                } else {
                    _result.value15 = __cursor.getInt(_cursorIndexOfType33E);
                }
                if (__cursor.isNull(_cursorIndexOfType31ALean)) {
                    _result.value16 = null;
                } else {
                    _result.value16 = __cursor.getInt(_cursorIndexOfType31ALean);
                }
                if (__cursor.isNull(_cursorIndexOfType31APeak)) {
                    _result.value17 = null;
                } else {
                    _result.value17 = __cursor.getInt(_cursorIndexOfType31APeak);
                }
                // value18 to value26 take the type5, type6, type7 and type8 columns in listed
                // order.
                if (__cursor.isNull(_cursorIndexOfType5CC)) {
                    _result.value18 = null;
                } else {
                    _result.value18 = __cursor.getInt(_cursorIndexOfType5CC);
                }
                if (__cursor.isNull(_cursorIndexOfType53A)) {
                    _result.value19 = null;
                } else {
                    _result.value19 = __cursor.getInt(_cursorIndexOfType53A);
                }
                if (__cursor.isNull(_cursorIndexOfType63A)) {
                    _result.value20 = null;
                } else {
                    _result.value20 = __cursor.getInt(_cursorIndexOfType63A);
                }
                if (__cursor.isNull(_cursorIndexOfType62A)) {
                    _result.value21 = null;
                } else {
                    _result.value21 = __cursor.getInt(_cursorIndexOfType62A);
                }
                if (__cursor.isNull(_cursorIndexOfType61A)) {
                    _result.value22 = null;
                } else {
                    _result.value22 = __cursor.getInt(_cursorIndexOfType61A);
                }
                if (__cursor.isNull(_cursorIndexOfType7CC)) {
                    _result.value23 = null;
                } else {
                    _result.value23 = __cursor.getInt(_cursorIndexOfType7CC);
                }
                if (__cursor.isNull(_cursorIndexOfType71A)) {
                    _result.value24 = null;
                } else {
                    _result.value24 = __cursor.getInt(_cursorIndexOfType71A);
                }
                if (__cursor.isNull(_cursorIndexOfType82S)) {
                    _result.value25 = null;
                } else {
                    _result.value25 = __cursor.getInt(_cursorIndexOfType82S);
                }
                if (__cursor.isNull(_cursorIndexOfType8CC)) {
                    _result.value26 = null;
                } else {
                    _result.value26 = __cursor.getInt(_cursorIndexOfType8CC);
                }
                // value27 takes type9_non_youth and value28 takes type9_youth; the two must not be
                // swapped.
                if (__cursor.isNull(_cursorIndexOfType9NonYouth)) {
                    _result.value27 = null;
                } else {
                    _result.value27 = __cursor.getInt(_cursorIndexOfType9NonYouth);
                }
                if (__cursor.isNull(_cursorIndexOfType9Youth)) {
                    _result.value28 = null;
                } else {
                    _result.value28 = __cursor.getInt(_cursorIndexOfType9Youth);
                }
            } else {
                // No first row means no record, and this case is turned into the exception below.
                _result = null;
            }
            // An empty result throws EmptyResultSetException, naming statement.getSql, so callers never receive null.
            if(_result == null) {
                throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + statement.getSql());
            }
            return _result;
        } finally {
            // Closes the cursor on every path, including the empty-result exception above.
            __cursor.close();
        }
    }
}
