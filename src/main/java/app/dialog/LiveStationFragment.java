/*
 * Shows the trains at a live station in a swipe-to-refresh list, where the user can filter them
 * and choose how passing trains are counted. The All, Local and Non-local tabs restyle themselves,
 * apply a filter to whichever timetable matches passingByType, and hand that timetable to the
 * adapter. The two checkboxes send the new PassingByType to the hosting activity, which must be a
 * TrainLiveStation, and store it through savePassingByType. This class reads the two timetables
 * and passingByType but never assigns them. Views exist only after onViewCreated, so the tab
 * handlers and checkbox listeners rely on it having run.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnodex.railapps.view.TrainLiveStation;
import com.ralnodex.railapps.view.TrainLiveStation.PassingByType;
import com.rail.mumbai.R;

import androidx.preference.PreferenceManager;

import app.model.route.LiveTimetable;
import app.model.route.TrainTimetable;
import app.melbetor.stickyheader.TrainStationAdapter;

public class LiveStationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView stationRecyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TrainStationAdapter stationAdapter;
    public TextView allTab,localTab,nonLocalTab;

    public LiveTimetable passingByTimetable;
    public CheckBox passingByCheckBox;
    public CheckBox allDaysCheckBox;
    /**
     * Both listeners are kept as fields so that each one can detach and then reattach the other by
     * the same instance when it changes the other checkbox in code.
     */
    public PassingByCheckListener passingByListener;
    public AllDaysCheckListener allDaysListener;
    public TextView expectedButton;
    public TrainTimetable noPassingByTimetable;
    /**
     * This decides which timetable the tabs filter. It is never assigned in this class, and while
     * it is null it does not equal NO_PASSING_BY, so every tab click takes the passingByTimetable
     * branch.
     */
    public PassingByType passingByType;

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // These are created once per fragment instance, before any view exists, so onViewCreated
        // and the listeners themselves can attach them.
        allDaysListener = new AllDaysCheckListener();
        passingByListener = new PassingByCheckListener();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.live_station_results_fragment,
                container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedState)
    {
        allTab = view.findViewById(R.id.live_filter_all);
        localTab = view.findViewById(R.id.live_filter_local);
        nonLocalTab = view.findViewById(R.id.live_filter_non_local);
        stationRecyclerView = view.findViewById(R.id.live_station_rl);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        passingByCheckBox = view.findViewById(R.id.checkbox_passingby);
        allDaysCheckBox = view.findViewById(R.id.checkbox_alldays);
        expectedButton = view.findViewById(R.id.btn_expected);
        swipeRefreshLayout.setOnRefreshListener(this);

        localTab.setOnClickListener(this::onLocalTabClicked);
        nonLocalTab.setOnClickListener(this::onNonLocalTabClicked);
        allTab.setOnClickListener(this::onAllTabClicked);

        // In this class the adapter receives rows only through setData in the tab handlers, so it
        // starts out empty here.
        stationAdapter = new TrainStationAdapter(getContext());

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        stationRecyclerView.setLayoutManager(llm);
        stationRecyclerView.setAdapter(stationAdapter);
        passingByCheckBox.setOnCheckedChangeListener(passingByListener);
        allDaysCheckBox.setOnCheckedChangeListener(allDaysListener);

    }

    @Override
    public void onRefresh()
    {
        // Rebuilds the list for the current time; in NO_PASSING_BY that asks the live server again,
        // and its answer or error stops the spinner. Without a request in flight it stops here.
        TrainLiveStation station = (TrainLiveStation) requireActivity();
        station.rebuildDisplayData();
        swipeRefreshLayout.setRefreshing(station.loading);
    }




    /**
     * Gives the clicked view the selected tint and sets the Local and Non-local tabs back to the
     * unselected tint and text colour. The white text is set on allTab directly, so the view
     * passed in is expected to be allTab.
     */
    public final void highlightAllTab(View view)
    {
        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other views that load the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.left_rounded_selected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.livestn_selectedtab_color), PorterDuff.Mode.SRC_IN);
        view.setBackground(drawable);
        allTab.setTextColor(getResources().getColor(R.color.white));
        localTab.setTextColor(getResources().getColor(R.color.live_stn_Text_color));
        nonLocalTab.setTextColor(getResources().getColor(R.color.live_stn_Text_color));
        drawable = getResources().getDrawable(R.drawable.box_unselected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.live_filter_unselected_color), PorterDuff.Mode.SRC_IN);
        localTab.setBackground(drawable);
        drawable = getResources().getDrawable(R.drawable.right_rounded_unselected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.live_filter_unselected_color), PorterDuff.Mode.SRC_IN);
        nonLocalTab.setBackground(drawable);

    }

    /**
     * Uses the same pattern as highlightAllTab with Local selected. All keeps its left-rounded
     * shape but gets the unselected tint.
     */
    public void onLocalTabClicked(View view)
    {

        Drawable drawable = getResources().getDrawable(R.drawable.box_unselected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.livestn_selectedtab_color), PorterDuff.Mode.SRC_IN);
        view.setBackground(drawable);
        localTab.setTextColor(getResources().getColor(R.color.white));
        drawable = getResources().getDrawable(R.drawable.left_rounded_selected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.live_filter_unselected_color), PorterDuff.Mode.SRC_IN);
        allTab.setBackground(drawable);
        allTab.setTextColor(getResources().getColor(R.color.live_stn_Text_color));
        nonLocalTab.setTextColor(getResources().getColor(R.color.live_stn_Text_color));
        drawable = getResources().getDrawable(R.drawable.right_rounded_unselected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.live_filter_unselected_color), PorterDuff.Mode.SRC_IN);
        nonLocalTab.setBackground(drawable);
        // NO_PASSING_BY uses noPassingByTimetable, and every other type uses passingByTimetable. When
        // that timetable is null, only the tab styling changes and the list keeps its old rows.
        if(passingByType == PassingByType.NO_PASSING_BY)
        {
            if(noPassingByTimetable != null)
            {
                // The filter is called for its effect on the timetable itself. That same object
                // then goes to the adapter, so it keeps this filter until another tab applies a
                // different one.
                noPassingByTimetable.filterLocalOnly();
                // The adapter takes one timetable at a time. The slot not in use is passed as
                // null, with the first slot for NO_PASSING_BY and the second for the passing-by
                // types.
                stationAdapter.setData(passingByType, noPassingByTimetable, null);
                // The whole list is redrawn because a filter change can add or remove any number
                // of rows.
                stationAdapter.notifyDataSetChanged();
            }

        }
        else
        {
            if(passingByTimetable != null)
            {
                passingByTimetable.filterLocalOnly();
                stationAdapter.setData(passingByType, null, passingByTimetable);
                stationAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Mirrors onLocalTabClicked with the right-rounded Non-local tab selected. It keeps only the
     * trains that filterExpressOnly leaves.
     */
    public void onNonLocalTabClicked(View view)
    {

        Drawable drawable = getResources().getDrawable(R.drawable.right_rounded_unselected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.livestn_selectedtab_color), PorterDuff.Mode.SRC_IN);
        view.setBackground(drawable);
        nonLocalTab.setTextColor(getResources().getColor(R.color.white));
        drawable = getResources().getDrawable(R.drawable.left_rounded_selected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.live_filter_unselected_color), PorterDuff.Mode.SRC_IN);
        allTab.setBackground(drawable);
        allTab.setTextColor(getResources().getColor(R.color.live_stn_Text_color));
        localTab.setTextColor(getResources().getColor(R.color.live_stn_Text_color));
        drawable = getResources().getDrawable(R.drawable.box_unselected);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.live_filter_unselected_color), PorterDuff.Mode.SRC_IN);
        localTab.setBackground(drawable);
        if(passingByType == PassingByType.NO_PASSING_BY)
        {
            if(noPassingByTimetable != null)
            {
                noPassingByTimetable.filterExpressOnly();
                stationAdapter.setData(passingByType, noPassingByTimetable, null);
                stationAdapter.notifyDataSetChanged();
            }

        }
        else
        {
            if(passingByTimetable != null)
            {
                passingByTimetable.filterExpressOnly();
                stationAdapter.setData(passingByType, null, passingByTimetable);
                stationAdapter.notifyDataSetChanged();
            }
        }

    }



    /**
     * Styles through highlightAllTab, then removes any earlier Local or Non-local filter with
     * filterAllTrains, choosing the timetable the same way onLocalTabClicked does.
     */
    public void onAllTabClicked(View view)
    {

        highlightAllTab(view);
        if(passingByType == PassingByType.NO_PASSING_BY)
        {
            if(noPassingByTimetable != null)
            {
                noPassingByTimetable.filterAllTrains();
                stationAdapter.setData(passingByType, noPassingByTimetable, null);
                stationAdapter.notifyDataSetChanged();
            }

        }
        else
        {
            if(passingByTimetable != null)
            {
                passingByTimetable.filterAllTrains();
                stationAdapter.setData(passingByType, null, passingByTimetable);
                stationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the type's code under "passingbytype". apply() writes in the background, so a reader
     * must use the same key and the preferences from PreferenceManager.getDefaultSharedPreferences.
     */
    public static void savePassingByType(LiveStationFragment fragment, PassingByType type)
    {
        Context c = fragment.requireContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor  edit = sp.edit();
        // The stored int is the type's code field, so reading it back means matching that code
        // among the PassingByType values.
        edit.putInt("passingbytype", type.code);
        edit.apply();
    }


    /**
     * Checking the box selects PASSING_BY_TODAY. Unchecking selects NO_PASSING_BY and also
     * unchecks All days, because All days is only ever checked together with this box.
     */
    public class PassingByCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            final PassingByType today = PassingByType.PASSING_BY_TODAY;
            final PassingByType none = PassingByType.NO_PASSING_BY;

            if(isChecked)
            {
                ((TrainLiveStation)requireActivity()).setPassingByType(today);
                savePassingByType(LiveStationFragment.this, today);
                // The button reads halt in both passing-by modes and expected only in
                // NO_PASSING_BY.
                expectedButton.setText(R.string.halt);

            }
            else
            {
                // The listener is removed while All days is unchecked. Otherwise
                // AllDaysCheckListener would fire, push PASSING_BY_TODAY to the activity and save
                // it, just before the lines below switch to NO_PASSING_BY.
                allDaysCheckBox.setOnCheckedChangeListener(null);
                allDaysCheckBox.setChecked(false);
                allDaysCheckBox.setOnCheckedChangeListener(allDaysListener);


                ((TrainLiveStation)requireActivity()).setPassingByType(none);
                expectedButton.setText(getResources().getString(R.string.expected));
                savePassingByType(LiveStationFragment.this, none);

            }



        }
    }

    /**
     * Checking selects PASSING_BY_ALL_DAYS and ticks Passing by as well. Unchecking falls back to
     * PASSING_BY_TODAY and leaves Passing by checked.
     */
    public class AllDaysCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            final PassingByType today = PassingByType.PASSING_BY_TODAY;
            final PassingByType all = PassingByType.PASSING_BY_ALL_DAYS;

            if(isChecked)
            {
                // Passing by is ticked without its listener. Otherwise, with Passing by unchecked,
                // checking All days would first set and save PASSING_BY_TODAY and only then
                // PASSING_BY_ALL_DAYS.
                passingByCheckBox.setOnCheckedChangeListener(null);
                passingByCheckBox.setChecked(true);
                passingByCheckBox.setOnCheckedChangeListener(passingByListener);

                ((TrainLiveStation)requireActivity()).setPassingByType(all);
                savePassingByType(LiveStationFragment.this, all);
                expectedButton.setText(R.string.halt);

            }
            else
            {
                ((TrainLiveStation)requireActivity()).setPassingByType(today);
                expectedButton.setText(R.string.halt);
                savePassingByType(LiveStationFragment.this, today);
            }



        }
    }
}
