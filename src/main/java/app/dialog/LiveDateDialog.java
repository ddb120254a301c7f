/*
 * Lets the user pick a relative day for live status (all days, today, tomorrow, or a few days
 * back). Each radio id maps to a DayRange constant and a localized label. selectDay passes that
 * pair to the host activity's DaySelectionListener, and the dialog then dismisses. The cancel
 * button closes it without reporting anything.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.rail.mumbai.R;

import androidx.appcompat.app.AlertDialog;

import app.model.route.DayRange;

import java.util.Objects;

public class LiveDateDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    public final void selectDay(final String dayName, final DayRange day) {
        // Throws NullPointerException when getActivity() is null, and ClassCastException when it does not
        // implement DaySelectionListener.
        Objects.requireNonNull((DaySelectionListener) getActivity()).onDaySelected(dayName, day);
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // This uses the livedate layout, whose radio group shares the RadioGDate id name with the
        // date dialog's layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.livedate, null);
        RadioGroup radioGroup = view.findViewById(R.id.RadioGDate);
        view.findViewById(R.id.cancel).setOnClickListener(this::dismissDialog);
        radioGroup.setOnCheckedChangeListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unlisted id does nothing and keeps the dialog open.
        switch (checkedId) {
            case R.id.all:
                // The all-days choice reuses the all_dates label also shown by the date dialog.
                selectDay(getResources().getString(R.string.all_dates), DayRange.ALL_DAYS);
                dismiss();
                break;
            case R.id.dby:
                selectDay(getResources().getString(R.string.day_before_yesterday), DayRange.DAY_BEFORE_YESTERDAY);
                dismiss();
                break;
            case R.id.threedaysback:
                selectDay(getResources().getString(R.string._3_days_back), DayRange.THREE_DAYS_BACK);
                dismiss();
                break;
            case R.id.today:
                selectDay(getResources().getString(R.string.today), DayRange.TODAY);
                dismiss();
                break;
            case R.id.tmrw:
                selectDay(getResources().getString(R.string.tomorrow), DayRange.TOMORROW);
                dismiss();
                break;
            case R.id.yestday:
                // The yesterday label comes from the yesterday_1 string resource.
                selectDay(getResources().getString(R.string.yesterday_1), DayRange.YESTERDAY);
                dismiss();
                break;
        }
    }

    /**
     * Only defers to the superclass.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void dismissDialog(final View view) {
        // getDialog() is null before the dialog is created or after it is destroyed.
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
