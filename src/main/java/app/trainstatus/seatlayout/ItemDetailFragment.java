/*
 * Shows the seat layouts for one coach item as tabs: onCreate resolves the item from the
 * arguments' item_id through TrainInfo.itemsByCode and, unless a layout was passed in, looks one
 * up by the item's name, then onCreateView hands that layout and the reversal data to a pager
 * whose pages are the tabs.
 */
package app.trainstatus.seatlayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rail.mumbai.R;

import app.model.route.TrainInfo;
import app.melbetor.stickyheader.SeatLayoutPagerAdapter;

public class ItemDetailFragment extends Fragment {
    public TrainInfo.NamedItem item;
    public TrainInfo reversals;
    public SeatLayout layout;

    /**
     * The system re-creates the fragment through this constructor, and onCreate then looks the
     * layout up from the item.
     */
    public ItemDetailFragment() {
        super();
    }

    public ItemDetailFragment(SeatLayout layout) {
        super();
        this.layout = layout;

    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        Bundle args = getArguments();
        if (args != null) {
            reversals = args.getParcelable("reversals");
            item = TrainInfo.itemsByCode.get(getArguments().getString("item_id"));
            // A layout given to the constructor wins; it is not kept in the arguments, so after
            // re-creation it comes from the catalog instead.
            if (layout == null && item != null) {
                layout = new SeatLayoutCatalog().layoutForCode(item.name);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_detail, container, false);

        // With no item the bare inflated view is returned with no pager adapter set.
        if (item != null) {
            ViewPager pager = rootView.findViewById(R.id.viewPager);
            pager.setAdapter(new SeatLayoutPagerAdapter(getChildFragmentManager(), layout, reversals));
            TabLayout tabs = rootView.findViewById(R.id.tabLayoutid);
            tabs.setupWithViewPager(pager);
        }
        return rootView;
    }
}
