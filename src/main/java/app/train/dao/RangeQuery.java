/*
 * Runs a prepared Room statement and turns the first row of its result into one WideRecord with an
 * id and twenty-eight nullable integer fields, two of them range bounds. The statement comes from
 * the caller and the database from RangeDao. call opens a cursor, resolves all column positions,
 * copies the first row, then closes the cursor in finally. An empty result raises
 * EmptyResultSetException instead of returning null, and rows after the first are ignored. The
 * statement stays held until finalize, so call may be run more than once.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.WideRecord;

import java.util.concurrent.Callable;

/**
 * Being a Callable, the whole read is one call that either returns a fully filled WideRecord or
 * throws; no partly filled record escapes.
 */
public class RangeQuery implements Callable<WideRecord> {
    /**
     * __db is used only for its database field, which supplies the query method.
     */
    public final RangeDao __db;
    
    /**
     * The prepared statement to run; its SQL text also goes into the empty-result message.
     */
    public final androidx.room.RoomSQLiteQuery statement;
    
    public RangeQuery(RangeDao __db, androidx.room.RoomSQLiteQuery statement) {
        this.__db = __db;
        this.statement = statement;
    }
    
    @Override
    public void finalize() {
        // Release waits for garbage collection rather than the end of call, which leaves the
        // statement valid for a repeated call.
        statement.release();
    }
    
