/*
 * Asks in a dialog whether the user is on a train and sends the answer to LocationService as a
 * start-service intent. Picking either radio button sends the update and closes the dialog at
 * once, while Cancel closes it without sending anything.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.ralnodex.railapps.location.LocationService;
import com.rail.mumbai.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog which asks whether the user is on the train and passes the answer
 * to the LocationService
 */
public class OnTrainMenuDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // The view is inflated with no parent because the builder attaches it through setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.melbetor_ontrainmenu, null);
        RadioGroup radioGroup = v.findViewById(R.id.RadioOnTrain);
        TextView cancelButton = v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);

        // The change listener fires on the first pick, so one tap both answers and closes the
        // dialog.
        radioGroup.setOnCheckedChangeListener(this);
        builder.setView(v);

        return builder.create();
    }

    public void onCancelClicked(View v)
    {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any other checked id, such as the -1 that a cleared RadioGroup reports, matches no case
        // and does nothing.
        switch (checkedId)
        {
            case R.id.ontrain_no:
                sendOnTrainUpdate(false);
                this.dismiss();
                break;
            case R.id.ontrain_yes:
                sendOnTrainUpdate(true);
                this.dismiss();
                break;
        }

    }


    /**
     * LocationService must match the action "RAILAPPS.USERONTRAIN_UPDATE" and the boolean extra
     * "on_train" exactly. When getActivity() returns null, the update is dropped.
     */
    public final void sendOnTrainUpdate(boolean isOnTrain)
    {
        Intent startIntent = new Intent(getContext(), LocationService.class);
        startIntent.setAction("RAILAPPS.USERONTRAIN_UPDATE");
        startIntent.putExtra("on_train", isOnTrain);
        if (getActivity() != null) {
            getActivity().startService(startIntent);
        }

    }

}
