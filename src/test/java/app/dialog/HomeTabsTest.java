package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.rail.mumbai.R;
import com.ralnodex.railapps.view.OfficialRailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.data.repository.TrainRepository;
import app.database.DatabaseHolder;
import app.model.LocalizedText;
import app.model.TrainInfo;

/** The three pages of the main screen's pager, on the sample database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTabsTest.PlatformFilter.class)
public class HomeTabsTest {
    /** Filters on the platform's worker thread (Robolectric's own shadow filters on the main thread, where Room refuses queries). */
    @Implements(Filter.class)
    public static class PlatformFilter {
    }

    private FragmentActivity activity;
    private View root;

    @Before
    public void copySampleDatabaseAsMainActivityDoes() throws Exception {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("trainDb.db");
        db.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("mumbaiDb3.db")) {
            Files.copy(in, db.toPath());
        }
        DatabaseHolder.instance = null;
        TrainRepository.instance = null;
    }

    /** Shows a page in a plain host activity (until the main screen builds). */
    private <T extends Fragment> T show(Class<T> type, int page) throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        T fragment = type.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.requireView();
        return fragment;
    }

    /** Types into a field, waits for its filter to offer code first, and picks it as the drop-down does. */
    private void typeAndPick(AutoCompleteTextView field, String text, String code) throws Exception {
        field.setText(text);
        for (int i = 0; i < 250 && !(field.getAdapter().getCount() > 0 && code.equals(codeOf(field.getAdapter().getItem(0)))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = new ListView(activity);
        list.setAdapter(field.getAdapter());
        assertEquals(code, codeOf(list.getItemAtPosition(0)));
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
    }

    private static String codeOf(Object item) {
        return item instanceof TrainInfo ? ((TrainInfo) item).origin : ((LocalizedText) item).label;
    }

    private Intent click(int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the enquiry page with the intent a tab sent; returns the URL it loads and the scripts run once it has loaded. */
    private static List<String> openEnquiryPage(Intent intent) {
        assertEquals(OfficialRailActivity.class.getName(), intent.getComponent().getClassName());
        OfficialRailActivity page = Robolectric.buildActivity(OfficialRailActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        List<String> loaded = new ArrayList<>(Collections.singletonList(web.getLastLoadedUrl()));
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
    public void typedOrSpokenPnrOfTenCharactersOpensTheFilledEnquiryPageOtherLengthsShowTheError() throws Exception {
        PnrFragment pnr = show(PnrFragment.class, 1);
        pnr.pnrField.setText("123456789");
        assertNull(click(R.id.pnrSubmit));
        assertEquals(activity.getString(R.string.pnr_snackbar_error),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        Intent speech = click(R.id.speakButton);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("0987654321"))));
        assertEquals("0987654321", shadowOf(activity).getNextStartedActivity().getStringExtra("pnrNum"));
        pnr.pnrField.setText("1234567890");
        assertEquals(Arrays.asList("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en",
                "javascript:document.getElementById('inputPnrNo').value=\"1234567890\""), openEnquiryPage(click(R.id.pnrSubmit)));
    }

    @Test
    public void findSeatsNeedsBothStationsThenOpensTheEnquiryPage() throws Exception {
        SeatAvailFragment seats = show(SeatAvailFragment.class, 2);
        assertNull(click(R.id.findSeatsFL));
        assertEquals("Please fill both the fields", ShadowToast.getTextOfLatestToast());
        typeAndPick(seats.fromInput, "CCG", "CCG");
        typeAndPick(seats.toInput, "Dad", "DDR");
        assertEquals(Arrays.asList("http://www.indianrail.gov.in/enquiry/TBIS/TrainBetweenImportantStations.html?locale=en",
                "javascript:document.getElementById('sourceStation').value=\"CHURCHGATE - CCG\";\n",
                "javascript:document.getElementById('destinationStation').value=\"DADAR - DDR\";\n", ""),
                openEnquiryPage(click(R.id.findSeatsFL)));
    }

    @Test
    public void pickedJourneyDateShowsItsWeekdayOrTomorrow() throws Exception {
        SeatAvailFragment seats = show(SeatAvailFragment.class, 2);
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
        root.findViewById(R.id.seat_search_date_row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