    @Override
    public WideRecord call() throws Exception {
        // The cursor is opened outside try, so if query itself throws there is no cursor yet and
        // the finally block is not entered.
        final Cursor __cursor = __db.database.query(statement);
        try {
            // All twenty-nine column positions are looked up once, before the single row is read.
            // Their order here matches the order of rangeFrom through type9_youth below.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(__cursor, "_id");
            // getColumnIndexOrThrow throws when a name is missing, so a result lacking any one of
            // these columns fails before the row is read.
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
            // Declared final without a value, so each branch below must assign it exactly once.
            final WideRecord _result;
            // moveToFirst positions on the first row only; further rows are never visited, and
            // false here means the result was empty.
            if(__cursor.moveToFirst()) {
                // Fields are filled in the same order the positions were resolved, one isNull
                // branch per nullable column.
                _result = new WideRecord();
                // _id goes straight to id without an isNull check, unlike every other column.
                _result.id = __cursor.getInt(_cursorIndexOfId);
                // rangeFrom and rangeTo take range1 and range2.
                if (__cursor.isNull(_cursorIndexOfRange1)) {
                    _result.rangeFrom = null;
                } else {
                    // A stored range1 is copied as is; for example range1 = 100 gives rangeFrom
                    // 100.
                    _result.rangeFrom = __cursor.getInt(_cursorIndexOfRange1);
                }
                // Each bound is checked on its own, so range1 = 100 with range2 NULL gives
                // rangeFrom 100 and rangeTo null.
                if (__cursor.isNull(_cursorIndexOfRange2)) {
                    _result.rangeTo = null;
                } else {
                    _result.rangeTo = __cursor.getInt(_cursorIndexOfRange2);
                }
                // type1_GN and type1_FC take the two type1 columns, GN and FC.
                if (__cursor.isNull(_cursorIndexOfType1GN)) {
                    _result.type1_GN = null;
                } else {
                    // getInt runs only after isNull returned false, so the boxed value always
                    // comes from a stored number.
                    _result.type1_GN = __cursor.getInt(_cursorIndexOfType1GN);
                }
                // type1_FC follows the same pattern; each of the twenty-eight nullable fields has
                // its own isNull branch.
                if (__cursor.isNull(_cursorIndexOfType1FC)) {
                    _result.type1_FC = null;
                } else {
                    _result.type1_FC = __cursor.getInt(_cursorIndexOfType1FC);
                }
                // type2_2S to type2_FC take the three type2 columns: 2S, SL and FC.
                if (__cursor.isNull(_cursorIndexOfType22S)) {
                    // A NULL in one column never affects another: with type2_2S NULL and type2_SL
                    // 40, the record holds null and 40.
                    _result.type2_2S = null;
                } else {
                    _result.type2_2S = __cursor.getInt(_cursorIndexOfType22S);
                }
                if (__cursor.isNull(_cursorIndexOfType2SL)) {
                    _result.type2_SL = null;
                } else {
                    _result.type2_SL = __cursor.getInt(_cursorIndexOfType2SL);
                }
                if (__cursor.isNull(_cursorIndexOfType2FC)) {
                    _result.type2_FC = null;
                } else {
                    _result.type2_FC = __cursor.getInt(_cursorIndexOfType2FC);
                }
                // type3_2S to type3_1A_Peak take the ten type3 columns in listed order, from 2S through
                // 1A_Peak.
                if (__cursor.isNull(_cursorIndexOfType32S)) {
                    _result.type3_2S = null;
                } else {
                    _result.type3_2S = __cursor.getInt(_cursorIndexOfType32S);
                }
                if (__cursor.isNull(_cursorIndexOfType3SL)) {
                    _result.type3_SL = null;
                } else {
                    _result.type3_SL = __cursor.getInt(_cursorIndexOfType3SL);
                }
                if (__cursor.isNull(_cursorIndexOfType3FC)) {
                    _result.type3_FC = null;
                } else {
                    _result.type3_FC = __cursor.getInt(_cursorIndexOfType3FC);
                }
                if (__cursor.isNull(_cursorIndexOfType3CC)) {
                    _result.type3_CC = null;
                } else {
                    _result.type3_CC = __cursor.getInt(_cursorIndexOfType3CC);
                }
                if (__cursor.isNull(_cursorIndexOfType33A)) {
                    _result.type3_3A = null;
                } else {
                    _result.type3_3A = __cursor.getInt(_cursorIndexOfType33A);
                }
                if (__cursor.isNull(_cursorIndexOfType32ALean)) {
                    _result.type3_2A_Lean = null;
                } else {
                    // Lean and Peak are separate columns with separate fields; a row with
                    // type3_2A_Lean 30 and type3_2A_Peak NULL keeps 30 and null.
                    _result.type3_2A_Lean = __cursor.getInt(_cursorIndexOfType32ALean);
                }
                if (__cursor.isNull(_cursorIndexOfType32APeak)) {
                    _result.type3_2A_Peak = null;
                } else {
                    _result.type3_2A_Peak = __cursor.getInt(_cursorIndexOfType32APeak);
                }
                if (__cursor.isNull(_cursorIndexOfType33E)) {
                    _result.type3_3E = null;
                } else {
                    _result.type3_3E = __cursor.getInt(_cursorIndexOfType33E);
                }
                if (__cursor.isNull(_cursorIndexOfType31ALean)) {
                    // The index variables drop the underscores of the column names, so
                    // _cursorIndexOfType31ALean is the position of type3_1A_Lean.
                    _result.type3_1A_Lean = null;
                } else {
                    _result.type3_1A_Lean = __cursor.getInt(_cursorIndexOfType31ALean);
                }
                if (__cursor.isNull(_cursorIndexOfType31APeak)) {
                    _result.type3_1A_Peak = null;
                } else {
                    _result.type3_1A_Peak = __cursor.getInt(_cursorIndexOfType31APeak);
                }
                // type5_CC to type8_CC take the type5, type6, type7 and type8 columns in listed
                // order.
                if (__cursor.isNull(_cursorIndexOfType5CC)) {
                    // Pairing relies on each index variable matching its field; pointing type5_CC
                    // at another index would copy the wrong column, since all are plain ints and
                    // nothing tells them apart.
                    _result.type5_CC = null;
                } else {
                    _result.type5_CC = __cursor.getInt(_cursorIndexOfType5CC);
                }
                if (__cursor.isNull(_cursorIndexOfType53A)) {
                    _result.type5_3A = null;
                } else {
                    _result.type5_3A = __cursor.getInt(_cursorIndexOfType53A);
                }
                if (__cursor.isNull(_cursorIndexOfType63A)) {
                    // Three type6 columns follow, 3A, 2A and 1A; a row with only type6_1A set
                    // leaves type6_3A and type6_2A null.
                    _result.type6_3A = null;
                } else {
                    _result.type6_3A = __cursor.getInt(_cursorIndexOfType63A);
                }
                if (__cursor.isNull(_cursorIndexOfType62A)) {
                    _result.type6_2A = null;
                } else {
                    _result.type6_2A = __cursor.getInt(_cursorIndexOfType62A);
                }
                if (__cursor.isNull(_cursorIndexOfType61A)) {
                    _result.type6_1A = null;
                } else {
                    _result.type6_1A = __cursor.getInt(_cursorIndexOfType61A);
                }
                if (__cursor.isNull(_cursorIndexOfType7CC)) {
                    _result.type7_CC = null;
                } else {
                    _result.type7_CC = __cursor.getInt(_cursorIndexOfType7CC);
                }
                if (__cursor.isNull(_cursorIndexOfType71A)) {
                    _result.type7_1A = null;
                } else {
                    _result.type7_1A = __cursor.getInt(_cursorIndexOfType71A);
                }
                if (__cursor.isNull(_cursorIndexOfType82S)) {
                    _result.type8_2S = null;
                } else {
                    _result.type8_2S = __cursor.getInt(_cursorIndexOfType82S);
                }
                if (__cursor.isNull(_cursorIndexOfType8CC)) {
                    _result.type8_CC = null;
                } else {
                    _result.type8_CC = __cursor.getInt(_cursorIndexOfType8CC);
                }
                // type9_non_youth takes type9_non_youth and type9_youth takes type9_youth; the two must not be
                // swapped.
                if (__cursor.isNull(_cursorIndexOfType9NonYouth)) {
                    _result.type9_non_youth = null;
                } else {
                    _result.type9_non_youth = __cursor.getInt(_cursorIndexOfType9NonYouth);
                }
                if (__cursor.isNull(_cursorIndexOfType9Youth)) {
                    _result.type9_youth = null;
                } else {
                    // This is the last column read; after it the record is complete and control
                    // passes to the empty-result check.
                    _result.type9_youth = __cursor.getInt(_cursorIndexOfType9Youth);
                }
            } else {
                // Assigning null here only routes the empty case into the throw below; it is never
                // returned.
                _result = null;
            }
            // An empty result throws EmptyResultSetException, naming statement.getSql, so callers never receive null.
            if(_result == null) {
                // The message appends the statement's SQL text, tying the failure to the query
                // that ran.
                throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + statement.getSql());
            }
            // Reached only with a filled record, since the null case threw above.
            return _result;
        } finally {
            // Closes the cursor on success, on the empty-result throw and on any read failure
            // alike.
            __cursor.close();
        }
    }
}
