/*
 * Lists the direct trains between a chosen source and destination station and works out each
 * train's fare per class. onCreate reads both stations from the intent extras, then adds their
 * sibling stations and loads the fare charge table, one after another. Only then does loadRoutes
 * query trains for every source and destination pair, one pair after another. Each pair's trains
 * are de-duplicated against trains already found, given their stops, sorted and stored in
 * searchResult, which the adapter renders. The combined stream is then split into single trains,
 * each passing through loadFareDetails, buildFareTypes, computeFares, mapClassFares and
 * calculateFares, and updateFareRow writes each finished fare array back into its row.
 */
package com.ralnodex.railapps.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;

import com.rail.mumbai.R;


import app.util.AppHelpers;
import app.train.dao.TrainInfoListQuery;
import app.train.dao.FareChargeDao;
import app.train.dao.FareChargeQuery;
import app.train.dao.RouteDao;
import app.train.dao.StationDao;
import app.train.dao.TrainClassInfoCallable;
import app.model.LocalizedText;
import app.model.NameTriple;
import app.model.TitledRecord;
import app.model.TrainInfo;
import app.model.WideRecord;
import app.model.route.CodeLabel;
import app.model.route.RouteSchedule;
import app.model.route.RouteSummary;
import app.model.route.Station;
import app.model.route.StationCodes;
import app.model.route.StationPair;
import app.event.SignalNotifier;
import app.util.AppUtils;
import app.util.CacheHolder;
import app.util.TrainClass;
import app.dialog.ClassSelectDialog;
import app.dialog.ClassSelectionListener;
import app.dialog.DateSelectDialog;
import app.dialog.DateSelectionListener;
import app.dialog.LanguageDialog;
import app.dialog.FareAttacher;
import app.dialog.RouteDetailsAttacher;
import app.dialog.TrainListErrorHandler;
import app.melbetor.stickyheader.TrainListAdapter;
import app.rail.core.viewmodel.TrainListViewModel;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements OnClickListener for the toolbar action views, the date and class dialog callbacks,
 * and java.util.Observer so that SignalNotifier can make it restart. Its fields are filled in
 * onCreate, in onCreateOptionsMenu, or by the load chain that onCreate starts.
 */
