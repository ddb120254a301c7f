package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.ralnodex.railapps.location.LocationService;
import com.rail.mumbai.R;

import d.b.k.k_2;
import d.m.d.c_2;

/**
 * Dialog which asks whether the user is on the train and passes the answer
 * to the LocationService
 */
public class OnTrainMenuDialog extends c_2 implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Builds the dialog from a custom layout. Choosing a radio button sends the answer and closes
     * the dialog. Cancel closes it without sending anything.
     */
    @Override
    public Dialog B0(Bundle savedInstanceState)
    {

        k_2.a builder = new k_2.a(k0());

        View v = LayoutInflater.from(h()).inflate(R.layout.melbetor_ontrainmenu, null);
        RadioGroup rg = (RadioGroup) v.findViewById(R.id.RadioOnTrain);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);

        rg.setOnCheckedChangeListener(this);
        AlertController.b params = builder.a;
        params.u = v;
        params.t = 0;
        params.v = false;

        return builder.a();
    }

    public void onCancelClicked(View v)
    {
        Dialog dialog = this.f0;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void K(Bundle savedState)
    {
        super.K(savedState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any other checked id is ignored and the dialog stays open.
        switch (checkedId)
        {
            case R.id.ontrain_no:
                sendOnTrainUpdate(false);
                this.A0(false, false);
                break;
            case R.id.ontrain_yes:
                sendOnTrainUpdate(true);
                this.A0(false, false);
                break;
        }

    }


    /**
     * LocationService must match the action "RAILAPPS.USERONTRAIN_UPDATE" and the boolean extra
     * "on_train" exactly. When h() returns null, the update is dropped.
     */
    public final void sendOnTrainUpdate(boolean isOnTrain)
    {
        Intent startIntent = new Intent(k(), LocationService.class);
        startIntent.setAction("RAILAPPS.USERONTRAIN_UPDATE");
        startIntent.putExtra("on_train", isOnTrain);
        if (h() != null) {
            h().startService(startIntent);
        }

    }

}
