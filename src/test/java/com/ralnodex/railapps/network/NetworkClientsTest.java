/*
 * Builds each of the app's Retrofit services, and its RSS loader, through the app's own client
 * classes, with StandInServer receiving the requests. Each test then blocks on the Rx result. The
 * assertions check the parsed model objects, and they check that server errors reach the caller as
 * exceptions from blockingGet. pointAtStandIn runs before each test, so every client's base URL
 * and the server's recorded state are new in each test.
 */
package com.ralnodex.railapps.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralnodex.railapps.network.dbapi.DbApiClient;
import com.ralnodex.railapps.network.dbapi.DbApiService;
import com.ralnodex.railapps.network.indapi.IndApiApiClient;
import com.ralnodex.railapps.network.indapi.IndApiApiService;
import com.ralnodex.railapps.network.indapi.model.IndApiTrainForLiveStation;
import com.ralnodex.railapps.network.railappsapi.RailAppsApiClient;
import com.ralnodex.railapps.network.railappsapi.RailAppsApiService;
import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainLocation;
import com.ralnodex.railapps.network.railappsapi.model.RailAppsUserLocation;
import com.ralnodex.railapps.network.railappsapi.model.UserLocatonEventCodes;
import com.ralnodex.railapps.network.railappsapi.model.UserOnTrain;
import com.ralnodex.railapps.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.model.route.NewsFeed;
import app.melbetor.stickyheader.NewsItem;
import app.net.rss.RssFeedLoader;
import io.reactivex.Maybe;
import retrofit2.HttpException;

/** Each client against the stand-in server, through the app's own client classes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        // The server's baseUrl is kept because the expected download and news links are built from
        // it.
        server = StandInServer.pointApp(context);
    }

    @Test
    public void dbInfoTellsAnOldDatabaseFromTheCurrentOne() {
        DbApiService service = DbApiClient.getClient(context).create(DbApiService.class);
        // Sending "2" as the second version makes the server report code "3" and a database path
        // under its own base URL. Sending "3" gets "0". The first two calls use different
        // credential strings and still succeed.
        assertEquals("3", service.checkIfDbUpdateAvailble("1", "2", "YOUR_API_PASSWORD", "YOUR_APP_ID").blockingGet().getResponseCode());
        assertEquals(server.baseUrl() + "db/mumbaiDb3.db", service.checkIfDbUpdateAvailble("1", "2", "s", "a").blockingGet().getNewdbpath());
        assertEquals("0", service.checkIfDbUpdateAvailble("1", "3", "s", "a").blockingGet().getResponseCode());
    }

    @Test
    public void trainLocationFollowsAPostedUserLocation() throws Exception {
        RailAppsApiService service = RailAppsApiClient.getClient(context).create(RailAppsApiService.class);
        // Every query uses the same "now", so the two route reads differ only because of the post
        // in between.
        String now = stamp("20261116 08:40");
        RAppsTrainLocation before = service.getMelbeTor("90101", "20261116", now, "key").blockingGet();
        // Before any post there is no current station, and the fifth stop shows no delay.
        assertNull(before.getCurrentStation());
        assertEquals("0m", before.getTrainRoute().get(4).getDelayInArrival());

        // as LocationScheduledJobService sends a geofence entry at Dadar, 12 minutes late
        RailAppsUserLocation loc = new RailAppsUserLocation("token", "19.0186", "72.8431", stamp("20261116 08:30"));
        loc.setTrainDetails("90101", "20261116");
        loc.setEvent(UserLocatonEventCodes.REACHED_STATION, "DDR");
        loc.setUser_on_train(UserOnTrain.YES);
        loc.setConfidence_level(60);
        // blockingGet waits for the server's acknowledgement, so the next read already reflects
        // the posted location.
        service.sendLocation_v2("key", loc).blockingGet();

        RAppsTrainLocation after = service.getMelbeTor("90101", "20261116", now, "key").blockingGet();
        assertEquals("DDR", after.getCurrentStation().getStationCode());
        // The post was stamped 08:30 and the reported delay is 12 minutes, which puts the
        // scheduled arrival at Dadar at 08:18.
        assertEquals("08:30AM", after.getCurrentStation().getActualArrival());
        assertEquals("12m", after.getCurrentStation().getDelayInArrival());
        assertEquals("BVI", after.getTrainRoute().get(7).getStationCode());
        // The later stops are given actual times as well; the eighth and last stop, BVI, reads
        // 09:10AM.
        assertEquals("09:10AM", after.getTrainRoute().get(7).getActualArrival());

        // An unknown train number makes the server refuse the post. Retrofit turns that into an
        // HttpException that carries the status code.
        loc.setTrainDetails("00000", "20261116");
        try {
            service.sendLocation_v2("key", loc).blockingGet();
            fail("a rejected post must reach the error handler");
        } catch (HttpException e) {
            assertEquals(400, e.code());
        }
    }

    @Test
    public void liveStationListsTheTrainsStartingAndEndingThere() {
        IndApiApiService service = IndApiApiClient.getClient(context).create(IndApiApiService.class);
        // "SRC" in the arrival field marks a train that starts at this station, and "DST" in the
        // departure field marks one that ends here. The other field must then hold an HH:mm time.
        List<IndApiTrainForLiveStation> trains = service.getLiveStation("YOUR_INDAPI_KEY", "CCG", "24").blockingGet().getTrains();
        boolean starts = false, ends = false;
        for (IndApiTrainForLiveStation train : trains) {
            // Each flag is set by matching on the train number, so the last matching entry in the
            // list decides its value.
            if (train.getNumber().equals("90101")) starts = train.getExpectedArrival().equals("SRC") && train.getExpectedDeparture().matches("\\d\\d:\\d\\d");
            if (train.getNumber().equals("90102")) ends = train.getExpectedDeparture().equals("DST") && train.getExpectedArrival().matches("\\d\\d:\\d\\d");
        }
        assertTrue(starts && ends);
    }

    @Test
    public void newsFeedItemsAreParsed() {
        // The query string is passed as it is. The single item's link points back into the server.
        List<NewsItem> items = load(server.baseUrl() + "rss/search?q=Flying+Ranee&hl=en-IN&gl=IN&ceid=IN:en").channel.items;
        assertEquals(1, items.size());
        assertEquals("Flying Ranee runs with new coaches from Mumbai Central", items.get(0).title);
        assertEquals(server.baseUrl() + "news/2", items.get(0).link);
        // An unmatched query gives an empty item list rather than null or an error.
        assertTrue(load(server.baseUrl() + "rss/search?q=zzzz").channel.items.isEmpty());
        try {
            // blockingGet rethrows the loader's failure, wrapped as a RuntimeException when it is
            // a checked exception, so any RuntimeException counts as the error path.
            load(server.baseUrl() + "rss/missing");
            fail("a failed fetch must reach the error handler");
        } catch (RuntimeException expected) {
        }
    }

    private static NewsFeed load(String url) {
        // The method reference makes the loader's load method the Maybe's subscribe action, so the
        // fetch runs only when blockingGet subscribes.
        return Maybe.create(new RssFeedLoader(url)::load).blockingGet();
    }

    private static String stamp(String localTime) throws Exception {
        // Parses "yyyyMMdd HH:mm" local text in the default time zone and writes it out with
        // seconds set to 00 and a numeric zone offset, the way the location posts are stamped.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(new SimpleDateFormat("yyyyMMdd HH:mm", Locale.UK).parse(localTime));
    }
}
