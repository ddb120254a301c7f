/*
 * Runs a prepared Room statement against the database held by FareChargeDao and returns the rows
 * as a list of TitledRecord. call opens the cursor, resolves its six column positions, copies
 * every row and then closes the cursor, in that order. The statement itself stays held until
 * finalize, so call can be repeated.
 */
package app.train.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.model.TitledRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every row into one TitledRecord per row. charge goes to fareKey as a string. The remaining
 * columns go to reservationCharge through tatkalMax in order: reservation_charge, sf_charge, service_tax,
 * tatkal_min, tatkal_max.
 */
public class FareChargeQuery implements Callable<List<TitledRecord>> {
    public final FareChargeDao __db;
    
    public final androidx.room.RoomSQLiteQuery statement;
    
    public FareChargeQuery(FareChargeDao __db, androidx.room.RoomSQLiteQuery statement) {
        this.__db = __db;
        this.statement = statement;
    }
    
    @Override
    public void finalize() {
        // Release is tied to garbage collection, not to call, so each call reuses the same
        // statement.
        statement.release();
    }
    
    @Override
    public List<TitledRecord> call() throws Exception {
        final Cursor __cursor = __db.database.query(statement);
        try {
            // A missing column makes getColumnIndexOrThrow throw before any row is copied, and the
            // finally block still closes the cursor.
            final int _cursorIndexOfCharge = CursorUtil.getColumnIndexOrThrow(__cursor, "charge");
            final int _cursorIndexOfReservationCharge = CursorUtil.getColumnIndexOrThrow(__cursor, "reservation_charge");
            final int _cursorIndexOfSfCharge = CursorUtil.getColumnIndexOrThrow(__cursor, "sf_charge");
            final int _cursorIndexOfServiceTax = CursorUtil.getColumnIndexOrThrow(__cursor, "service_tax");
            final int _cursorIndexOfTatkalMin = CursorUtil.getColumnIndexOrThrow(__cursor, "tatkal_min");
            final int _cursorIndexOfTatkalMax = CursorUtil.getColumnIndexOrThrow(__cursor, "tatkal_max");
            // Sized to the row count; zero rows yield an empty list.
            final List<TitledRecord> _result = new ArrayList<TitledRecord>(__cursor.getCount());
            while(__cursor.moveToNext()) {
                final TitledRecord _item;
                _item = new TitledRecord();
                // Unlike the five integer columns below, charge is copied without an isNull
                // branch.
                _item.fareKey = __cursor.getString(_cursorIndexOfCharge);
                // Each integer column checks isNull first, so a row with service_tax NULL and
                // sf_charge 15 gives serviceTax null and superfastCharge 15, never a number for
                // the NULL.
                if (__cursor.isNull(_cursorIndexOfReservationCharge)) {
                    _item.reservationCharge = null;
                } else {
                    _item.reservationCharge = __cursor.getInt(_cursorIndexOfReservationCharge);
                }
                if (__cursor.isNull(_cursorIndexOfSfCharge)) {
                    _item.superfastCharge = null;
                } else {
                    _item.superfastCharge = __cursor.getInt(_cursorIndexOfSfCharge);
                }
                if (__cursor.isNull(_cursorIndexOfServiceTax)) {
                    _item.serviceTax = null;
                } else {
                    _item.serviceTax = __cursor.getInt(_cursorIndexOfServiceTax);
                }
                if (__cursor.isNull(_cursorIndexOfTatkalMin)) {
                    _item.tatkalMin = null;
                } else {
                    _item.tatkalMin = __cursor.getInt(_cursorIndexOfTatkalMin);
                }
                if (__cursor.isNull(_cursorIndexOfTatkalMax)) {
                    _item.tatkalMax = null;
                } else {
                    _item.tatkalMax = __cursor.getInt(_cursorIndexOfTatkalMax);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs whether call returns or throws.
            __cursor.close();
        }
    }
}
