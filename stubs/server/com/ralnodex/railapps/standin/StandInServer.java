package com.ralnodex.railapps.standin;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ralnodex.railapps.network.dbapi.DbApiClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's HTTP servers, for runs and tests on this machine: the db-info service
 * (getDatabaseInfo.ws) with the database download, the live-location server (GET trainlocation,
 * POST userlocation2), the IndApi live-station service (v2/LiveStation) and the news RSS search
 * (rss/search). It works its answers out from the database file it serves (by default the app's own
 * src/main/assets/mumbaiDb3.db), from the user locations posted to it and from a short list of
 * headlines. Any API key is accepted.
 * <p>
 * Start on a port: {@code mvn -o -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.ralnodex.railapps.standin.StandInServer -Dexec.arguments=8080[,database file]}.
 * Tests call {@link #pointApp(Context)}.
 */
public class StandInServer {
    static final String[] HEADLINES = {
            "Western Railway adds Churchgate Borivali fast locals from Monday",
            "Mumbai local services cancelled between Bandra and Andheri for night block",
            "Flying Ranee runs with new coaches from Mumbai Central",
            "IRCTC opens bookings for Surat Mumbai Express sleeper and AC classes",
            "Indian Railway diverted trains list for the weekend block",
            "Dadar station foot overbridge closed for repairs",
            "Marine Lines and Grant Road platforms extended for 15-car trains",
            "Borivali slow locals delayed after signal failure",
            "Indian Railway cancelled trains list updated for the monsoon",
            "IRCTC ticket booking site down for maintenance tonight",
    };
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static StandInServer shared;

    public final File database;
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<String, Object> dbInformation;
    private final List<Map<String, Object>> trains;
    private final Map<Object, List<Map<String, Object>>> routes = new HashMap<>();
    private final Map<String, Map<String, Object>> stations = new HashMap<>();
    private final List<Map<String, String>> posted = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(int port, File database) throws IOException {
        this.database = database;
        dbInformation = table("db_information").get(0);
        trains = table("train_table");
        Map<Object, Map<String, Object>> byId = new HashMap<>();
        for (Map<String, Object> station : table("station_table")) {
            byId.put(station.get("_id"), station);
            stations.put((String) station.get("stationCode"), station);
        }
        for (Map<String, Object> row : table("route_table")) {
            Map<String, Object> stop = new HashMap<>(byId.get(row.get("stationId")));
            stop.putAll(row);
            routes.computeIfAbsent(row.get("trainId"), k -> new ArrayList<>()).add(stop);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The rows of a table of the served database, each a column name to value map (integers as Long). */
    private List<Map<String, Object>> table(String name) throws IOException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database.getPath());
             ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM " + name)) {
            List<Map<String, Object>> result = new ArrayList<>();
            while (rows.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                    Object value = rows.getObject(i);
                    row.put(rows.getMetaData().getColumnName(i), value instanceof Integer ? Long.valueOf((Integer) value) : value);
                }
                result.add(row);
            }
            return result;
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "src/main/assets/mumbaiDb3.db"));
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    /**
     * Starts this JVM's stand-in on a free port (first call only), forgets the locations posted so
     * far, points the app's server settings at it and drops DbApiClient's cached Retrofit.
     */
    public static synchronized StandInServer pointApp(Context context) throws IOException {
        if (shared == null) shared = new StandInServer(0, new File("src/main/assets/mumbaiDb3.db"));
        shared.posted.clear();
        DbApiClient.retrofit = null;
        String url = shared.baseUrl();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dbapi_url", url)
                .putString("railappsapi_url", url).putString("indapi_url", url).putString("news_feed_url", url).commit();
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The user locations posted since the last pointApp, in order, each as its JSON fields. */
    public List<Map<String, String>> postedLocations() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.substring(1).split("/");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
            query.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"), pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], "UTF-8") : "");
        Object answer;
        int status = 200;
        try {
            if (path.equals("/getDatabaseInfo.ws")) {
                answer = dbInfo(query);
            } else if (path.equals("/db/" + database.getName())) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(database.toPath()));
                return;
            } else if (segments[0].equals("trainlocation") && segments.length == 5) {
                answer = trainLocation(segments[2], segments[3], segments[4]);
            } else if (path.equals("/userlocation2") && exchange.getRequestMethod().equals("POST")) {
                answer = userLocation(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (segments.length == 8 && segments[1].equals("LiveStation")) {
                answer = liveStation(segments[5], Integer.parseInt(segments[7]));
            } else if (path.equals("/rss/search")) {
                send(exchange, 200, "application/rss+xml; charset=utf-8", news(query.get("q")).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (segments[0].equals("news") && segments.length == 2) {
                String page = "<html><body><h1>" + xml(HEADLINES[Integer.parseInt(segments[1])]) + "</h1></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                status = 404;
                answer = map("ResponseCode", "404", "Message", "Nothing at " + path);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = map("ResponseCode", "400", "Message", String.valueOf(e));
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** "0" when localdbver is at least the served file's db_information.dbver, else "3" and where to get it. */
    private Map<String, Object> dbInfo(Map<String, String> query) {
        long version = (Long) dbInformation.get("dbver");
        String code = Long.parseLong(query.get("localdbver")) >= version ? "0" : "3";
        return map("response_code", code, "newdbver", String.valueOf(version), "newdbdate", dbInformation.get("dbdate"),
                "newdbsize", String.valueOf(database.length()), "newdbpath", baseUrl() + "db/" + database.getName(),
                "newappver", query.get("localappver"));
    }

    private Map<String, Object> userLocation(String body) {
        Map<String, String> location = new HashMap<>();
        Map<?, ?> json = gson.fromJson(body, Map.class);
        for (Map.Entry<?, ?> e : json.entrySet())
            location.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        if (train(location.get("train_number")) == null || location.get("start_date") == null || time(location.get("timestamp")) == null)
            throw new IllegalArgumentException("needs a known train_number, a start_date and a timestamp");
        posted.add(location);
        return map("ResponseCode", "200", "Message", "Location stored");
    }

    private Map<String, Object> trainLocation(String number, String startDate, String timestamp) {
        Map<String, Object> train = train(number);
        Map<String, Object> answer = map("TrainNumber", number, "StartDate", startDate);
        if (train == null) {
            answer.put("ResponseCode", "404");
            answer.put("Message", "No train " + number);
            return answer;
        }
        Run run = new Run(train, startDate);
        Long now = time(timestamp);
        if (now == null) now = System.currentTimeMillis();
        List<Map<String, Object>> route = new ArrayList<>();
        int at = 0;
        for (int i = 0; i < run.stops.size(); i++) {
            route.add(run.entry(i));
            if (run.arr[i] <= now) at = i;
        }
        int last = run.reported >= 0 ? run.reported : at;
        answer.put("ResponseCode", "200");
        answer.put("Message", run.reported >= 0 ? "Located from posted locations" : "No location posted: scheduled times");
        answer.put("LastUpdatedTime", new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US).format(run.reported >= 0 ? run.reportedAt : now));
        if (run.reported >= 0) answer.put("CurrentStation", route.get(run.reported));
        answer.put("EstimatedLocation", map("CurrentStation", pick(route.get(at), "Day", "ScheduleArrival", "ScheduleDeparture", "SerialNo", "StationCode", "StationName")));
        if (last + 1 < route.size()) answer.put("NextStation", pick(route.get(last + 1), "Day", "ScheduleArrival", "StationCode", "StationName"));
        answer.put("TrainRoute", route);
        return answer;
    }

    /** Trains calling at the station between now and hours from now (expected times), on the days they run. */
    private Map<String, Object> liveStation(String code, int hours) {
        if (!stations.containsKey(code)) return map("ResponseCode", "404", "Message", "No station " + code);
        long now = System.currentTimeMillis(), until = now + hours * 3600000L;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> train : trains) {
            List<Map<String, Object>> stops = routes.get(train.get("_id"));
            for (int i = 0; stops != null && i < stops.size(); i++) {
                if (!code.equals(stops.get(i).get("stationCode"))) continue;
                for (LocalDate start = LocalDate.now().minusDays(3); !start.isAfter(LocalDate.now().plusDays(1)); start = start.plusDays(1)) {
                    Run run = new Run(train, start.format(DateTimeFormatter.BASIC_ISO_DATE));
                    if (!Long.valueOf(1).equals(train.get(DAYS[start.getDayOfWeek().getValue() - 1])) || run.dep[i] < now || run.arr[i] > until)
                        continue;
                    boolean first = i == 0, end = i == stops.size() - 1;
                    list.add(map("Name", train.get("trainName"), "Number", train.get("trainNO"),
                            "Source", stops.get(0).get("stationCode"), "Destination", stops.get(stops.size() - 1).get("stationCode"),
                            "Halt", String.valueOf(stops.get(i).get("halt")),
                            "ScheduleArrival", first ? "SRC" : clock(run.schedArr[i]), "ScheduleDeparture", end ? "DST" : clock(run.schedDep[i]),
                            "ExpectedArrival", first ? "SRC" : clock(run.arr[i]), "ExpectedDeparture", end ? "DST" : clock(run.dep[i]),
                            "DelayInArrival", first ? null : String.valueOf(minutes(run.arr[i] - run.schedArr[i])),
                            "DelayInDeparture", end ? null : String.valueOf(minutes(run.dep[i] - run.schedDep[i]))));
                }
            }
        }
        return map("ResponseCode", "200", "Message", "OK", "Status", list.size() + " trains at " + code + " in " + hours + " hours", "Trains", list);
    }

    /** RSS 2.0 with the headlines that contain any of the query's words. */
    private String news(String query) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(xml("News search: " + query)).append("</title><link>").append(baseUrl()).append("</link>");
        for (int i = 0; i < HEADLINES.length; i++) {
            for (String word : (query == null ? "" : query).toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!word.isEmpty() && HEADLINES[i].toLowerCase(Locale.ROOT).contains(word)) {
                    rss.append("<item><title>").append(xml(HEADLINES[i])).append("</title><link>").append(baseUrl()).append("news/").append(i).append("</link></item>");
                    break;
                }
            }
        }
        return rss.append("</channel></rss>").toString();
    }

    /**
     * One run of a train from a start date: scheduled times from the database; actual times from
     * the locations its users posted (a user who said NO, "0", is not on it), the other stations
     * shifted by the delay at the latest posted location.
     */
    private final class Run {
        final List<Map<String, Object>> stops;
        final long[] schedArr, schedDep, arr, dep;
        int reported = -1;
        long reportedAt = Long.MIN_VALUE;

        Run(Map<String, Object> train, String startDate) {
            stops = routes.getOrDefault(train.get("_id"), Collections.emptyList());
            int n = stops.size();
            schedArr = new long[n];
            schedDep = new long[n];
            arr = new long[n];
            dep = new long[n];
            Long[] postedArr = new Long[n], postedDep = new Long[n];
            long start = LocalDate.parse(startDate, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (int i = 0; i < n; i++) {
                String[] hm = ((String) stops.get(i).get("arrival")).split(":");
                schedArr[i] = start + ((Long) stops.get(i).get("datePlus") * 1440 + Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1])) * 60000;
                schedDep[i] = schedArr[i] + (Long) stops.get(i).get("halt") * 60000;
            }
            long delay = 0;
            synchronized (posted) {
                for (Map<String, String> p : posted) {
                    int i = stationIndex(p);
                    if (i < 0 || !train.get("trainNO").equals(p.get("train_number")) || !startDate.equals(p.get("start_date")) || "0".equals(p.get("user_on_train")))
                        continue;
                    long at = time(p.get("timestamp"));
                    boolean left = "2".equals(p.get("event_code"));
                    if (left) postedDep[i] = postedDep[i] == null ? at : Math.max(postedDep[i], at);
                    else postedArr[i] = postedArr[i] == null ? at : Math.min(postedArr[i], at);
                    if (at >= reportedAt) {
                        reported = i;
                        reportedAt = at;
                        delay = at - (left ? schedDep[i] : schedArr[i]);
                    }
                }
            }
            for (int i = 0; i < n; i++) {
                arr[i] = postedArr[i] != null ? postedArr[i] : schedArr[i] + delay;
                dep[i] = postedDep[i] != null ? postedDep[i] : Math.max(schedDep[i] + delay, arr[i] + schedDep[i] - schedArr[i]);
            }
        }

        /** The posted station code on this route, else the route station within 1 km of the posted point. */
        int stationIndex(Map<String, String> p) {
            int nearest = -1;
            double best = 1.0;
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).get("stationCode").equals(p.get("station_code"))) return i;
                try {
                    double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
                    double dLat = lat - (Double) stops.get(i).get("lat"), dLng = (lng - (Double) stops.get(i).get("lng")) * Math.cos(Math.toRadians(lat));
                    double km = 111.2 * Math.sqrt(dLat * dLat + dLng * dLng);
                    if (km < best) {
                        best = km;
                        nearest = i;
                    }
                } catch (RuntimeException ignored) {
                    // no usable point: only the station code counts
                }
            }
            return nearest;
        }

        Map<String, Object> entry(int i) {
            Map<String, Object> stop = stops.get(i);
            return map("SerialNo", String.valueOf(i + 1), "StationCode", stop.get("stationCode"), "StationName", stop.get("stationName"),
                    "Day", String.valueOf((Long) stop.get("datePlus") + 1),
                    "ScheduleArrival", amPm(schedArr[i]), "ScheduleDeparture", amPm(schedDep[i]),
                    "ActualArrival", amPm(arr[i]), "ActualDeparture", amPm(dep[i]),
                    "DelayInArrival", minutes(arr[i] - schedArr[i]) + "m", "DelayInDeparture", minutes(dep[i] - schedDep[i]) + "m");
        }
    }

    private Map<String, Object> train(String number) {
        for (Map<String, Object> train : trains)
            if (train.get("trainNO").equals(number)) return train;
        return null;
    }

    private static Long time(String timestamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).parse(timestamp).getTime();
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    private static String amPm(long time) {
        return new SimpleDateFormat("hh:mma", Locale.US).format(time);
    }

    private static String clock(long time) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(time);
    }

    private static long minutes(long millis) {
        return Math.round(millis / 60000.0);
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) result.put(key, from.get(key));
        return result;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) result.put((String) keyValues[i], keyValues[i + 1]);
        return result;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
