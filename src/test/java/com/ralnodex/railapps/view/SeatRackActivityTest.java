package com.ralnodex.railapps.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rail.mumbai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.route.StationRef;
import app.model.route.TrainInfo;

@RunWith(RobolectricTestRunner.class)
public class SeatRackActivityTest {

    /** The extras TrainLiveStatus's seat item sends: (number, name, reversals, coaches, current station, type) + stops. */
    private SeatRackActivity start(String reversals, String coaches, String current) {
        TrainInfo seat = new TrainInfo("11019", "Konark Express", reversals, coaches, current, 1);
        seat.stops = new ArrayList<>();
        seat.stops.add(new StationRef("CSMT", "Mumbai CSMT"));
        seat.stops.add(new StationRef("PUNE", "Pune Jn"));
        seat.stops.add(new StationRef("SUR", "Solapur"));
        Bundle bundle = new Bundle();
        bundle.putParcelable("seatdata", seat);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatRackActivity.class).putExtra("bundle", bundle);
        SeatRackActivity activity = Robolectric.buildActivity(SeatRackActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> coaches(SeatRackActivity activity) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        List<String> names = new ArrayList<>();
        for (TrainInfo.NamedItem item : ((SeatRackActivity.SeatRackAdapter) list.getAdapter()).items) names.add(item.name);
        return names;
    }

    private static List<String> tabs(SeatRackActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayoutid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static void tap(SeatRackActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void listsCoachesAndShowsEachCoachsLayouts() {
        SeatRackActivity activity = start("PUNE", "L-S1-B2-XY", "CSMT");
        assertEquals(List.of("L", "S1", "B2", "XY"), coaches(activity));
        // the engine page is shown first, with the reversal station
        assertEquals(List.of("General Information"), tabs(activity));
        assertEquals("PUNE - Pune Jn", ((TextView) activity.findViewById(R.id.rake_reversals)).getText().toString());

        tap(activity, 1);
        assertEquals(List.of("Sleeper Type1", "Sleeper Type2"), tabs(activity));
        tap(activity, 3);
        assertEquals(List.of("General Information"), tabs(activity));
    }

    @Test
    public void reversesTheRakePastAnOddNumberOfReversals() {
        assertEquals(List.of("L", "XY", "B2", "S1"), coaches(start("PUNE", "L-S1-B2-XY", "SUR")));
        assertEquals(List.of("L", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN"),
                coaches(start("", "", "SUR")));
    }
}
