package app.melbetor.stickyheader;

import androidx.fragment.app.Fragment;

import d.m.d.r;
import d.m.d.y;

import app.rail.core.model.route.TrainLocationArgs;
import app.trainstatus.seatlayout.SeatLayout;
import app.trainstatus.seatlayout.SeatLayoutFragment;

/**
 * Each position gets a new SeatLayoutFragment built from the shared tabModel and locationArgs.
 */
public class TrainPagerAdapter extends y {

    public SeatLayout tabModel;
    public TrainLocationArgs locationArgs;

    public TrainPagerAdapter(r fm, SeatLayout model, TrainLocationArgs locationArgs) {
        super(fm);
        this.tabModel = model;
        this.locationArgs = locationArgs;
    }

    @Override
    public int c() {
        return tabModel.layoutCount;
    }

    @Override
    public CharSequence d(int position) {
        // labels is indexed by position without a bounds check.
        return tabModel.labels[position];
    }

    @Override
    public Fragment g(int position) {
        return new SeatLayoutFragment(tabModel, position, locationArgs);
    }

}
