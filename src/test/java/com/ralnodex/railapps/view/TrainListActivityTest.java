/*
 * Runs TrainListActivity against a sample database copied before each test, started with source
 * and destination LocalizedText parcels. Fares come from distance-band records and a static
 * CacheHolder.fareCharge map of charges. Trains and fares arrive asynchronously, so start() polls
 * with TestSupport.await until every listed train has fares. Other tests call buildFareTypes,
 * buildFareType, mapClassFares, calculateFares and sortTrainList directly on a bare instance,
 * following a train from its class string to fare keys to charged fares. The rest cover the class
 * and date dialogs, the no-train dialog, the menu items and the restart signal.
 */
package com.ralnodex.railapps.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rail.mumbai.R;
import com.ralnodex.railapps.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.event.SignalNotifier;
import app.melbetor.stickyheader.TrainListAdapter;
import app.model.LocalizedText;
import app.model.NameTriple;
import app.model.TitledRecord;
import app.model.WideRecord;
import app.model.route.CodeLabel;
import app.model.route.RouteSchedule;
import app.util.CacheHolder;

@RunWith(RobolectricTestRunner.class)
public class TrainListActivityTest {
    /**
     * Shared by all tests; the database path and preferences used below belong to it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The sample database copied as MainActivity copies it, and the shared holders reset. */
    @Before
    public void copyDatabase() throws Exception {
        // The shared holders are reset before the copy so nothing from an earlier test carries
        // over into this one.
        TestSupport.resetDatabase();
        TestSupport.resetFileProvider();
        TestSupport.sampleDb(app, app.getDatabasePath("trainDb.db"), 3, "2026-11-15");
    }

    private static LocalizedText station(String code, String name) {
        // Only label and fallbackText are set, and the tests rely on the screen needing no other
        // field.
        LocalizedText s = new LocalizedText();
        s.label = code;
        s.fallbackText = name;
        return s;
    }

