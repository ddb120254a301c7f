/*
 * Opens SeatRackActivity with a parcelled TrainInfo for train 19025 and checks the coach list and
 * the layout tabs shown for a tapped coach. The coach string is split on "-". When the current
 * station is MMCT, beyond the reversal station DDR, every coach after the leading L comes in
 * reverse order. Empty or unknown coaches fall back to GEN rows and the engine page. start() keeps
 * the ActivityController in a field so a test can recreate the activity, and every step idles the
 * looper for 100 ms.
 */
package com.ralnodex.railapps.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rail.mumbai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.route.StationRef;
import app.model.route.TrainInfo;

@RunWith(RobolectricTestRunner.class)
public class SeatRackActivityTest {
    /**
     * Set by each start() call; a test that starts twice keeps only the last controller, which is
     * the one recreate() acts on.
     */
    private ActivityController<SeatRackActivity> controller;

    /** The extras TrainLiveStatus's seat item sends for the sample train 19025 (BVI-ADH-BA-DDR-MMCT, reversal at DDR). */
    private SeatRackActivity start(String coaches, String current) {
        // The reversal station DDR and the coach and current-station strings pass straight through
        // to the activity; the stops list is filled separately below.
        TrainInfo seat = new TrainInfo("19025", "Surat Mumbai Express", "DDR", coaches, current, 2);
        seat.stops = new ArrayList<>();
        // Only DDR gets a distinct name, so the reversal text "DDR - Dadar" shows the code and the
        // stop name joined by " - ".
        for (String code : new String[]{"BVI", "ADH", "BA", "DDR", "MMCT"}) seat.stops.add(new StationRef(code, code.equals("DDR") ? "Dadar" : code));
        Bundle bundle = new Bundle();
        bundle.putParcelable("seatdata", seat);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatRackActivity.class).putExtra("bundle", bundle);
        controller = Robolectric.buildActivity(SeatRackActivity.class, intent).setup();
        SeatRackActivity activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // idleFor advances the looper clock as well as draining it, so tasks posted with delays up
        // to 100 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> coaches(SeatRackActivity activity) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        List<String> names = new ArrayList<>();
        // Reads the adapter's item names rather than views, so rows need not be laid out.
        for (TrainInfo.NamedItem item : ((SeatRackActivity.SeatRackAdapter) list.getAdapter()).items) names.add(item.name);
        return names;
    }

    /**
     * Collects the visible tab titles in order; each coach type decides how many tabs appear.
     */
    private static List<String> tabs(SeatRackActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayoutid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static void tap(SeatRackActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        // findViewHolderForAdapterPosition returns null for an unbound row, which would fail here
        // with a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Thirteen coaches; index 1 is SLR and index 4 is S1, the positions the tap tests use.
     */
    private static final String RAKE = "L-SLR-GN-GN-S1-S2-S3-B1-B2-A1-PC-GN-SLR";

    @Test
    public void listsCoachesAndShowsEachCoachsLayouts() {
        SeatRackActivity activity = start(RAKE, "BVI");
        assertEquals(List.of(RAKE.split("-")), coaches(activity));
        // the engine page is shown first, with the reversal station
        assertEquals(List.of("General Information"), tabs(activity));
        assertEquals("DDR - Dadar", ((TextView) activity.findViewById(R.id.rake_reversals)).getText().toString());

        // Tapping S1 replaces the engine page with two sleeper layout tabs; tapping SLR then gives
        // the single luggage tab.
        tap(activity, 4);
        assertEquals(List.of("Sleeper Type1", "Sleeper Type2"), tabs(activity));
        tap(activity, 1);
        assertEquals(List.of("Seats/Luggage"), tabs(activity));
    }

    @Test
    public void reversesPastAReversalAndDefaultsUnknownCoaches() {
        // At MMCT, L stays first and the other twelve coaches come in reverse order; an empty
        // coach string gives L followed by nine GEN rows.
        assertEquals(List.of("L", "SLR", "GN", "PC", "A1", "B2", "B1", "S3", "S2", "S1", "GN", "GN", "SLR"), coaches(start(RAKE, "MMCT")));
        assertEquals(List.of("L", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN", "GEN"), coaches(start("", "MMCT")));
        // XY9 is not a known coach type, so tapping it falls back to the General Information page.
        SeatRackActivity activity = start("L-XY9", "BVI");
        tap(activity, 1);
        assertEquals(List.of("General Information"), tabs(activity));
    }

    @Test
    public void aRotationRebuildsTheSeatLayoutScreen() {
        tap(start(RAKE, "BVI"), 4);
        // recreate() destroys and rebuilds the activity as a rotation would; the rebuilt screen
        // opens on the engine page again rather than on the S1 tabs.
        controller.recreate();
        idle();
        SeatRackActivity activity = controller.get();
        assertEquals(List.of("General Information"), tabs(activity));
        assertEquals("DDR - Dadar", ((TextView) activity.findViewById(R.id.rake_reversals)).getText().toString());
        tap(activity, 4);
        assertEquals(List.of("Sleeper Type1", "Sleeper Type2"), tabs(activity));
    }

    @Test
    public void layoutPagesGoWithTheCoachTheyShow() {
        SeatRackActivity activity = start(RAKE, "BVI");
        tap(activity, 4);
        tap(activity, 1);
        // After showing S1 and then SLR, only one layout fragment remains, holding one child page,
        // so the earlier coach's pages were removed rather than stacked.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        assertEquals(1, fragments.get(0).getChildFragmentManager().getFragments().size());
    }
}
