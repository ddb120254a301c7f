/*
 * FragmentStatePagerAdapter whose page count and titles both come from the SeatLayout, so labels
 * needs at least layoutCount entries.
 */
package app.melbetor.stickyheader;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.route.TrainInfo;
import app.trainstatus.seatlayout.SeatLayout;
import app.trainstatus.seatlayout.SeatLayoutFragment;

/**
 * Each position gets a new SeatLayoutFragment built from the shared tabModel and locationArgs.
 */
public class SeatLayoutPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each fragment receives this reference when built, so replacing the field later does not
     * reach pages already made.
     */
    public SeatLayout tabModel;
    public TrainInfo locationArgs;

    public SeatLayoutPagerAdapter(FragmentManager fm, SeatLayout model, TrainInfo locationArgs) {
        super(fm);
        this.tabModel = model;
        this.locationArgs = locationArgs;
    }

    @Override
    public int getCount() {
        return tabModel.layoutCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // labels is indexed by position without a bounds check.
        return tabModel.labels[position];
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter may destroy off-screen pages and call getItem again, so each
        // call builds a fresh fragment.
        return new SeatLayoutFragment(tabModel, position, locationArgs);
    }

}
