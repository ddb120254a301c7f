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

import java.util.Objects;

/**
 * Each recognised radio choice sends its localized class label to the listener and then calls
 * A0(false, false).
 */
public class ClassSelectDialog extends d.m.d.c_2 implements RadioGroup.OnCheckedChangeListener {
    public final void selectClass(String parameter1) {
        // Throws NullPointerException when h() is null, and ClassCastException when it does not
        // implement ClassSelectionListener.
        Objects.requireNonNull((ClassSelectionListener) h()).onClassSelected(parameter1);
    }

    @Override // d.m.d.c_2
    public Dialog B0(Bundle bundle) {
        k_2.a builder = new k_2.a(k0());
        View view = LayoutInflater.from(h()).inflate(R.layout.dialogclass, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.RadioGClass);
        ((TextView) view.findViewById(R.id.cancel)).setOnClickListener(this::dismissDialog);
        radioGroup.setOnCheckedChangeListener(this);
        AlertController.b params = builder.a;
        params.u = view;
        params.t = 0;
        params.v = false;
        return builder.a();
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup group, int id) {
        // Ids with no case do nothing, and the dialog stays open.
        switch (id) {
            case R.id.b11:
                // The listener receives translated text, so any comparison on this value depends
                // on the current locale.
                selectClass(t().getString(R.string.all_class));
                A0(false, false);
                break;
            case R.id.b22:
                selectClass(t().getString(R.string.gn_unreserved));
                A0(false, false);
                break;
            case R.id.b33:
                selectClass(t().getString(R.string._3a_ac_3_tier));
                A0(false, false);
                break;
            case R.id.b44:
                selectClass(t().getString(R.string._2a_ac_2_tier));
                A0(false, false);
                break;
            case R.id.b55:
                selectClass(t().getString(R.string._1a_first_class_ac));
                A0(false, false);
                break;
            case R.id.b66:
                selectClass(t().getString(R.string.cc_ac_chair_car));
                A0(false, false);
                break;
            case R.id.b77:
                selectClass(t().getString(R.string.ec_executive_chair_car));
                A0(false, false);
                break;
            case R.id.b88:
                selectClass(t().getString(R.string._2s_second_sitting));
                A0(false, false);
                break;
            case R.id.b99:
                selectClass(t().getString(R.string.fc_first_class));
                A0(false, false);
                break;
            case R.id.b1111:
                selectClass(t().getString(R.string.sl_sleeper));
                A0(false, false);
                break;
        }
    }

    @Override // d.m.d.c_2
    public void K(Bundle bundle) {
        super.K(bundle);
    }

    /**
     * f0 can be null, so dismiss is called only when it is set.
     */
    public void dismissDialog(final View view) {
        Dialog mDialog = this.f0;
        if (mDialog != null) {
            mDialog.dismiss();
        }

    }
}
