/*
 * Drives NewsSearchActivity under Robolectric the way other screens open it: a query string under
 * "NEWSSEARCH" inside a bundle extra named "bundle". RxJava's io and main-thread schedulers are
 * replaced with trampoline, so the feed request and its delivery run synchronously. Each step then
 * drains the main looper before the tests read newsAdapter.rows or the laid-out RecyclerView. The
 * tests cover ad-row spacing, the pinned cancelled and diverted rows, the clear button, and the
 * one-time confirmation dialog shown before a news link opens in a browser.
 */
package com.ralnodex.railapps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.rail.mumbai.R;
import com.ralnodex.railapps.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.melbetor.stickyheader.NewsAdapter;
import app.melbetor.stickyheader.NewsItem;
import app.model.route.NewsFeed;
import app.rail.common.model.entity.NewsChannel;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** NewsSearchActivity started as the menus start it, with the news feed from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchActivityTest {
    /**
     * Robolectric's application, used both to build intents and to read the default shared
     * preferences the activity writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is set up for app before any activity is built, so the first search in
        // setup() already reaches it.
        server = StandInServer.pointApp(app);
        // Trampoline runs scheduled work at once on the calling thread, so the io fetch and the
        // main-thread callback both finish inside setup() or performClick() and no polling is
        // needed.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Plugin hooks are global and outlive a test; resetting them keeps the trampoline from
        // reaching other test classes.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void listsTheMatchingItemsWithAnAdRowAtTheEnd() {
        NewsSearchActivity activity = open("Indian Railway IRCTC"); // MainActivity's news menu item
        assertEquals("Indian Railway IRCTC", activity.searchField.getText().toString());
        assertEquals(List.of("Western Railway adds Churchgate Borivali fast locals from Monday",
                "IRCTC opens bookings for Surat Mumbai Express sleeper and AC classes",
                "Indian Railway diverted trains list for the weekend block",
                "Indian Railway cancelled trains list updated for the monsoon",
                "IRCTC ticket booking site down for maintenance tonight", "ad"), rows(activity));
        // Measuring and laying out at a fixed 1080x4000 makes the RecyclerView bind its rows, so
        // getChildAt returns real row views.
        RecyclerView list = laidOut(activity);
        LinearLayout ad = list.getChildAt(5).findViewById(R.id.ad);
        assertEquals(AdView.class, ad.getChildAt(0).getClass());
    }

    @Test
    public void anAdRowFollowsEveryTwentyItems() throws Exception {
        // The query does not matter here, because the feed is replaced by hand below so the item
        // count is exact.
        NewsSearchActivity activity = open("zzzz");
        NewsFeed response = new NewsFeed();
        response.channel = new NewsChannel();
        response.channel.items = new ArrayList<>();
        // Forty-one blank items, enough to cross the twenty-item spacing twice.
        for (int i = 0; i < 41; i++) response.channel.items.add(new NewsItem());
        activity.showNewsFeed("rail", response);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < activity.newsAdapter.rows.size(); i++)
            if (activity.newsAdapter.rows.get(i).type == NewsAdapter.ViewType.ADVERTISEMENT) ads.add(i);
        // Trace: items 0-19 fill indices 0-19 and the ad sits at 20; items 20-39 fill 21-40 and
        // the ad sits at 41; item 40 sits at 42 and the closing ad at 43, giving 41 + 3 = 44 rows.
        assertEquals(List.of(20, 41, 43), ads);
        assertEquals(44, activity.newsAdapter.getItemCount());
    }

    @Test
    public void searchesPinTheCancelledOrDivertedListAndClearEmptiesTheField() {
        NewsSearchActivity activity = open("Indian Railway IRCTC");
        // The clear button empties the search field without starting a new search.
        activity.findViewById(R.id.clear_text__button).performClick();
        assertEquals("", activity.searchField.getText().toString());
        // Results start with a pinned cancelled-trains row, then the matching feed items, and
        // still end with the ad.
        search(activity, "cancelled");
        assertEquals(List.of("Cancelled trains list - RunningStatus.in",
                "Mumbai local services cancelled between Bandra and Andheri for night block",
                "Indian Railway cancelled trains list updated for the monsoon", "ad"), rows(activity));
        // The pinned row carries its own link, and searching "diverted" swaps it for the
        // diverted-trains row.
        assertEquals("https://runningstatus.in/cancelledtrains", activity.newsAdapter.rows.get(0).item.link);
        search(activity, "diverted");
        assertEquals("https://runningstatus.in/divertedtrains", activity.newsAdapter.rows.get(0).item.link);
        search(activity, "zzzz");
        // With no matches the list is not empty: the ad row alone remains.
        assertEquals(List.of("ad"), rows(activity));
    }

    @Test
    public void tappingAnItemAsksOnceThenOpensTheLink() {
        // Registers a browser activity that handles http VIEW intents in Robolectric's package
        // manager, so the link intent the activity builds resolves to something.
        IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
        browsable.addCategory(Intent.CATEGORY_DEFAULT);
        browsable.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, browsable);
        NewsSearchActivity activity = open("Flying Ranee IRCTC");
        RecyclerView list = laidOut(activity);

        // The first tap on an item shows an AlertDialog with a skip CheckBox instead of opening
        // the link.
        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the positive-button handler start the VIEW intent and store the
        // preference.
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.newsAdapter.rows.get(0).item.link, opened.getDataString());
        // The ticked box is stored as the string "checked" under skipMessage, and that stored
        // value is what lets later taps go straight to the link.
        assertEquals("checked", PreferenceManager.getDefaultSharedPreferences(app).getString("skipMessage", ""));

        list.getChildAt(1).performClick(); // "don't show again" was ticked: straight to the link
        // No new dialog was shown, so the latest dialog is still the one from the first tap.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(activity.newsAdapter.rows.get(1).item.link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Builds the intent the same way TrainListActivity's news menu item does, runs
     * create/start/resume through setup(), then idles so the first search's results are in the
     * adapter.
     */
    private NewsSearchActivity open(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("NEWSSEARCH", query);
        Intent intent = new Intent(app, NewsSearchActivity.class).putExtra("bundle", bundle);
        NewsSearchActivity activity = Robolectric.buildActivity(NewsSearchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Typing alone does not search; the searchNews button starts the search, and idling lets the
     * posted results land.
     */
    private static void search(NewsSearchActivity activity, String text) {
        activity.searchField.setText(text);
        activity.findViewById(R.id.searchNews).performClick();
        idle();
    }

    /**
     * Flattens adapter rows to their titles, with "ad" for advertisement rows, whose item is never
     * read.
     */
    private static List<String> rows(NewsSearchActivity activity) {
        List<String> rows = new ArrayList<>();
        for (NewsAdapter.Row row : activity.newsAdapter.rows)
            rows.add(row.type == NewsAdapter.ViewType.ADVERTISEMENT ? "ad" : row.item.title);
        return rows;
    }

    private static RecyclerView laidOut(NewsSearchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Runs every task queued on the paused main looper, which Robolectric holds until asked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
