/*
 * Drives MainActivity through Robolectric. show starts it, moves the pager to page 0, 1 or 2 and
 * finds the SearchFragment, PnrFragment or SeatAvailFragment there, storing the controller,
 * activity and fragment root that every other helper uses, so show must run first in each test.
 * typeAndPick fills autocomplete fields from the sample database and imitates a pick, and click
 * presses a view and returns the intent it started. openEnquiryPage plays such an intent into
 * OfficialRailActivity to read the URL and scripts it loads.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rail.mumbai.R;
import com.ralnodex.railapps.TestSupport;
import com.ralnodex.railapps.standin.StandInServer;
import com.ralnodex.railapps.view.MainActivity;
import com.ralnodex.railapps.view.OfficialRailActivity;
import com.ralnodex.railapps.view.TrainListActivity;
import com.ralnodex.railapps.view.TrainLiveStation;
import com.ralnodex.railapps.view.TrainLiveStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.model.LocalizedText;
import app.model.TrainInfo;
import app.model.route.StationPair;
import app.util.TrainRecord;

/** The three pages of the main screen's pager, on the sample database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTabsTest.PlatformFilter.class)
public class HomeTabsTest {
    /** Filters on the platform's worker thread (Robolectric's own shadow filters on the main thread, where Room refuses queries). */
    @Implements(Filter.class)
    public static class PlatformFilter {
    }

    /**
     * Kept so a test can drive the lifecycle, as picksAreKeptOverAStop does with pause and stop.
     */
    private ActivityController<MainActivity> controller;
    private FragmentActivity activity;
    /**
     * The shown fragment's view; click searches it for ids, so it is only valid after show.
     */
    private View root;

    @Before
    public void startMainScreen() throws Exception {
        // Each test starts from a freshly opened database rather than from handles left by the
        // previous test.
        TestSupport.resetDatabase();
        StandInServer.pointApp(RuntimeEnvironment.getApplication());
        // The location permissions are granted before any activity starts, so code that checks
        // them finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Starts the main screen as the launcher does and shows the pager's page. */
    private <T extends Fragment> T show(Class<T> type, int page) {
        // setup takes the activity through create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.vpager)).setCurrentItem(page, false);
        // The page is set without smooth scrolling, so no animation is pending; idling then lets
        // the pager attach the page's fragment before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are matched by class, so the first fragment of the requested type wins; if
        // none is found, the test fails with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                root = fragment.requireView();
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Types into a field, waits for its filter to offer code first, and picks it as the drop-down does. */
    private void typeAndPick(AutoCompleteTextView field, String text, String code) throws Exception {
        // Setting text starts the adapter's filter off the main thread. The wait checks the first
        // item's code, not just a non-empty list, so results of an earlier filter on the same
        // field are not picked by mistake.
        field.setText(text);
        TestSupport.await(() -> field.getAdapter().getCount() > 0 && code.equals(codeOf(field.getAdapter().getItem(0))));
        // The field's own OnItemClickListener is called with a throwaway ListView carrying the
        // same adapter as parent and with position 0, the arguments the drop-down would pass when
        // its first row is tapped.
        ListView list = new ListView(activity);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
    }

    private static String codeOf(Object item) {
        // Train items are compared by origin and station items by label; any other item type would
        // fail the cast to LocalizedText.
        return item instanceof TrainInfo ? ((TrainInfo) item).origin : ((LocalizedText) item).label;
    }

    private Intent click(int id) {
        // Idling after the click runs posted work, so any activity started in response is
        // recorded. getNextStartedActivity then returns it, or null when the click started
        // nothing, which tests check with assertNull.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void stationAutocompleteOffersSampleStationsByCodeAndByNamePrefix() throws Exception {
        // Typing the code DDR and typing the name prefix Bor both reach a station, so the filter
        // searches by code as well as by name.
        SearchFragment search = show(SearchFragment.class, 0);
        typeAndPick(search.sourceView, "DDR", "DDR");
        assertEquals(" DDR  Dadar", search.sourceView.getText().toString());
        typeAndPick(search.destView, "Bor", "BVI");
        assertEquals("BVI", search.destination.label);
    }

    @Test
    public void findTrainsSwapAndLiveStation() throws Exception {
        SearchFragment search = show(SearchFragment.class, 0);
        typeAndPick(search.sourceView, "DDR", "DDR");
        typeAndPick(search.destView, "BVI", "BVI");
        // The swap exchanges the two picks, so the list request below carries BVI as source and
        // DDR as destination.
        root.findViewById(R.id.swapIcon).performClick();
        assertEquals(" BVI  Borivali", search.sourceView.getText().toString());

        Intent list = click(R.id.findTrainsFl);
        assertEquals(TrainListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("BVI", ((LocalizedText) list.getParcelableExtra("Stationsrcobj")).label);
        assertEquals("DDR", ((LocalizedText) list.getParcelableExtra("Stationdestobj")).label);

        // With the destination cleared, the same findTrainsFl button starts TrainLiveStation for
        // the remaining source instead of the train list.
        root.findViewById(R.id.clear_text__button_to).performClick();
        Intent live = click(R.id.findTrainsFl);
        assertEquals(TrainLiveStation.class.getName(), live.getComponent().getClassName());
        assertEquals("BVI", ((LocalizedText) live.getParcelableExtra("liveStnObject")).label);

        // The separate live-station field and its own search button send the station picked there.
        typeAndPick(search.liveStationView, "CCG", "CCG");
        live = click(R.id.live_station_search_btn);
        assertEquals("CCG", ((LocalizedText) live.getParcelableExtra("liveStnObject")).label);
    }

    @Test
    public void pickedTrainOpensItsLiveStatus() throws Exception {
        SearchFragment search = show(SearchFragment.class, 0);
        // No train is picked yet, so the button starts nothing.
        assertNull(click(R.id.spotSearchFl));
        typeAndPick(search.trainView, "Fly", "12922");
        // A second pick in the same field replaces the first, so 90201 and not 12922 is sent.
        typeAndPick(search.trainView, "902", "90201");
        Intent status = click(R.id.spotSearchFl);
        assertEquals(TrainLiveStatus.class.getName(), status.getComponent().getClassName());
        assertEquals("90201", ((TrainInfo) status.getParcelableExtra("Trainobj")).origin);
    }

    @Test
    public void picksAreKeptOverAStop() throws Exception {
        SearchFragment search = show(SearchFragment.class, 0);
        typeAndPick(search.sourceView, "CCG", "CCG");
        typeAndPick(search.destView, "BVI", "BVI");
        typeAndPick(search.trainView, "902", "90201");
        // pause and stop run the hooks a leaving user triggers. show then builds a new
        // MainActivity, so the values checked must come back through whatever the old one saved,
        // not through its fields.
        controller.pause().stop();
        search = show(SearchFragment.class, 0);
        assertEquals(" CCG  Churchgate", search.sourceView.getText().toString());
        assertEquals("BVI", search.destination.label);
        assertEquals("90201", search.train.origin);
    }

    @Test
    public void recentSearchOpensTheTrainsLiveStatus() {
        LocalizedText from = new LocalizedText();
        from.label = "CCG";
        from.fallbackText = "Churchgate";
        LocalizedText to = new LocalizedText();
        to.label = "BVI";
        to.fallbackText = "Borivali";
        String record = new Gson().toJson(new TrainRecord("90101", "Churchgate Borivali Slow", new StationPair(from, to)));
        // The record is written under item1 with commit, which stores it before the screen starts,
        // so the recent list shows it when the screen is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("item1", record).commit();
        show(SearchFragment.class, 0);
        RecyclerView recent = root.findViewById(R.id.train_scroll);
        // RecyclerView has no rows until it is measured and laid out; the 1000 by 1000 layout
        // gives position 0 a view, without which findViewByPosition returns null.
        recent.measure(0, 0);
        recent.layout(0, 0, 1000, 1000);
        View row = recent.getLayoutManager().findViewByPosition(0);
        assertEquals("CCG-BVI", ((TextView) row.findViewById(R.id.fieldStn)).getText().toString());
        row.performClick();
        Intent status = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainLiveStatus.class.getName(), status.getComponent().getClassName());
        // The row's intent carries the train number, the source's fallbackText as sourcestn and
        // the destination's label as dstCode.
        assertEquals("90101", status.getStringExtra("trainNo"));
        assertEquals("Churchgate", status.getStringExtra("sourcestn"));
        assertEquals("BVI", status.getStringExtra("dstCode"));
    }

    /** Starts the enquiry page with the intent a tab sent; returns the URL it loads and the scripts run once it has loaded. */
    private static List<String> openEnquiryPage(Intent intent) {
        assertEquals(OfficialRailActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built with the tab's intent, so it reads the same extras the real start
        // would.
        OfficialRailActivity page = Robolectric.buildActivity(OfficialRailActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        List<String> loaded = new ArrayList<>(Collections.singletonList(web.getLastLoadedUrl()));
        // This WebView records each script passed to evaluateJavascript instead of running it.
        // Handing it to the client's onPageFinished collects, in order after the loaded URL, the
        // scripts the page runs once loaded.
        WebView recorder = new WebView(page) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                loaded.add(script);
            }
        };
        web.getWebViewClient().onPageFinished(recorder, web.getLastLoadedUrl());
        return loaded;
    }

    @Test
    public void typedOrSpokenPnrOfTenCharactersOpensTheFilledEnquiryPageOtherLengthsShowTheError() {
        PnrFragment pnr = show(PnrFragment.class, 1);
        // Nine digits is one short of ten, so submit starts nothing and shows the error in a
        // snackbar.
        pnr.pnrField.setText("123456789");
        assertNull(click(R.id.pnrSubmit));
        assertEquals(activity.getString(R.string.pnr_snackbar_error),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The speak button starts the platform's speech recognizer; feeding back a ten-digit
        // result starts the next activity with it as pnrNum, without pressing submit.
        Intent speech = click(R.id.speakButton);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("0987654321"))));
        assertEquals("0987654321", shadowOf(activity).getNextStartedActivity().getStringExtra("pnrNum"));
        // Ten typed digits open the enquiry page, whose single script copies the number into the
        // inputPnrNo field.
        pnr.pnrField.setText("1234567890");
        assertEquals(Arrays.asList("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en",
                "javascript:document.getElementById('inputPnrNo').value=\"1234567890\""), openEnquiryPage(click(R.id.pnrSubmit)));
    }

    @Test
    public void findSeatsNeedsBothStationsThenOpensTheEnquiryPage() throws Exception {
        SeatAvailFragment seats = show(SeatAvailFragment.class, 2);
        // With neither station picked, the click starts nothing and a toast asks for both.
        assertNull(click(R.id.findSeatsFL));
        assertEquals("Please fill both the fields", ShadowToast.getTextOfLatestToast());
        // In the scripts the station names appear upper case and followed by their code, as in
        // CHURCHGATE - CCG, and the list ends with an empty script.
        typeAndPick(seats.fromInput, "CCG", "CCG");
        typeAndPick(seats.toInput, "Dad", "DDR");
        assertEquals(Arrays.asList("http://www.indianrail.gov.in/enquiry/TBIS/TrainBetweenImportantStations.html?locale=en",
                "javascript:document.getElementById('sourceStation').value=\"CHURCHGATE - CCG\";\n",
                "javascript:document.getElementById('destinationStation').value=\"DADAR - DDR\";\n", ""),
                openEnquiryPage(click(R.id.findSeatsFL)));
    }

    @Test
    public void pickedJourneyDateShowsItsWeekdayOrTomorrow() {
        SeatAvailFragment seats = show(SeatAvailFragment.class, 2);
        // Today plus 9 days is past tomorrow, so the day row shows the full weekday name (pattern
        // EEEE) and the date row shows the day of the month. Moving back 8 days lands on today
        // plus 1, which is shown as Tomorrow.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 9);
        pickDate(date);
        assertEquals(new SimpleDateFormat("EEEE").format(date.getTime()), ((TextView) root.findViewById(R.id.journeyDayText)).getText());
        assertEquals(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), ((TextView) root.findViewById(R.id.journeyDateText)).getText());
        date.add(Calendar.DATE, -8);
        pickDate(date);
        assertEquals("Tomorrow", seats.weekday);
    }

    private void pickDate(Calendar date) {
        // Clicking the row opens a DatePickerDialog. The Calendar month is 0-based, the same as
        // updateDate takes, so it is passed unchanged.
        root.findViewById(R.id.seat_search_date_row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date; idling runs anything the pick posts to the main
        // thread before the caller reads the texts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