public class TrainListActivity extends AppCompatActivity
        implements View.OnClickListener, DateSelectionListener, ClassSelectionListener, Observer {

    /**
     * Header for the source station. onCreate sets it from the intent extra, and onTrainsLoaded
     * overwrites it with the origin of the first stored station pair.
     */
    public TextView sourceStationView;

    public TextView destinationStationView;

    /**
     * Shows the adapter's rows through a vertical LinearLayoutManager set up in onCreate.
     */
    public RecyclerView recyclerView;

    /**
     * Gives access to the repository DAOs and to fetchStops and fetchCharges, which the load
     * chains call.
     */
    public TrainListViewModel viewModel;
    /**
     * Renders searchResult. updateFareRow indexes its items by TrainInfo.sortKey, and the menu
     * dialogs set its selectedClass and baseDate.
     */
    public TrainListAdapter adapter;
    /**
     * Holds the selected source station first, followed by any sibling stations added by
     * collectSourceStations. loadRoutes pairs every entry with every destination entry.
     */
    public List<LocalizedText> sourceStations;
    /**
     * Same layout as sourceStations, for the destination side.
     */
    public List<LocalizedText> destinationStations;
    /**
     * Null until onCreateOptionsMenu runs. onClassSelected and onDateSelected walk it to find
     * their action views.
     */
    public Menu menu;
    public FragmentManager fragmentManager;
    /**
     * Points at the CacheHolder singleton once storeFareCharges has run. calculateFares reads the
     * static fare map directly, not through this field.
     */
    public CacheHolder fareTable;
    /**
     * Holds every long-lived subscription so onDestroy can cancel them in one call. It is nulled
     * there, so nothing may be added after destruction.
     */
    public CompositeDisposable disposables;
    /**
     * Accumulates the search outcome: stationPairs and trainGroups in step, plus trains as the
     * flat union that isNotListed scans.
     */
    public RouteSummary searchResult;
    /**
     * One stream per station pair, built in loadRoutes and concatenated in list order.
     */
    public List<io.reactivex.Observable<List<TrainInfo>>> routeObservables;

    /**
     * Sets the per-class fare array on the given train and returns that same instance, so it can
     * serve as a mapping step in a reactive chain.
     */
    public static TrainInfo attachFares(TrainInfo train, Float[] fares) throws Exception {
        train.fares = fares;
        return train;
    }

    @Override
    public void onClick(View view) {
        // Opens the date or class picker, and the chosen value comes back through onDateSelected
        // or onClassSelected. The ids tested are those of the action views wired up in
        // onCreateOptionsMenu.
        if (view.getId() == R.id.DateClick) {
            DateSelectDialog dialogDate = new DateSelectDialog();
            dialogDate.show(fragmentManager, "SearchTag");
        }
        if (view.getId() == R.id.ClassClick) {
            ClassSelectDialog dialogClass = new ClassSelectDialog();
            dialogClass.show(fragmentManager, "SearchTag");
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity then goes through the context returned by
        // AppHelpers.localizedContext.
        super.attachBaseContext(AppHelpers.localizedContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever applyTheme sets is in place
        // before the layout is inflated.
        AppHelpers.applyTheme(this, false);

        super.onCreate(savedInstanceState);

        sourceStations = new ArrayList<>();
        destinationStations = new ArrayList<>();
        setContentView(R.layout.trainlist_activity);

        fragmentManager = getSupportFragmentManager();
        Toolbar toolbar = findViewById(R.id.toolbar);
        sourceStationView = findViewById(R.id.sourcestnID);
        destinationStationView = findViewById(R.id.destnID);
        recyclerView = findViewById(R.id.rv);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The intent must carry extras, or requireNonNull throws. Either station may still be
        // null; its header then keeps the layout text and no search starts.
        LocalizedText selectedSourceStation = Objects.requireNonNull(extras).getParcelable("Stationsrcobj");
        LocalizedText selectedDestinationStation = extras.getParcelable("Stationdestobj");

        if (selectedSourceStation != null) {
            sourceStationView.setText(selectedSourceStation.getLocalizedText());
        }

        if (selectedDestinationStation != null) {
            destinationStationView.setText(selectedDestinationStation.getLocalizedText());
        }

        // Scoped to this activity, so the model and its repository are shared by every chain
        // below.
        viewModel = new ViewModelProvider(this).get(TrainListViewModel.class);

        SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The listui preference defaults to true when it was never stored, and is handed to the
        // adapter as is.
        boolean listUi = sharedPref.getBoolean("listui", true);

        adapter = new TrainListAdapter(this, this, listUi);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        disposables = new CompositeDisposable();
        searchResult = new RouteSummary();

        // The whole load chain, including the fare table, is built only when both stations are
        // present.
        if (selectedSourceStation != null && selectedDestinationStation != null) {
            // The codes returned by getSiblingCodes may include the selected station's own code.
            // Removing it below, after the selected station has been added, keeps that station
            // listed exactly once and first.
            ArrayList<String> sourceStationCodes =
                    StationCodes.getSiblingCodes(selectedSourceStation.label);

            ArrayList<String> destinationStationCodes =
                    StationCodes.getSiblingCodes(selectedDestinationStation.label);

            sourceStations.add(selectedSourceStation);
            destinationStations.add(selectedDestinationStation);
            sourceStationCodes.remove(selectedSourceStation.label);
            destinationStationCodes.remove(selectedDestinationStation.label);

            StationDao stationDao = (StationDao) viewModel.repository.stationDao;
            // Loads the stations for the remaining codes on the io scheduler, then appends them to
            // sourceStations on the main thread.
            Single sourceSiblings = stationDao
                    .findStationsByCodes(sourceStationCodes, 24)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap((List<LocalizedText> stationList) -> collectSourceStations(sourceStationCodes, stationList));

            Single destinationSiblings = stationDao
                    .findStationsByCodes(destinationStationCodes, 24)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap((List<LocalizedText> stationList) -> collectDestinationStations(destinationStationCodes, stationList));

            /*
             Load the fare charge records into the fare table,
             then load the routes between the stations.
             */
            FareChargeDao fareChargeDao = (FareChargeDao) viewModel.repository.fareDao;
            // Reads every row of the fare charges table; the 0 is the number of bound arguments.
            RoomSQLiteQuery fareQuery = RoomSQLiteQuery.acquire("SELECT * FROM fare_charges_table", 0);
            // storeFareCharges then replaces the static fare map that calculateFares reads for
            // every train.
            Single<CacheHolder> fareCharges = Single.fromCallable(new FareChargeQuery(fareChargeDao, fareQuery))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(this::storeFareCharges);

            // Filled only by loadRoutes, one entry per station pair.
            routeObservables = new ArrayList<>();

            // concat subscribes to the three loads one after another, so loadRoutes runs only once
            // both station lists are complete and the fare map exists. Any failure goes to
            // TrainListErrorHandler and skips loadRoutes entirely.
            disposables.add(Single.concat(sourceSiblings, destinationSiblings, fareCharges).ignoreElements()
                    .subscribe(this::loadRoutes, new TrainListErrorHandler(this)));
        }

        // Registers for restart signals; onDestroy removes the registration.
        SignalNotifier.instance.addObserver(this);
    }

    /**
     * Must run once, after the station lists are final. It reads them to build one query per pair
     * and connects the combined stream at the end.
     */
    public final void loadRoutes() {
        // Query the direct trains for every source and destination station pair
        for (LocalizedText sourceStation : sourceStations) {
            for (LocalizedText destinationStation : destinationStations) {

                String sourceCode = sourceStation.label;
                String destinationCode = destinationStation.label;
                RouteDao routeDao = (RouteDao) viewModel.repository.routeDao;
                // Finds trains that have a route row at the source and a later row, by higher
                // route id, at the destination for the same train. The third argument caps the
                // count, and 3 is the number of bound arguments.
                RoomSQLiteQuery routeQuery = RoomSQLiteQuery.acquire("SELECT T.* FROM train_table T INNER JOIN route_table R1 ON T._id = R1.trainId INNER JOIN route_table R2 ON R2.trainId = R1.trainId INNER JOIN station_table S1 ON R1.stationId = S1._id INNER JOIN station_table S2 ON R2.stationId = S2._id WHERE S1.stationCode = ? AND S2.stationCode = ? AND R2._id > R1._id LIMIT ? ",
                        3);
                // A null code is bound as SQL NULL, which no row matches under '=', so that pair
                // yields no trains.
                if (sourceCode == null) {
                    routeQuery.bindNull(1);
                } else {
                    routeQuery.bindString(1, sourceCode);
                }
                if (destinationCode == null) {
                    routeQuery.bindNull(2);
                } else {
                    routeQuery.bindString(2, destinationCode);
                }
                // At most 100 trains are returned per pair.
                routeQuery.bindLong(3, 100);

                // For each train found, load its stops and keep the trains of this station pair.
                Single trainRoutes = Single.fromCallable(new TrainInfoListQuery((app.train.dao.TrainInfoDaoImpl) viewModel.repository.trainDao, routeQuery))
                        .flatMap(trains -> loadTrainsForRoute(sourceStation, destinationStation, (List) trains));
                // sortTrainList turns a null list into an empty Maybe, and cacheRouteTrains does
                // the same for an empty list. A pair with no new trains therefore emits nothing
                // and only completes.
                Maybe pairTrains =
                        trainRoutes.toMaybe()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(trains -> sortTrainList((List<TrainInfo>) trains))
                                .flatMap(trainInfos ->
                                        cacheRouteTrains(sourceStation, destinationStation, (List<TrainInfo>) trainInfos));

                io.reactivex.Observable routeObservable = pairTrains.toObservable();
                // routeObservables is created once in onCreate, so it holds each pair only once
                // as long as loadRoutes runs once per activity.
                this.routeObservables.add(routeObservable);
            }
        }

        // Concatenate the results of all station pairs into one stream.

        // Replay the concatenated stream to both subscribers below.
        ConnectableObservable allPairTrains = io.reactivex.Observable.concat(this.routeObservables).replay();
        // Display the train list when all station pairs have been loaded.
        disposables.add(allPairTrains.subscribe(trains -> onTrainsLoaded((List<TrainInfo>) trains),
                error -> logErrorMessage((Throwable) error), this::showNoTrainsDialog));

        // Load the fares of each train; the rows are updated as the fares arrive.
        Function toTrains = (Function<List, io.reactivex.Observable>) io.reactivex.Observable::fromIterable;
        // Each emitted group is split into single trains for fare loading. concat subscribes to a
        // pair only after the previous one completes, so isNotListed sees the trains stored by
        // earlier pairs; with 2 sources and 3 destinations, the 6 queries run one after another.
        // The list subscriber gets onTrainsLoaded per non-empty pair, showNoTrainsDialog on
        // completion, and logErrorMessage on error, which skips the no-trains check.
        io.reactivex.Observable trainObservable = allPairTrains.flatMap(toTrains);

        // Update the UI each time the fare info of a train is loaded.
        disposables.add(trainObservable.flatMapSingle((Function<TrainInfo, Single>) this::loadFareDetails)
                .subscribe(train -> updateFareRow((TrainInfo) train), error -> printError((Throwable) error)));

        // Connect the replayed stream so that loading starts.
        // Inside connect(), the replay observer is kept in an atomic reference.
        // The loop retries until the reference holds the observer that was read or newly
        // installed.
        // The flag is switched with compareAndSet so that the source is connected only once.
        allPairTrains.connect();
    }

    /**
     * Called once per train as its fares arrive, and these arrive in any order. The train's
     * sortKey is used as the adapter position; a position past the end, a non-content row, or a
     * row without a train is left untouched.
     */
    public void updateFareRow(TrainInfo trainRoute) throws Exception {
        int itemIdx = trainRoute.sortKey;
        TrainListAdapter listAdapter = adapter;
        Float[] fares = trainRoute.fares;
        String[][] timetable = trainRoute.timetable;
        if (listAdapter.items.size() > itemIdx) {
            TrainListAdapter.ListItem row = listAdapter.items.get(itemIdx);
            TrainListAdapter.ViewType type = row.type;
            // Header rows and other non-content types hold no train to update.
            if (type == TrainListAdapter.ViewType.CONTENT_NORMAL || type == TrainListAdapter.ViewType.CONTENT_GREY
                    || type == TrainListAdapter.ViewType.CONTENT_LIST) {
                TrainInfo train = row.train;
                if (train != null) {
                    // The values are copied onto the row's own TrainInfo, and only that position
                    // is redrawn.
                    train.fares = fares;
                    train.timetable = timetable;
                    listAdapter.notifyItemRangeChanged(itemIdx, 1, null);
                }
            }
        }
    }

    /*
     Display a dialog when no train was found for any station pair.
     Called when loading of all station pairs has completed.
     */
    public void showNoTrainsDialog() throws Exception {
        // Acts only when no pair stored any train. The adapter is refreshed first so getItemCount
        // reflects its current items; the OK button hands off to adapter.dismissAndFinish.
        if (searchResult.trainGroups.size() == 0) {
            TrainListAdapter listAdapter = adapter;
            listAdapter.notifyDataSetChanged();
            if (listAdapter.getItemCount() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(listAdapter.context);
                String title = listAdapter.context.getResources().getString(R.string.no_train_available);
                builder.setTitle(title);
                String message = listAdapter.context.getResources().getString(R.string.no_direct_train);
                builder.setMessage(message);
                builder.setNegativeButton(listAdapter.context.getResources().getString(R.string.ok_),
                        (dialog, which) -> listAdapter.dismissAndFinish(dialog, which));
                builder.create().show();
            }
        }

    }

    public static void logErrorMessage(Throwable error) throws Exception {
        error.getMessage();
    }

    /**
     * Error callback of the per-train fare subscription in loadRoutes.
     */
    public static void printError(Throwable error) throws Exception {
        error.printStackTrace();
    }

    /*
     Show the trains found for all station pairs.
     */
    public void onTrainsLoaded(List<TrainInfo> trains) throws Exception {
        // Runs once per non-empty pair, so trainGroups holds at least one non-empty group and
        // get(0).get(0) exists. Each call rebuilds the adapter from the whole searchResult, not
        // just the list passed in. The headers take the endpoints of the first stored pair, which
        // may be a sibling of the selected stations.
        adapter.searchResult = this.searchResult;
        adapter.rebuildItems();
        sourceStationView.setText(searchResult
                .trainGroups.get(0)
                .get(0)
                .schedule.origin
                .getLocalizedText());

        destinationStationView.setText(searchResult
                .trainGroups.get(0)
                .get(0)
                .schedule.destination
                .getLocalizedText());


        adapter.notifyDataSetChanged();
    }

    /**
     * Turns one train's class info into the fare keys and two-letter class codes its fares are
     * computed for. It mutates classInfo and returns an already completed Single, so it fits
     * flatMap in loadFareDetails.
     */
    public final SingleSource<RouteSchedule> buildFareTypes(NameTriple classInfo) {

        // Missing values become empty strings so that the comparisons below cannot fail on null.
        // This changes the passed NameTriple itself. unreserved is not defaulted and must be non-null
        // when fareType is type2, type3 or SF.
        if (classInfo.fareType == null) {
            classInfo.fareType = "";
        }

        if (classInfo.trainClasses == null) {
            classInfo.trainClasses = "";
        }

        /*
         Split the class string into two-letter class codes,
         each prefixed with the fare type.
         */
        int icount = 0;
        ArrayList<TrainClass> fareTypes = new ArrayList<TrainClass>();
        String prefixCode = classInfo.fareType;
        // Each two characters of trainClasses form one class code, and an odd trailing character is
        // ignored. For example, trainClasses "SL3A2A" with fareType "type3" gives type3_SL, type3_3A and
        // type3_2A.
        for (; icount + 2 <= classInfo.trainClasses.length(); icount = icount + 2) {
            TrainClass trainClass = new TrainClass(prefixCode + "_" + classInfo.trainClasses.substring(icount, icount + 2),
                    classInfo.trainClasses.substring(icount, icount + 2));
            fareTypes.add(trainClass);
        }

        // Only the class entries are sorted, by TrainClass's own ordering. The GN entry added
        // afterwards always stays first.
        Collections.sort(fareTypes);

        // Index 0 is the fare type, 1 the class string and 2 the unreserved flag.
        String[] trainTypeFareMapping = {classInfo.fareType, classInfo.trainClasses, classInfo.unreserved};
        String fareType = null;

        // Only the prefix checks ignore case. The fare keys keep the original case of fareType, and
        // buildFareType matches them case-sensitively.
        if (trainTypeFareMapping[0].equalsIgnoreCase("type1")) {

            // A type1 train always gets a GN entry, whatever its unreserved flag.
            fareType = trainTypeFareMapping[0] + "_GN";

        } else if (trainTypeFareMapping[0].equalsIgnoreCase("type2")) {

            if (trainTypeFareMapping[2].equalsIgnoreCase("Y")) {
                fareType = trainTypeFareMapping[0] + "_2S";

            } else if (trainTypeFareMapping[2].equalsIgnoreCase("C")) {
                // With flag C, a type2 train gets GN only when it lists no classes. For example,
                // trainClasses "" gives type2_2S/GN, while "SL" gives no GN entry.
                if (trainTypeFareMapping[1].length() == 0) {
                    fareType = trainTypeFareMapping[0] + "_2S";
                }
            }

        } else if (trainTypeFareMapping[0].equalsIgnoreCase("type3")) {

            if (trainTypeFareMapping[2].equalsIgnoreCase("Y")) {
                fareType = trainTypeFareMapping[0] + "_2S";
            }

        } else if (trainTypeFareMapping[0].equalsIgnoreCase("type5")) {

            //not handled

        } else if (trainTypeFareMapping[0].equalsIgnoreCase("type6")) {

            //not handled

        } else if (trainTypeFareMapping[0].equalsIgnoreCase("type7")) {

            //not handled

        } else if (trainTypeFareMapping[0].equalsIgnoreCase("type8")) {

            //not handled

        } else if (trainTypeFareMapping[0].equalsIgnoreCase("SF")) {
            // SF trains take the type3_2S key for their GN entry, not an SF key.
            if (trainTypeFareMapping[2].equalsIgnoreCase("Y")) {
                fareType = "type3_2S";
            }

        }


        ArrayList<TrainClass> classes = new ArrayList<TrainClass>();

        // A GN class is put first for the fare types matched above
        if (fareType != null) {
            classes.add(0, new TrainClass(fareType, "GN"));
        }

        classes.addAll(fareTypes);


        // schedule[0] holds the fare keys and schedule[1] the two-letter class codes, index for index.
        // calculateFares reads both with the same index.
        String[][] schedule = new String[2][];

        // There is one fare key per class entry, so schedule[0].length is the number of classes
        // priced.
        String[] stringArray = new String[classes.size()];
        icount = 0;
        for (TrainClass trainClass : classes) {
            String fareKey = trainClass.fareKey;

            // SF class keys are priced with type3 columns. replace swaps every occurrence of SF,
            // so SF_SL becomes type3_SL.
            if (fareKey.startsWith("SF")) {
                fareKey = fareKey.replace("SF", "type3");
            }

            // Only the type3_2A and type3_1A keys get a _Lean or _Peak suffix, chosen from today's
            // date within the current year.
            if (fareKey.equalsIgnoreCase("type3_2A") ||
                    fareKey.equalsIgnoreCase("type3_1A")) {
                Calendar today = Calendar.getInstance();
                Calendar plateauStart = Calendar.getInstance();
                plateauStart.set(Calendar.DAY_OF_MONTH, 1);
                plateauStart.set(Calendar.MONTH, Calendar.FEBRUARY);
                plateauStart.set(Calendar.HOUR_OF_DAY, 0);
                plateauStart.set(Calendar.MINUTE, 0);
                plateauStart.set(Calendar.SECOND, 0);
                plateauStart.set(Calendar.MILLISECOND, 0);
                Calendar peakStart = Calendar.getInstance();
                peakStart.set(Calendar.DAY_OF_MONTH, 1);
                peakStart.set(Calendar.MONTH, Calendar.AUGUST);
                peakStart.set(Calendar.HOUR_OF_DAY, 0);
                peakStart.set(Calendar.MINUTE, 0);
                peakStart.set(Calendar.SECOND, 0);
                peakStart.set(Calendar.MILLISECOND, 0);
                // Boundaries are midnight and both after and before are strict. 15 March and 15
                // August give Lean; 10 January, 31 March at noon, May and December give Peak.
                if (today.after(peakStart)) {
                    peakStart.set(Calendar.MONTH, Calendar.AUGUST);
                    peakStart.set(Calendar.DAY_OF_MONTH, 31);
                    if (today.before(peakStart)) {
                        fareKey = fareKey + "_Lean";
                    } else {
                        fareKey = fareKey + "_Peak";
                    }
                } else if (today.after(plateauStart)) {
                    plateauStart.set(Calendar.MONTH, Calendar.MARCH);
                    plateauStart.set(Calendar.DAY_OF_MONTH, 31);
                    if (today.before(plateauStart)) {
                        fareKey = fareKey + "_Lean";
                    } else {
                        fareKey = fareKey + "_Peak";
                    }
                } else {
                    fareKey = fareKey + "_Peak";
                }
            }

            stringArray[icount++] = fareKey;
        }
        schedule[0] = stringArray;

        stringArray = new String[classes.size()];
        icount = 0;
        for (TrainClass trainClass : classes) {
            stringArray[icount++] = trainClass.classCode;
        }
        schedule[1] = stringArray;

        RouteSchedule routeSchedule = new RouteSchedule(classInfo, schedule);
        // running is true only when the fare type starts with SF, compared case-sensitively.
        // calculateFares uses it to keep superfastCharge on type3 keys.
        if (classInfo.fareType.startsWith("SF")) {
            routeSchedule.running = true;
        } else {
            routeSchedule.running = false;
        }

        return Single.just(routeSchedule);
    }


    public RouteSchedule mapClassFares(RouteSchedule scheduleObj, Float distance, TrainInfo train, List<CodeLabel> fareResults) throws Exception {
        String[][] schedule = scheduleObj.schedule;
        ArrayList<Integer> faresByKey = new ArrayList<Integer>();
        // days is built in schedule[0] order, not in the order the fare results arrived, so
        // calculateFares can pair the two by index. A key with no result gets a null entry, which
        // calculateFares skips; a repeated match moves every later entry by one
        // slot.
        for (int icount = 0; icount < schedule[0].length; icount++) {
            for (CodeLabel fareResult : fareResults) {
                if (schedule[0][icount].equals(fareResult.fareKey)) {
                    faresByKey.add(fareResult.fare);
                }
            }
            // Pads with null when no result matched this key. For example, keys [type3_2S,
            // type3_SL] with results [(type3_SL, 300)] give days [null, 300].
            if (faresByKey.size() == icount) faresByKey.add(null);

        }

        scheduleObj.days = faresByKey;
        // The train carries the same key and class arrays that calculateFares prices, so
        // updateFareRow can copy both onto the row.
        train.timetable = scheduleObj.schedule;

        return scheduleObj;
    }

    /**
     * Sorts in place by TrainInfo's own ordering. An empty list still becomes a one-item Maybe and
     * is dropped later by cacheRouteTrains.
     */
    public final Maybe<List<TrainInfo>> sortTrainList(List<TrainInfo> trains) {
        if (trains == null) {
            return Maybe.empty();
        }
        Collections.sort(trains);
        return Maybe.just(trains);
    }

    /*
     Keep the trains that are not yet listed and load the stops of each of them.
     */
    public SingleSource loadTrainsForRoute(LocalizedText sourceStation, LocalizedText destinationStation, List<TrainInfo> trains) throws Exception {
            io.reactivex.Observable<TrainInfo> trainStream =
                    io.reactivex.Observable.fromIterable(trains);

        // Trains stored by an earlier pair are dropped. Each remaining train gets its stops
        // fetched and is combined with the pair by RouteDetailsAttacher. flatMapSingle can emit
        // them in completion order; sortTrainList orders the list afterwards.
        return trainStream.filter(this::isNotListed)
                .flatMapSingle(train -> viewModel.fetchStops((TrainInfo) train)
                        .map(new RouteDetailsAttacher(sourceStation, (TrainInfo) train, destinationStation)))
                .toList();
    }

    /**
     * Scans every stored train and compares the origin field, which loadFareDetails binds as the
     * train number. A match from any earlier pair hides the train here.
     */
    public boolean isNotListed(TrainInfo train) throws Exception{
        for (TrainInfo listed : searchResult.trains) {
            if (listed.origin.equals(train.origin)) {
                return false;
            }
        }
        return true;
    }

    public MaybeSource cacheRouteTrains(LocalizedText sourceStation, LocalizedText destinationStation, List<TrainInfo> trainsWithStops) throws Exception {
            // Locked on the activity so that the three lists change together. stationPairs and
            // trainGroups stay parallel, index for index. Empty groups are never stored, so
            // trainGroups.size() == 0 means no pair found a train.
            synchronized (this) {
                if (trainsWithStops.isEmpty()) {
                    return Maybe.empty();
                }
                StationPair stationPair = new StationPair(sourceStation, destinationStation);
                searchResult.stationPairs.add(stationPair);
                searchResult.trainGroups.add(trainsWithStops);
                searchResult.trains.addAll(trainsWithStops);
                return Maybe.just(trainsWithStops);
            }
    }

    /**
     * Builds the fare array for one train. It reads the stops and the station pair attached during
     * route loading, so it must only see trains that passed loadTrainsForRoute.
     */
    public final Single<TrainInfo> loadFareDetails(TrainInfo train) {

        List<Station> stations = train.stops;
        StationPair stationPair = train.schedule;
        LocalizedText sourceStation = stationPair.origin;
        LocalizedText destinationStation = stationPair.destination;

        String srcDistance = "";
        String destDistance = "";
        // A stop matching the source is not also tested against the destination. A code missing
        // from the stops leaves its distance string empty.
        for (Station stop : stations) {
            if (stop.stationCode.equals(sourceStation.label)) {
                srcDistance = stop.distance;
            } else if (stop.stationCode.equals(destinationStation.label)) {
                destDistance = stop.distance;
            }
        }

        // A parse failure keeps whatever was parsed before it and leaves the rest 0. For example,
        // "12.5" and "48" give distance 35.5.
        float src = 0, dest = 0;
        try {
            src = Float.parseFloat(srcDistance);
            dest = Float.parseFloat(destDistance);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Float distance = dest - src;

        String trainNo = train.origin;
        RouteDao routeDao = (RouteDao) viewModel.repository.routeDao;
        // Reads the class string, fare type and unreserved flag for the train number; they reach
        // buildFareTypes as a NameTriple.
        RoomSQLiteQuery classQuery = RoomSQLiteQuery.acquire("SELECT tr.trclasses,ty.final_type, ty.UNRESERVED FROM train_table tr, trtypes_table ty where tr.trainNo = ?  and tr.trtype=ty._id",
                1);
        if (trainNo == null) {
            classQuery.bindNull(1);
        } else {
            classQuery.bindString(1, trainNo);
        }

        // Each step needs the previous result: class lookup, fare key list, one charge lookup per
        // key, fare arithmetic, then FareAttacher with this train.
        return Single.fromCallable(new TrainClassInfoCallable(routeDao, classQuery))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(classInfo -> buildFareTypes((NameTriple) classInfo))
                .flatMap(schedule -> this.computeFares(distance, train, (RouteSchedule) schedule))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(schedule -> calculateFares((RouteSchedule) schedule))
                .map(new FareAttacher(train));
    }

    /**
     * Produces one fare per schedule[0] entry. A slot with null in days, or beyond the length of
     * days, stays null. Charge records come from the static fare map keyed by fare key, and
     * requireNonNull throws when a key has no record.
     */
    public Float[] calculateFares(RouteSchedule scheduleObj) throws Exception {
        String[][] schedule = scheduleObj.schedule;
        List<Integer> faresPerClass = scheduleObj.days;

        Boolean running = scheduleObj.running;

        final int fareTypeIdx = 0;
        final int classIdx = 1;
        Float[] fares = new Float[schedule[0].length];
        for (int icount = 0; icount < schedule[0].length && icount < faresPerClass.size(); icount++) {
            if (faresPerClass.get(icount) == null) continue;
            float fareDiff = faresPerClass.get(icount).intValue();
            boolean runningValue = running;

            // The class code at the same index decides between the GN rule and the reserved-class
            // rule.
            if (schedule[classIdx][icount].equalsIgnoreCase("GN")) {

                if (schedule[fareTypeIdx][icount].startsWith("type2") == false) {
                    fareDiff =  fareDiff + Objects.requireNonNull(CacheHolder.fareCharge.get(schedule[fareTypeIdx][icount])).superfastCharge.intValue();
                }
                // GN fares round down to a multiple of 5, so 47 becomes 45 and 50 stays 50. Every
                // type except type2 first adds the record's superfastCharge value from the fare table.
                fares[icount] = (float) ((int) (fareDiff / 5.0) * 5);

            } else {

                TitledRecord chargeRow = CacheHolder.fareCharge.get(schedule[fareTypeIdx][icount]);
                // Non-GN classes add reservationCharge and superfastCharge to the distance fare, then apply serviceTax as a
                // percentage. For example, reservationCharge 10, fare 100, superfastCharge 15 and serviceTax 5 give 125 *
                // 105 / 100 = 131.25.
                float interimFare = (Objects.requireNonNull(chargeRow).reservationCharge + fareDiff + chargeRow.superfastCharge) * (chargeRow.serviceTax + 100) / 100f;
                // For type3 trains that are not SF trains (running false), superfastCharge is left out: (10
                // + 100) * 105 / 100 = 115.5.
                if (schedule[fareTypeIdx][icount].startsWith("type3") && !runningValue) {
                    interimFare = ((chargeRow.reservationCharge + fareDiff) * (chargeRow.serviceTax + 100)) / 100f;
                }

                {
                    // Round up to a multiple of 5
                    double fareValue = interimFare / 5.0;
                    int fareValueInt = (int) fareValue;
                    // Any fractional part bumps the quotient up. 131.25 / 5 = 26.25 becomes 27,
                    // giving 135, while 115.5 gives 120.
                    if (fareValue > fareValueInt) fareValueInt++;
                    fares[icount] = (float) (fareValueInt * 5);
                }
            }

        }
        return fares;
    }

    /**
     * Looks up one charge value per fare key in schedule[0]. toList waits for all of them, in
     * whatever order they finish, and mapClassFares then matches them back by key.
     */
    public SingleSource computeFares(Float distance, TrainInfo train, RouteSchedule routeSchedule) throws Exception {

        io.reactivex.Observable fareTypes =
                io.reactivex.Observable.fromArray(routeSchedule.schedule[0]);

        return fareTypes.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .flatMapSingle(fareType -> this.fetchFareObservable(distance, (String) fareType))
                        .toList()
                        .map(fareResults -> this.mapClassFares(routeSchedule, distance, train, (List) fareResults));

    }

    /**
     * Each fare key triggers its own fetchCharges call for the same distance, and the returned
     * record is reduced to the one column named by the key.
     */
    public SingleSource fetchFareObservable(Float distance, String fareCode) throws Exception {
            return viewModel.fetchCharges(distance).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(charges -> buildFareType(fareCode, (WideRecord) charges));
    }

    /**
     * Maps a fare key to its charge column in the record. Matching is case-sensitive and covers
     * the seasonal keys built in buildFareTypes. type7_Ex and type7_EA reuse the columns of
     * type3_3E and type3_FC. Any other key yields fare 9999 labelled Unknown, which equals no fare
     * key.
     */
    public static CodeLabel buildFareType(String fareCode, WideRecord charges) throws Exception {
        if (fareCode.equals("type1_GN")) {
            return new CodeLabel(charges.type1_GN, fareCode);
        } else if (fareCode.equals("type1_FC")) {
            return new CodeLabel(charges.type1_FC, fareCode);
        } else if (fareCode.equals("type2_2S")) {
            return new CodeLabel(charges.type2_2S, fareCode);
        } else if (fareCode.equals("type2_SL")) {
            return new CodeLabel(charges.type2_SL, fareCode);
        } else if (fareCode.equals("type2_FC")) {
            return new CodeLabel(charges.type2_FC, fareCode);
        } else if (fareCode.equals("type3_2S")) {
            return new CodeLabel(charges.type3_2S, fareCode);
        } else if (fareCode.equals("type3_SL")) {
            return new CodeLabel(charges.type3_SL, fareCode);
        } else if (fareCode.equals("type3_FC")) {
            return new CodeLabel(charges.type3_FC, fareCode);
        } else if (fareCode.equals("type3_CC")) {
            return new CodeLabel(charges.type3_CC, fareCode);
        } else if (fareCode.equals("type3_3A")) {
            return new CodeLabel(charges.type3_3A, fareCode);
        } else if (fareCode.equals("type3_2A_Lean")) {
            return new CodeLabel(charges.type3_2A_Lean, fareCode);
        } else if (fareCode.equals("type3_2A_Peak")) {
            return new CodeLabel(charges.type3_2A_Peak, fareCode);
        } else if (fareCode.equals("type3_3E")) {
            return new CodeLabel(charges.type3_3E, fareCode);
        } else if (fareCode.equals("type3_1A_Lean")) {
            return new CodeLabel(charges.type3_1A_Lean, fareCode);
        } else if (fareCode.equals("type3_1A_Peak")) {
            return new CodeLabel(charges.type3_1A_Peak, fareCode);
        } else if (fareCode.equals("type5_CC")) {
            return new CodeLabel(charges.type5_CC, fareCode);
        } else if (fareCode.equals("type5_3A")) {
            return new CodeLabel(charges.type5_3A, fareCode);
        } else if (fareCode.equals("type6_3A")) {
            return new CodeLabel(charges.type6_3A, fareCode);
        } else if (fareCode.equals("type6_2A")) {
            return new CodeLabel(charges.type6_2A, fareCode);
        } else if (fareCode.equals("type6_1A")) {
            return new CodeLabel(charges.type6_1A, fareCode);
        } else if (fareCode.equals("type7_CC")) {
            return new CodeLabel(charges.type7_CC, fareCode);
        } else if (fareCode.equals("type7_1A")) {
            return new CodeLabel(charges.type7_1A, fareCode);
        } else if (fareCode.equals("type8_2S")) {
            return new CodeLabel(charges.type8_2S, fareCode);
        } else if (fareCode.equals("type8_CC")) {
            return new CodeLabel(charges.type8_CC, fareCode);
        } else if (fareCode.equals("type9_non_youth")) {
            return new CodeLabel(charges.type9_non_youth, fareCode);
        } else if (fareCode.equals("type9_youth")) {
            return new CodeLabel(charges.type9_youth, fareCode);
        } else if (fareCode.equals("type7_Ex")) {
            return new CodeLabel(charges.type3_3E, fareCode);
        } else if (fareCode.equals("type7_EA")) {
            return new CodeLabel(charges.type3_FC, fareCode);
        } else {
            return new CodeLabel(9999, "Unknown");
        }
    }

    /**
     * Sets sortName to the scheduled time at the source stop, taking the last match if the code
     * repeats. It also stores the stops and the station pair that loadFareDetails later reads.
     */
    public static TrainInfo attachRouteDetails(LocalizedText source, TrainInfo train, LocalizedText destination, List<Station> stops) throws Exception {
        for (Station stop : stops) {
            if (stop.stationCode.equals(source.label)) {
                train.sortName = stop.scheduledTime;
            }
        }

        train.stops = stops;
        train.schedule = new StationPair(source, destination);
        return train;
    }

    @Override
    public void update(Observable o, Object signal) {
        // The signal must be an Integer. Only code 67411 acts: it finishes the activity and starts
        // its own intent again, which reruns the whole search.
        int refreshcode = (int) signal;
        if (refreshcode == 67411) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose all subscriptions
        disposables.dispose();
        disposables = null;
        // Removes the registration made in onCreate, so the shared notifier no longer holds this
        // activity.
        SignalNotifier.instance.deleteObserver(this);
    }

    /*
     * Draws the current screen into a bitmap and shares it.
     */
    public final void captureScreenshot() {
        // The bitmap takes the root view's current size, so the view must already be laid out;
        // createBitmap rejects a zero width or height.
        View rootView = getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = rootView.getBackground();
        if (bgDrawable != null) {
            // The background, or white when there is none, is painted before the views, so
            // transparent areas of the window are filled in the image.
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        rootView.draw(canvas);
        AppUtils.saveBitmapToCache(bitmap, this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu under toolbar
        this.menu = menu;
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.munuitems, menu);

        // Both action views send clicks to onClick, which tells them apart by view id.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menuitem_date) {
                View view = item.getActionView();
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
            if (item.getItemId() == R.id.menuitem_class) {
                View view = item.getActionView();
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
        return true;

    }

    @Override
    public void onClassSelected(String name) {
        // Requires onCreateOptionsMenu to have run, because menu is read here. The name's prefix
        // picks the class code, and the all-classes label, "GN:" or any unmatched name gives GN;
        // for example "3A: ..." sets 3A.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menuitem_class) {

                View view = item.getActionView();
                TextView textview = view.findViewById(R.id.classinput);
                textview.setText(name);
                String classCode = "GN";
                if (this.getResources().getString(R.string.all_class).contentEquals(name) || name.startsWith("GN:")) {
                    classCode = "GN";
                } else if (name.startsWith("SL:")) {
                    classCode = "SL";
                } else if (name.startsWith("3A:")) {
                    classCode = "3A";
                } else if (name.startsWith("2A:")) {
                    classCode = "2A";
                } else if (name.startsWith("1A:")) {
                    classCode = "1A";
                } else if (name.startsWith("CC:")) {
                    classCode = "CC";
                } else if (name.startsWith("2S:")) {
                    classCode = "2S";
                } else if (name.startsWith("FC:")) {
                    classCode = "FC";
                } else if (name.startsWith("EC:")) {
                    classCode = "EC";
                }
                adapter.selectedClass = classCode;
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDateSelected(String name, Date dateSelected) {
        // Also requires menu. Unlike the class filter, a date change makes the adapter rebuild its
        // items from baseDate before redrawing.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menuitem_date) {
                View view = item.getActionView();
                TextView textview = view.findViewById(R.id.dateinput);
                textview.setText(name);
                adapter.baseDate = dateSelected;
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves like Back.
        onBackPressed();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int menuid = item.getItemId();
        if (menuid == R.id.action_settings) {

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (menuid == R.id.ratting) {

            String url = "https://play.google.com/store/apps/details?id=com.rail.mumbai";
            // Hands the URL to whatever app handles ACTION_VIEW.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(rateIntent);
            return true;
        } else if (menuid == R.id.language) {

            LanguageDialog languageDialog = new LanguageDialog();
            languageDialog.show(fragmentManager, "Language");
            return true;

        } else if (menuid == R.id.shareid) {
            // The screenshot needs both storage permissions. Request code 10 is matched again in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                // fetch and share when Permission has been granted
                captureScreenshot();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed before asking again
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                String message = getResources().getString(R.string.permission_needed);
                alertDialog.setTitle(message);
                message = getResources().getString(R.string.permission_storage_text);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(getResources().getString(R.string.ok_),
                        (dialog, which) -> {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    10);
                        });

                alertDialog.setNegativeButton(getResources().getString(R.string.calcel_), (dialog, which) -> {
                    dialog.dismiss();
                });
                AlertDialog rationaleDialog = alertDialog.create();
                rationaleDialog.show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        10);
            }
            return true;
        } else if (menuid == R.id.news) {
            // News needs at least one station on each side. The title uses the fallbackText of the
            // first entries, which are the selected stations.
            if (sourceStations != null && destinationStations != null) {
                if (sourceStations.size() >= 1 && destinationStations.size() >= 1) {

                    Intent intent = new Intent(this, NewsSearchActivity.class);

                    String newTitle = "Trains between stations ";
                    newTitle = newTitle + sourceStations.get(0).fallbackText + " " + destinationStations.get(0).fallbackText;
                    Bundle bundle = new Bundle();
                    bundle.putString("NEWSSEARCH", newTitle);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            }
        }
        // The news branch and any unmatched item reach here and return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only grantResults[0] is checked, the write permission, since it is requested first.
        if (requestCode == 10) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureScreenshot();

            } else {

                // No rationale is shown once the user chose not to be asked again;
                // offer the app settings instead.
                boolean isPermanentlyDeclined = !(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));

                // True when the rationale flag is false for either permission.
                if (isPermanentlyDeclined) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                    String message = getResources().getString(R.string.required_permission);
                    alertDialog.setTitle(message);
                    message = getResources().getString(R.string.permission_storage_text);
                    alertDialog.setMessage(message);


                    alertDialog.setPositiveButton(getResources().getString(R.string.take_me_to_settings),
                            (dialog, which) -> {
                                dialog.cancel();
                                // On pressing Settings button
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Points the settings screen at this package's own details page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 101);
                            });

                    alertDialog.setNegativeButton(getResources().getString(R.string.calcel_),
                            (dialog, which) -> dialog.cancel());
                    alertDialog.show();
                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*
      Adds the loaded stations whose codes are in the given list to the source stations.
    */
    public SingleSource collectSourceStations(ArrayList<String> stationCodeList, List<LocalizedText> stations) throws Exception {
        // Walks the codes in list order, so added stations follow the code order, and a code
        // matching several loaded stations adds each one. The returned Single only passes the
        // loaded list on, and concat in onCreate ignores it.
        for (String stationCode : stationCodeList) {
            for (LocalizedText station : stations) {
                if (stationCode.equals(station.label)) {
                    sourceStations.add(station);
                }
            }
        }
        return Single.just(stations);
    }

    /*
      Adds the loaded stations whose codes are in the given list to the destination stations.
    */
    public SingleSource collectDestinationStations(ArrayList<String> stationCodeList, List<LocalizedText> stations) throws Exception {
        // Same matching as collectSourceStations, appending to destinationStations instead.
        for (String stationCode : stationCodeList) {
            for (LocalizedText station : stations) {
                if (stationCode.equals(station.label)) {
                    destinationStations.add(station);
                }
            }
        }
        return Single.just(stations);
    }

    /*
     Store all fare charge records by key in the shared fare table.
     */
    public final Single<CacheHolder> storeFareCharges(List<TitledRecord> rawFares) {
        // Creates the CacheHolder singleton on first use; later loads reuse the same instance.
        if (CacheHolder.instance == null) {
            CacheHolder.instance = new CacheHolder();
        }
        // The map is replaced, not merged, on each load. For records sharing a fareKey, the last one
        // is kept. The map is static and so shared by all activities.
        CacheHolder.fareCharge = new HashMap<String, TitledRecord>();
        for (TitledRecord titledRecord : rawFares) {
            CacheHolder.fareCharge.put(titledRecord.fareKey, titledRecord);
        }
        this.fareTable = CacheHolder.instance;
        return Single.just(this.fareTable);
    }


}