    /** Starts the screen as SearchFragment does and waits until every listed train has its fares. */
    private TrainListActivity start(LocalizedText src, LocalizedText dst, boolean waitForTrains) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Stationsrcobj", src);
        bundle.putParcelable("Stationdestobj", dst);
        Intent intent = new Intent(app, TrainListActivity.class).putExtras(bundle);
        // visible() attaches the window so the options menu and its action views exist; the tests
        // read activity.menu.
        TrainListActivity activity = Robolectric.buildActivity(TrainListActivity.class, intent).setup().visible().get();
        // Skipped when no train is expected, because the list would never fill and the await would
        // not succeed.
        if (waitForTrains) {
            TestSupport.await(() -> !trains(activity).isEmpty() && trains(activity).stream().allMatch(i -> i.train.fares != null));
        }
        return activity;
    }

    private static List<TrainListAdapter.ListItem> trains(TrainListActivity activity) {
        List<TrainListAdapter.ListItem> rows = new ArrayList<>();
        // The adapter mixes train rows with rows that have no train, such as the day bars; only
        // train rows are kept.
        for (TrainListAdapter.ListItem item : activity.adapter.items) {
            if (item.train != null) rows.add(item);
        }
        return rows;
    }

    /** Train number, class and fare as the rows show them, in list order. */
    private static List<String> shown(TrainListActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Laying out at a fixed size binds the rows so their view holders can be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // Other holder types, such as the day bar, are skipped.
            if (holder instanceof TrainListAdapter.TrainViewHolder) {
                TrainListAdapter.TrainViewHolder t = (TrainListAdapter.TrainViewHolder) holder;
                rows.add(t.numberText.getText() + " " + t.departureText.getText() + " " + t.fareClassText.getText() + " " + t.fareText.getText());
            }
        }
        return rows;
    }

    @Test
    public void listsTrainsOfBothSiblingCodesWithRunningDaysAndFares_tapOpensLiveStatus() throws Exception {
        // BCT and MMCT are both "Mumbai Central": one group per code, each sorted by departure.
        TrainListActivity activity = start(station("BCT", "Mumbai Central"), station("BVI", "Borivali"), true);
        // 29 km: band 21-30. 90101 is type1 (GN 15 + sf_charge 0, to a multiple of 5); 12922 is SF,
        // its first class 2S: (15 + 45 + 15) * 100 / 100 = 75.
        assertEquals(Arrays.asList("90101 08:10 GN 15", "90201 09:09 GN 15", "12922 05:55 2S 75"), shown(activity));
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The test uses the second train's sortKey as the adapter position of its day-bar row, and
        // that bar shows Sunday red and Monday green.
        TrainListAdapter.DayBarViewHolder fast = (TrainListAdapter.DayBarViewHolder) rv.findViewHolderForAdapterPosition(trains(activity).get(1).train.sortKey);
        assertEquals(Color.RED, ((ColorDrawable) fast.sunBar.getBackground()).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) fast.monBar.getBackground()).getColor());

        // Clicking the row at the first train's sortKey opens live status for that train.
        rv.findViewHolderForAdapterPosition(trains(activity).get(0).train.sortKey).itemView.performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainLiveStatus.class.getName(), live.getComponent().getClassName());
        assertEquals("90101", live.getStringExtra("trainNo"));
        assertEquals("BCT", live.getStringExtra("srcCode"));
        assertEquals("BVI", live.getStringExtra("dstCode"));
        // start_date is today formatted as yyyyMMdd, matching the UK-locale formatter the
        // assertion builds.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.UK).format(Calendar.getInstance().getTime()), live.getStringExtra("start_date"));
        // The tap also stores the train as JSON under item1 in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("item1", "").contains("\"trainNumber\":\"90101\""));
    }

    @Test
    public void classAndDateDialogsChangeFaresAndHideTrainsNotRunning() throws Exception {
        TrainListActivity activity = start(station("CCG", "Churchgate"), station("BVI", "Borivali"), true);
        // From CCG both trains show GN 20, against 15 from BCT.
        assertEquals(Arrays.asList("90101 08:00 GN 20", "90201 09:00 GN 20"), shown(activity));

        // The class picker is the menu item's action view; clicking it and idling shows the dialog
        // holding RadioGClass.
        activity.menu.findItem(R.id.menuitem_class).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.RadioGClass)).check(R.id.b99);
        shadowOf(Looper.getMainLooper()).idle();
        // 34 km: band 31-40, type1_FC 125 with no charges.
        assertEquals(Arrays.asList("90101 08:00 FC 125", "90201 09:00 FC 125"), shown(activity));
        // onClassSelected takes the displayed class label and sets the adapter's class code, here
        // 2S.
        activity.onClassSelected(app.getString(R.string._2s_second_sitting));
        assertEquals("2S", activity.adapter.selectedClass);

        activity.menu.findItem(R.id.menuitem_date).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.RadioGDate)).check(R.id.b4);
        shadowOf(Looper.getMainLooper()).idle();
        Calendar sunday = Calendar.getInstance();
        // Moves to the next Sunday, one to seven days ahead: on a Wednesday (4) it adds 7 + 1 - 4
        // = 4 days, and on a Sunday it adds 7, never 0.
        sunday.add(Calendar.DATE, 7 + Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH), sunday.get(Calendar.DAY_OF_MONTH));
        // Confirming the picker filters trains by that date's weekday and rebinds the list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 90201 runs Monday to Saturday only; 90101 has no 2S class and shows its first one.
        assertEquals(Arrays.asList("90101 08:00 GN 20"), shown(activity));
        // The date action view shows the chosen date as non-empty text.
        assertTrue(((TextView) activity.menu.findItem(R.id.menuitem_date).getActionView().findViewById(R.id.dateinput)).getText().length() > 0);
    }

    @Test
    public void noTrainDialogOkClosesTheScreen() throws Exception {
        // With the same station at both ends no train is listed, so the test polls for the dialog
        // instead of waiting for fares.
        TrainListActivity activity = start(station("CCG", "Churchgate"), station("CCG", "Churchgate"), false);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_train_available), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button of the no-train dialog finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuItemsStartTheirScreens_signalRestarts() throws Exception {
        TrainListActivity activity = start(station("CCG", "Churchgate"), station("BVI", "Borivali"), true);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.ratting);
        assertEquals("https://play.google.com/store/apps/details?id=com.rail.mumbai", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.news);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), news.getComponent().getClassName());
        // The news query is built from the two station names and sent in the bundle shape
        // NewsSearchActivityTest also uses.
        assertEquals("Trains between stations Churchgate Borivali", news.getBundleExtra("bundle").getString("NEWSSEARCH"));
        shadowOf(activity).clickMenuItem(R.id.language);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Language") != null);
        // Storage permissions are granted first so the share item goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.shareid);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Publishing this value makes the screen finish and start itself again with the same
        // station extras.
        SignalNotifier.instance.publish(67411);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainListActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("CCG", ((LocalizedText) restart.getExtras().getParcelable("Stationsrcobj")).label);
    }

    /**
     * Builds the NameTriple the fare-type step reads: the class codes run together, the train
     * type, and the unreserved flag.
     */
    private static NameTriple triple(String classes, String type, String unreserved) {
        NameTriple t = new NameTriple();
        t.trainClasses = classes;
        t.fareType = type;
        t.unreserved = unreserved;
        return t;
    }

    private static RouteSchedule fareTypes(String classes, String type, String unreserved) {
        // Called on a bare instance with no lifecycle; buildFareTypes returns a Single, which is
        // cast here and awaited synchronously.
        return ((io.reactivex.Single<RouteSchedule>) new TrainListActivity().buildFareTypes(triple(classes, type, unreserved))).blockingGet();
    }

    @Test
    public void fareTypesFollowTrainTypeUnreservedFlagAndSeason() throws Exception {
        RouteSchedule local = fareTypes("FC", "type1", "Y");
        // Row 0 holds fare keys and row 1 the class codes, in the same order: type1 with FC and Y
        // gives GN, then FC.
        assertArrayEquals(new String[][]{{"type1_GN", "type1_FC"}, {"GN", "FC"}}, local.schedule);
        // UNRESERVED Y adds the GN class; C only when the train lists no other class.
        assertArrayEquals(new String[]{"type2_2S", "type2_SL"}, fareTypes("SL", "type2", "Y").schedule[0]);
        assertArrayEquals(new String[]{"type2_SL"}, fareTypes("SL", "type2", "C").schedule[0]);
        assertArrayEquals(new String[]{"type2_2S"}, fareTypes("", "type2", "C").schedule[0]);
        assertArrayEquals(new String[]{"type3_SL"}, fareTypes("SL", "type3", "N").schedule[0]);
        // SF trains use the type3 keys, sorted by class rank, and are marked running.
        RouteSchedule superfast = fareTypes("CC2S", "SF", "C");
        // CC2S is sorted by class rank, so 2S comes before CC.
        assertArrayEquals(new String[][]{{"type3_2S", "type3_CC"}, {"2S", "CC"}}, superfast.schedule);
        assertTrue(superfast.running);
        // 2A and 1A of type3 are Lean from 1 February to 30 March and 1 to 30 August, else Peak.
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH), day = now.get(Calendar.DAY_OF_MONTH);
        // Recomputes the season from today: 31 March or 31 August gives Peak, and any day in
        // February gives Lean; 1A2A is ranked 2A before 1A.
        String season = (month == Calendar.FEBRUARY || (month == Calendar.MARCH || month == Calendar.AUGUST) && day < 31) ? "_Lean" : "_Peak";
        assertArrayEquals(new String[]{"type3_2A" + season, "type3_1A" + season}, fareTypes("1A2A", "SF", "N").schedule[0]);
    }

    @Test
    public void fareKeysMapToTheirColumnsAndAnUnknownKeyLeavesTheOthersInPlace() throws Exception {
        WideRecord band = new WideRecord();
        band.type1_GN = 15;
        band.type3_2S = 45;
        band.type3_FC = 160;
        band.type3_CC = 190;
        band.type3_3E = 310;
        // buildFareType reads the column named by the key, so type3_2S reads 45.
        assertEquals(Integer.valueOf(45), TrainListActivity.buildFareType("type3_2S", band).fare);
        // type7 keys land on type3 columns as the assertions show: Ex reads 310 from type3_3E and
        // EA reads 160 from type3_FC.
        assertEquals(Integer.valueOf(310), TrainListActivity.buildFareType("type7_Ex", band).fare);
        assertEquals(Integer.valueOf(160), TrainListActivity.buildFareType("type7_EA", band).fare);
        // A key with no matching column yields fareKey Unknown instead of throwing.
        assertEquals("Unknown", TrainListActivity.buildFareType("type5_SL", band).fareKey);

        // Replaces the static charge map for every later reader; the columns are key, reservation,
        // superfast and service-tax percent.
        CacheHolder.fareCharge = new HashMap<>();
        for (String[] row : new String[][]{{"type3_2S", "15", "15", "0"}, {"type3_CC", "40", "45", "5"}}) {
            TitledRecord charge = new TitledRecord();
            charge.fareKey = row[0];
            charge.reservationCharge = Integer.valueOf(row[1]);
            charge.superfastCharge = Integer.valueOf(row[2]);
            charge.serviceTax = Integer.valueOf(row[3]);
            CacheHolder.fareCharge.put(row[0], charge);
        }
        TrainListActivity activity = new TrainListActivity();
        // The middle key type9_SL has no column, so its fare is missing while 2S and CC are still
        // computed.
        RouteSchedule schedule = new RouteSchedule(triple("2SSLCC", "SF", "C"), new String[][]{{"type3_2S", "type9_SL", "type3_CC"}, {"2S", "SL", "CC"}});
        schedule.running = true;
        List<CodeLabel> fares = Arrays.asList(TrainListActivity.buildFareType("type3_2S", band),
                TrainListActivity.buildFareType("type9_SL", band), TrainListActivity.buildFareType("type3_CC", band));
        // mapClassFares pairs each fare with its class in the schedule, and calculateFares then
        // reads those pairs.
        activity.mapClassFares(schedule, 29f, new app.model.TrainInfo(), fares);
        // One Float per schedule column, in order, with null where no fare was found.
        Float[] result = activity.calculateFares(schedule);
        // 2S: (15 + 45 + 15) = 75; CC: (40 + 190 + 45) * 105 / 100 = 288.75, up to 290; SF keeps second.
        assertEquals(75f, result[0], 0f);
        assertNull(result[1]);
        assertEquals(290f, result[2], 0f);
        // type3 trains that are not SF leave second out: (40 + 190) * 105 / 100 = 241.5, up to 245.
        schedule.running = false;
        assertEquals(245f, activity.calculateFares(schedule)[2], 0f);
    }

    @Test
    public void aTrainWithNoSortTimeSortsFirst() throws Exception {
        app.model.TrainInfo untimed = new app.model.TrainInfo(), timed = new app.model.TrainInfo();
        timed.sortName = "08:10";
        // A null sortName sorts before any time string.
        List<app.model.TrainInfo> sorted = new TrainListActivity().sortTrainList(new ArrayList<>(Arrays.asList(untimed, timed))).blockingGet();
        assertEquals(Arrays.asList(untimed, timed), sorted);
    }
}
