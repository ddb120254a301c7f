/*
 * Shows a radio list of train classes and hands the chosen class label to the host activity.
 * onCreateDialog inflates the layout and wires the cancel button to dismissDialog and the radio
 * group to onCheckedChanged. onCheckedChanged turns the checked id into a localized label and
 * passes it through selectClass to the activity's ClassSelectionListener. The dialog keeps no
 * state of its own, so the host activity must implement that interface before any choice is made.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;


import com.rail.mumbai.R;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

/**
 * Each recognised radio choice sends its localized class label to the listener and then calls
 * dismiss().
 */
public class ClassSelectDialog extends androidx.fragment.app.DialogFragment implements RadioGroup.OnCheckedChangeListener {
    public final void selectClass(String trainClass) {
        // Throws NullPointerException when getActivity() is null, and ClassCastException when it does not
        // implement ClassSelectionListener.
        Objects.requireNonNull((ClassSelectionListener) getActivity()).onClassSelected(trainClass);
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // requireActivity() throws IllegalStateException if the fragment is not attached, so the
        // dialog can only be built while hosted.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // once setView is called.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogclass, null);
        RadioGroup radioGroup = view.findViewById(R.id.RadioGClass);
        view.findViewById(R.id.cancel).setOnClickListener(this::dismissDialog);
        radioGroup.setOnCheckedChangeListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup group, int id) {
        // Ids not listed here fall through with no action, so the dialog stays open.
        switch (id) {
            case R.id.b11:
                // Labels come from string resources, so the text the listener receives follows the
                // app's current locale rather than a fixed code.
                selectClass(getResources().getString(R.string.all_class));
                // dismiss() runs after selectClass, so the listener has already been notified when
                // the dialog closes.
                dismiss();
                break;
            case R.id.b22:
                selectClass(getResources().getString(R.string.gn_unreserved));
                dismiss();
                break;
            case R.id.b33:
                selectClass(getResources().getString(R.string._3a_ac_3_tier));
                dismiss();
                break;
            case R.id.b44:
                selectClass(getResources().getString(R.string._2a_ac_2_tier));
                dismiss();
                break;
            case R.id.b55:
                selectClass(getResources().getString(R.string._1a_first_class_ac));
                dismiss();
                break;
            case R.id.b66:
                selectClass(getResources().getString(R.string.cc_ac_chair_car));
                dismiss();
                break;
            case R.id.b77:
                selectClass(getResources().getString(R.string.ec_executive_chair_car));
                dismiss();
                break;
            case R.id.b88:
                selectClass(getResources().getString(R.string._2s_second_sitting));
                dismiss();
                break;
            case R.id.b99:
                selectClass(getResources().getString(R.string.fc_first_class));
                dismiss();
                break;
            case R.id.b1111:
                selectClass(getResources().getString(R.string.sl_sleeper));
                dismiss();
                break;
        }
    }

    /**
     * Only defers to the superclass; no fragment arguments or saved state are read.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * getDialog can be null, so dismiss is called only when it is set.
     */
    public void dismissDialog(final View view) {
        // getDialog() is null before onCreateDialog has run or after the dialog is torn down.
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            mDialog.dismiss();
        }

    }
}
