/*
 * FragmentPagerAdapter for the home screen's three tabs, SearchFragment, PnrFragment and
 * SeatAvailFragment, with titles read from string resources through the stored context.
 */
package app.dialog;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.rail.mumbai.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Exposes three fixed pages. getCount, getPageTitle and getItem must agree on positions 0 to 2.
 */
public class HomePagerAdapter  extends FragmentPagerAdapter {
    /**
     * Read only for the tab title strings.
     */
    public Context context;
    public HomePagerAdapter(FragmentManager fm,
                                      Context context,
                                      CompositeDisposable subs) {
        super(fm);
        this.context = context;
    }
    @Override
    public CharSequence getPageTitle(int position)
    {
        switch(position){
            case 0:
                return context.getResources().getString(R.string.first_frag_title);
            case 1:
                return context.getResources().getString(R.string.second_frag_title);
            case 2:
                return context.getResources().getString(R.string.third_frag_title);
        }
        // Positions outside 0 to 2 get a null title.
        return null;
    }
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for a position and
        // keeps those it made, so creating a new fragment here does not replace a live tab.
        switch (position) {
            case 0:
                return new SearchFragment();
            case 1:
                return new PnrFragment();
            case 2:
                return new SeatAvailFragment();
        }
        // Positions outside 0 to 2 fall back to a SearchFragment.
        return new SearchFragment();
    }
    @Override
    public int getCount() {
        // Must match the cases in both switches; adding a tab means a new case in each.
        return 3;
    }
}
