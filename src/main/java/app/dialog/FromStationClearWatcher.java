/*
 * TextWatcher tying the TrainLiveStation screen's from-station clear control to edits of the
 * field; only onTextChanged acts.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ralnodex.railapps.view.TrainLiveStation;

/**
 * Shows the from-station clear control while an edit inserts text into a non-empty field, and
 * hides it otherwise. INVISIBLE keeps its layout space. No selection changes.
 */
public class FromStationClearWatcher implements TextWatcher {

    public final TrainLiveStation station;

    public FromStationClearWatcher(TrainLiveStation station) {
        this.station = station;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters just inserted: typing one gives count 1 and shows the
        // control, while deleting one of three gives count 0 and hides it although two remain.
        if (!(count == 0 || s.length() == 0)) {
            station.fromStationClear.setVisibility(View.VISIBLE);
        } else {
            station.fromStationClear.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {


    }
}
