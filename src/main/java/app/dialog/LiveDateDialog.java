package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.rail.mumbai.R;

import d.b.k.k_2;

import app.model.route.DayRange;

import java.util.Objects;

/**
 * Offers fixed day ranges around today. Each choice sends a DayRange constant together with its
 * localized label.
 */
public class LiveDateDialog extends d.m.d.c_2 implements RadioGroup.OnCheckedChangeListener {

    public final void selectDay(final String dayName, final DayRange day) {
        // Throws NullPointerException when h() is null, and ClassCastException when it does not
        // implement DaySelectionListener.
        Objects.requireNonNull((DaySelectionListener) h()).onDaySelected(dayName, day);
    }

    @Override // d.m.d.c_2
    public Dialog B0(Bundle bundle) {
        k_2.a builder = new k_2.a(k0());
        View view = LayoutInflater.from(h()).inflate(R.layout.livedate, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.RadioGDate);
        ((TextView) view.findViewById(R.id.cancel)).setOnClickListener(this::dismissDialog);
        radioGroup.setOnCheckedChangeListener(this);
        AlertController.b params = builder.a;
        params.u = view;
        params.t = 0;
        params.v = false;
        return builder.a();
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Ids with no case do nothing, and the dialog stays open.
        switch (i) {
            case R.id.all:
                selectDay(t().getString(R.string.all_dates), DayRange.ALL_DAYS);
                A0(false, false);
                break;
            case R.id.dby:
                selectDay(t().getString(R.string.day_before_yesterday), DayRange.DAY_BEFORE_YESTERDAY);
                A0(false, false);
                break;
            case R.id.threedaysback:
                selectDay(t().getString(R.string._3_days_back), DayRange.THREE_DAYS_BACK);
                A0(false, false);
                break;
            case R.id.today:
                selectDay(t().getString(R.string.today), DayRange.TODAY);
                A0(false, false);
                break;
            case R.id.tmrw:
                selectDay(t().getString(R.string.tomorrow), DayRange.TOMORROW);
                A0(false, false);
                break;
            case R.id.yestday:
                selectDay(t().getString(R.string.yesterday_1), DayRange.YESTERDAY);
                A0(false, false);
                break;
        }
    }

    @Override // d.m.d.c_2
    public void K(Bundle bundle) {
        super.K(bundle);
    }

    public void dismissDialog(final View view) {
        Dialog mDialog = this.f0;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
