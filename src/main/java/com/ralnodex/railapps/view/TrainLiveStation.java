/*
 * Shows the trains that serve a chosen station. It queries them from the local Room database,
 * attaches each train's stops, sorts them and caches them with the train types. It then builds
 * either a time-windowed TrainTimetable, whose entries are updated with live times from the web
 * API, or a LiveTimetable of passing-by trains, and pushes the result into the hosted
 * LiveStationFragment. Picking a new origin reloads everything and clears the destination, while
 * picking a destination only re-filters the timetable already built. rebuildDisplayData waits
 * until trains, trainTypes and fromStationInfo are all non-null, and the loading flag keeps live
 * requests from overlapping.
 */
package com.ralnodex.railapps.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralnodex.railapps.network.indapi.IndApiApiClient;
import com.ralnodex.railapps.network.indapi.IndApiApiService;
import com.ralnodex.railapps.network.indapi.model.IndApiLiveStationResponse;
import com.ralnodex.railapps.network.indapi.model.IndApiTrainForLiveStation;
import com.rail.mumbai.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.room.RoomSQLiteQuery;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.util.AppHelpers;
import app.train.dao.TrainInfoListQuery;
import app.train.dao.RouteDao;
import app.train.dao.TrainInfoDaoImpl;
import app.train.dao.TrainTypeListQuery;
import app.train.dao.TrainTypeDaoImpl;
import app.model.LocalizedText;
import app.model.CodedRecord;
import app.model.TrainInfo;
import app.model.route.TrainTimetable;
import app.model.route.LiveTimetable;
import app.model.route.Station;
import app.model.route.StationPair;
import app.event.SignalNotifier;
import app.util.TimeUtils;
import app.util.AppUtils;
import app.rail.core.viewmodel.LiveStationViewModel;
import app.dialog.LiveStationFragment;
import app.dialog.StationRouteAttacher;
import app.dialog.FromStationClearWatcher;
import app.dialog.ToStationClearWatcher;
import app.dialog.StationErrorHandler;
import app.melbetor.stickyheader.StationAutoCompleteAdapter;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.SingleSource;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class TrainLiveStation extends AppCompatActivity implements View.OnClickListener, Observer {

    /**
     * Scans every stop without stopping early, so when several stops share the station's code, the
     * last match's scheduledTime ends up in sortName. If no stop matches, sortName keeps its
     * earlier value. The stop list is stored as given, and the schedule pair gets an empty second
     * text.
     */
    public static TrainInfo attachRoute(LocalizedText station, TrainInfo train, List routeStops) throws Exception {
        for (Station stop : (List<Station>) routeStops) {
            if (stop.stationCode.equals(station.label)) {
                train.sortName = stop.scheduledTime;
            }
        }
        train.stops = routeStops;
        train.schedule = new StationPair(station, new LocalizedText());
        return train;
    }

    /**
     * Only logs the stack trace; requestLiveStation uses it on its error path after the spinner
     * state has been settled.
     */
    public static void printError(Throwable e) throws Exception {
        e.printStackTrace();
    }

    /**
     * code is what gets stored in preferences and passed in Bundles under "passingbytype".
     * fromCode maps it back, and any unknown code falls back to NO_PASSING_BY, so a stored 7 reads
     * as NO_PASSING_BY.
     */
    public static enum PassingByType {

        NO_PASSING_BY(0), PASSING_BY_TODAY(1),PASSING_BY_ALL_DAYS(2);

        public int code;

        PassingByType(int code) {
            this.code = code;
        }

        public static PassingByType fromCode(int code) {
            switch (code) {
                case 0: return NO_PASSING_BY;
                case 1: return PASSING_BY_TODAY;
                case 2: return PASSING_BY_ALL_DAYS;
                default: return NO_PASSING_BY;
            }
        }
    }

    public StationAutoCompleteAdapter adapter;
    public mAutocompleteTV fromStation, toStation;
    public ImageView fromStationClear, toStationClear;
    public LiveStationViewModel viewModel;
    public LiveStationFragment liveStationFragment;
    /**
     * The selected origin and destination. A null toStationInfo means the timetable has no
     * destination applied.
     */
    public LocalizedText fromStationInfo, toStationInfo;
    /**
     * Holds the database, stop-loading and network subscriptions, and is shared with the
     * autocomplete adapter. Disposing it in onDestroy cancels every one of them.
     */
    public CompositeDisposable disposables;
    /**
     * The last timetable built for each mode. rebuildDisplayData replaces the one for the current
     * mode on every call.
     */
    public TrainTimetable noPassingByData;
    public LiveTimetable passingByData;
    /**
     * Null until a load returns at least one train; an empty result sets it back to null through
     * cacheTrains.
     */
    public List<TrainInfo> trains;
    /**
     * Loaded only on the first loadTrains call and reused afterwards, since the types query does
     * not depend on the station.
     */
    public List<CodedRecord> trainTypes;
    public IndApiApiService apiService;
    public PassingByType passingByType;
    /**
     * True while a live-station request is in flight; requestLiveStation refuses to start another
     * until the response or the error handler clears it.
     */
    public boolean loading;

    @Override
    public void attachBaseContext(Context newBase)
    {
        // Wraps the base context so that resources resolve in the app's chosen language.
        super.attachBaseContext(AppHelpers.localizedContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it takes effect for every view
        // inflated afterwards.
        AppHelpers.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        // Created first because the autocomplete adapter and loadTrains both add work to it.
        disposables = new CompositeDisposable();

        setContentView(R.layout.activity_live_station_with_fragments);
        Toolbar toolbar = findViewById(R.id.toolbar);
        fromStation = findViewById(R.id.stationTxt);
        toStation = findViewById(R.id.live_autocomplete_to);
        fromStationClear = findViewById(R.id.from_station_clear);
        toStationClear = findViewById(R.id.to_station_clear);

        viewModel = new ViewModelProvider(this).get(LiveStationViewModel.class);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        fromStationInfo = intent.getParcelableExtra("liveStnObject");

        // loadTrains below reads station.label, so this activity expects the "liveStnObject" extra
        // to be present.
        if (fromStationInfo != null) {
            showStationText(fromStation,fromStationInfo);
        }

        //To prevent opening of soft keyboard
        fromStation.setCursorVisible(false);

        // One adapter serves both the origin and destination fields.
        adapter = new StationAutoCompleteAdapter(this, R.layout.custom_dropdown, null, disposables);

        // commit only schedules the transaction. The fragment's views are used later, from
        // updateDisplayFragment and the live response handler.
        liveStationFragment = new LiveStationFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.root_layout, liveStationFragment);
        fragmentTransaction.commit();

        fromStation.setAdapter(adapter);
        fromStation.setOnItemClickListener((AdapterView<?> parent, final View view, final int position, final long id) ->
                onSuggestionSelected(fromStation,parent, position));

        toStation.setAdapter(adapter);
        toStation.setOnItemClickListener((AdapterView<?> parent, final View view, final int position, final long id) ->
                onSuggestionSelected(toStation,parent, position));
        // The watchers receive this activity; what they change is defined in their own classes.
        fromStation.addTextChangedListener(new FromStationClearWatcher(this));
        toStation.addTextChangedListener(new ToStationClearWatcher(this));
        fromStationClear.setOnClickListener(this);
        toStationClear.setOnClickListener(this);

        // Paired with deleteObserver in onDestroy, so the notifier stops calling update once the
        // activity is gone.
        SignalNotifier.instance.addObserver(this);

        // A missing preference yields code 0, which is NO_PASSING_BY.
        passingByType = PassingByType.fromCode(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("passingbytype",PassingByType.NO_PASSING_BY.code));

        // Results are delivered through observeOn(mainThread), which posts them to the main
        // looper. rebuildDisplayData and its live request therefore run only after onCreate
        // returns, by which point apiService below has been assigned.
        loadTrains(fromStationInfo);

        apiService = IndApiApiClient.getClient(getApplicationContext()).create(IndApiApiService.class);

        loading = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the settings, share and news items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.tlsmenu, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.live_stn_setting) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.shareid) {
            // Sharing starts only when both storage permissions are already granted. Otherwise it
            // either explains and then asks, or asks directly, using request code 10.
            if (ContextCompat.checkSelfPermission(TrainLiveStation.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(TrainLiveStation.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                shareScreenshot();
            else {
                // The explanation dialog is shown only when the platform says a rationale is due
                // for both permissions.
                if(ActivityCompat.shouldShowRequestPermissionRationale(TrainLiveStation.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(TrainLiveStation.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TrainLiveStation.this);
                    builder.setTitle(getResources().getString(R.string.permission_needed));
                    builder.setMessage(getResources().getString(R.string.permission_storage_text));
                    builder.setPositiveButton(getResources().getString(R.string.ok_), (dialog, which) -> {
                        // Request code 10 is the one case handled in onRequestPermissionsResult,
                        // which takes the screenshot once the permissions are granted.
                        ActivityCompat.requestPermissions(TrainLiveStation.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
                    });
                    builder.setNegativeButton(getResources().getString(R.string.calcel_), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else
                    ActivityCompat.requestPermissions(TrainLiveStation.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
            }
            return true;
        }
        else if (id == R.id.news) {
            String searchString;
            // With both stations selected, the search names both fallback texts; with only the
            // origin, it uses its fallback text and label, for example "Railway station Alpha
            // ALP"; with neither, it uses a fixed phrase.
            if(toStationInfo !=null && fromStationInfo!=null)
                searchString = "Trains between " + fromStationInfo.fallbackText +" " + toStationInfo.fallbackText;
            else if(fromStationInfo !=null)
                searchString = "Railway station " + fromStationInfo.fallbackText +" " + fromStationInfo.label;
            else
                searchString = "Indian Railway IRCTC";
            // The search string travels inside a nested Bundle stored under the "bundle" extra.
            Intent intent = new Intent(TrainLiveStation.this, NewsSearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("NEWSSEARCH", searchString);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
        // The news branch does not return early, so it reaches this super call after starting the
        // search activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {

                // Only the first result is checked, which is the write permission because of the
                // order the request array was built in.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreenshot();
                }
                else {
                    // After a denial, a false rationale for either permission leads to a dialog
                    // that offers the app's system settings page.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(!showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TrainLiveStation.this);
                        builder.setTitle(getResources().getString(R.string.required_permission));
                        builder.setMessage(getResources().getString(R.string.permission_storage_text));
                        builder.setPositiveButton(getResources().getString(R.string.take_me_to_settings), (dialog, which) -> {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Opens the app details page for this package, identified by package
                            // name.
                            startActivityForResult(intent, 101);
                        });
                        builder.setNegativeButton(getResources().getString(R.string.calcel_), (dialog, which) -> dialog.cancel());
                        builder.show();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the notifier's observers.
        SignalNotifier.instance.deleteObserver(this);
        // Cancels pending queries and requests, so their callbacks no longer touch this activity
        // or its fragment.
        disposables.dispose();
    }

    @Override
    public void onClick(View v) {

        // Clearing the origin field keeps fromStationInfo and the current timetable, and shows the
        // cursor so a new station can be typed.
        if (v.getId() == R.id.from_station_clear ) {
            fromStation.getText().clear();
            fromStation.setCursorVisible(true);
        }


        // Clearing the destination resets toStationInfo and removes the destination from whichever
        // timetable the fragment currently shows.
        if (v.getId() == R.id.to_station_clear )
        {
            toStation.getText().clear();
            toStationInfo = null;
            updateDestination(toStationInfo);
        }

    }

    public final void onSuggestionSelected(mAutocompleteTV autocompleteTV, AdapterView<?> parent, int position)
    {
        // Adapter items are LocalizedText, and the cast relies on that.
        LocalizedText stationInfo = (LocalizedText) parent.getItemAtPosition(position);
        showStationText(autocompleteTV, stationInfo);

        // Hides the keyboard once a suggestion has been chosen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(autocompleteTV.getWindowToken(), 0);

        // The origin and destination fields are told apart by identity. A new origin drops the
        // destination, because the destination applied to the old station's trains, and then
        // reloads from the database.
        if(autocompleteTV == fromStation) {
            fromStationInfo = stationInfo;
            toStation.getText().clear();
            toStationInfo = null;
            loadTrains(fromStationInfo);
        }
        else {
            // A destination change does not query anything; it only re-filters the timetable
            // already built.
            toStationInfo = stationInfo;
            updateDestination(toStationInfo);
        }
    }

    /**
     * Builds the text " LABEL  localized name" and highlights from index 0 to label length + 2.
     * For label "ABC", the text is " ABC  Name" and the span covers " ABC " (indices 0 through 4),
     * which is the leading space, the code and one trailing space.
     */
    public final void showStationText(mAutocompleteTV autocompleteTV,LocalizedText stationInfo)
    {
        String displayText = " ";

        SpannableString text = new SpannableString(displayText + stationInfo.label + "  " + stationInfo.getLocalizedText());
        text.setSpan(new BackgroundColorSpan(Color.rgb(102,217,255)), 0, stationInfo.label.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        autocompleteTV.setText(text, TextView.BufferType.SPANNABLE);
        // The text colour follows the app theme so the text stays readable on either background.
        if(AppHelpers.isDarkTheme())
            autocompleteTV.setTextColor(getResources().getColor(R.color.white));
        else
            autocompleteTV.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Runs the train query and the stop loading off the main thread, then sorts and caches the
     * result on the main thread. It finishes by calling rebuildDisplayData, and it loads train
     * types too when they have not been loaded yet.
     */
    public final void loadTrains(LocalizedText station)
    {
        String stationCode = station.label;
        TrainInfoDaoImpl trainDao = (TrainInfoDaoImpl) viewModel.repository.trainDao;
        // Selects trains whose route includes a station with the given code, capped by the second
        // bound argument. The 2 passed to acquire is the number of arguments.
        RoomSQLiteQuery trainsQuery = RoomSQLiteQuery.acquire("SELECT T.* FROM train_table T INNER JOIN route_table R1 ON T._id = R1.trainId INNER JOIN station_table S1 ON R1.stationId = S1._id WHERE S1.stationCode = ? LIMIT ? ",
                2);
        // A null code binds SQL NULL. Under SQL rules "stationCode = NULL" is never true, so the
        // query then returns no rows.
        if (stationCode == null) {
            trainsQuery.bindNull(1);
        } else {
            trainsQuery.bindString(1, stationCode);
        }
        // Caps the result at 500 trains.
        trainsQuery.bindLong(2, 500);
        // The callable runs the prepared query; flatMap then loads the stops of every returned
        // train.
        Single<List<TrainInfo>> stationTrains = Single.fromCallable(new TrainInfoListQuery(trainDao, trainsQuery))
                .flatMap(trains -> fetchTrainsForStation(station, trains));

        // Converted to a Maybe so that sortTrains and cacheTrains can end the chain with no value.
        Maybe<List<TrainInfo>> trainsMaybe = stationTrains.toMaybe();
        // subscribeOn(io) moves the query upstream onto the io scheduler. Because of
        // observeOn(mainThread), sortTrains and cacheTrains run on the main thread and write the
        // trains field there.
        Maybe<List<TrainInfo>> sortedTrains = trainsMaybe
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::sortTrains)
                .flatMap(this::cacheTrains);

        TrainTypeDaoImpl trainTypeDao = (TrainTypeDaoImpl) viewModel.repository.trainTypeDao;
        // Reads every train type row; loadTrainTypes stores them in trainTypes as a side effect.
        RoomSQLiteQuery typesQuery = RoomSQLiteQuery.acquire("SELECT * FROM trtypes_table", 0);
        Single<List<CodedRecord>> trainTypesLoad = Single.fromCallable(new TrainTypeListQuery(trainTypeDao, typesQuery))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::loadTrainTypes);

        // concat subscribes to the types load only after the trains Maybe completes. toList then
        // emits once either way, even when the trains result was empty, and rebuildDisplayData
        // returns early if trains is null. Errors from either stage go to StationErrorHandler.
        if(trainTypes == null)
        {
            // Load the trains and the train types one after the other

            disposables.add(io.reactivex.Observable.concat(sortedTrains.toObservable(), trainTypesLoad.toObservable()).toList()
                    .subscribe(lists -> rebuildDisplayData() , new StationErrorHandler(this)));

        }
        else {
            // Later loads reuse the cached trainTypes. An empty Maybe completes without calling
            // this lambda, so the previous display is left as it was.
            disposables.add(sortedTrains
                    .subscribe(trains -> rebuildDisplayData(), new StationErrorHandler(this)));
        }
    }

    /**
     * Produces one list containing every input train after its stops are attached.
     */
    public SingleSource<List<TrainInfo>> fetchTrainsForStation(LocalizedText station, List<TrainInfo> trainInfos) throws Exception
    {
        // Loads the stations of every train found for this station and hands each result to
        // StationRouteAttacher with the station and train.
        io.reactivex.Observable<TrainInfo> trainStream = io.reactivex.Observable.fromIterable(trainInfos);
        // concatMapSingle loads stops one train at a time and keeps the query's order. An empty
        // input list yields an empty output list.
        return trainStream.concatMapSingle(train -> viewModel.loadTrainStations(train)
                .map(new StationRouteAttacher(station, train))).toList();
    }

    public final Single<List<CodedRecord>> loadTrainTypes(List<CodedRecord> codedRecords)
    {
        // Caching the types here is what lets later loadTrains calls skip the types query.
        trainTypes = codedRecords;
        return Single.just(codedRecords);
    }

    /**
     * An empty list clears trains and completes the Maybe empty, so the rebuild is not triggered
     * with stale counts. A non-empty list replaces the cached trains.
     */
    public final synchronized Maybe<List<TrainInfo>> cacheTrains(List<TrainInfo> trainInfos)
    {
        if (trainInfos.isEmpty()) {
            trains = null;
            return Maybe.empty();
        }
        trains = trainInfos;
        return Maybe.just(trainInfos);
    }

    public final void rebuildDisplayData()
    {
        // Any missing input means no timetable can be built yet; another load or a mode change
        // will call this again.
        if((trains == null) || (trainTypes == null) || (fromStationInfo == null))
            return;
        if(passingByType == PassingByType.NO_PASSING_BY)
        {
            // Entries and visible entries are reset before filling, so each rebuild starts from an
            // empty list.
            TrainTimetable timetable = new TrainTimetable(trains, trainTypes, fromStationInfo);
            noPassingByData = timetable;
            timetable.entries = new ArrayList<>();
            timetable.visibleEntries.clear();
            // Entries are added while holding the visibleEntries lock.
            synchronized (timetable.visibleEntries) {
                if (timetable.trains != null && timetable.trainTypes != null) {
                    // The more trains stop here, the narrower the time window
                    int size = timetable.trains.size();
                    // For example, 150 trains fall into the "more than 100" band, which gives
                    // minutesBefore 30 and hoursAhead 2.
                    if (size > 200) {
                        timetable.minutesBefore = 15;
                        timetable.hoursAhead = 1;
                    } else if (size > 100) {
                        timetable.minutesBefore = 30;
                        timetable.hoursAhead = 2;
                    } else if (size > 50) {
                        timetable.minutesBefore = 60;
                        timetable.hoursAhead = 4;
                    } else {
                        timetable.minutesBefore = 120;
                        timetable.hoursAhead = 12;
                    }
                    // Counts only the trains that addTrain accepted, which drives where
                    // advertisements are inserted.
                    int added = 0;
                    for (TrainInfo train : timetable.trains) {
                        boolean isLocal = false;
                        for (CodedRecord trainType : timetable.trainTypes) {
                            // A train is local when its type id matches a type whose code is
                            // "type1" or "type2". lineNumber is unboxed, so it must not be null.
                            if (train.lineNumber.intValue() == trainType.id
                                    && (trainType.fareType.contentEquals("type1") || trainType.fareType.contentEquals("type2"))) {
                                isLocal = true;
                                break;
                            }
                        }
                        if (isLocal ? timetable.addTrain(train, TrainTimetable.EntryType.LOCAL_TRAIN)
                                : timetable.addTrain(train, TrainTimetable.EntryType.NON_LOCAL)) {
                            added++;
                        }
                        // Insert advertisement entries between the trains
                        if (added % 8 == 4) {
                            // When the count first reaches 4, an advertisement follows the 4th
                            // accepted train and the count jumps to 5. The next one appears when
                            // the count reaches 12, after 7 more accepted trains, and then it
                            // resets to 5 again. Setting it to 5 also stops a rejected train from
                            // inserting a second advertisement at the same count.
                            added = 5;
                            TrainTimetable.Entry advertisement = new TrainTimetable.Entry();
                            advertisement.entryType = TrainTimetable.EntryType.ADVERTISEMENT;
                            // Advertisements have no train, and the live response handler skips
                            // them for that reason.
                            advertisement.visible = true;
                            advertisement.train = null;
                            timetable.entries.add(advertisement);
                            timetable.visibleEntries.add(advertisement);
                        }
                    }
                }
            }
            // Re-applies the destination, because the new timetable was built without it.
            if (toStationInfo != null) {
                noPassingByData.setDestination(toStationInfo);
            }

            // The fragment must show the timetable first; the live response handler reads it back
            // from the fragment's noPassingByTimetable.
            updateDisplayFragment();

            //Query the live timings for the station
            String trainCount = "4";
            // The count is sent as a string to the live API: "2" for stations with more than 100
            // trains, otherwise "4". The request is skipped if one is already in flight.
            if( trains.size() > 100 )
                trainCount = "2";
            requestLiveStation(apiService, fromStationInfo.label, trainCount);
        }
        else
        {
            // In the passing-by modes, every train is offered to the timetable and no live request
            // is made.
            LiveTimetable timetable = new LiveTimetable(trains, trainTypes,
                    fromStationInfo, passingByType);
            passingByData = timetable;
            timetable.allEntries = new ArrayList<>();
            timetable.visibleEntries.clear();
            synchronized (timetable.visibleEntries) {
                if (timetable.trains != null && timetable.trainTypes != null) {
                    // Only the all-days mode starts the list with a header entry.
                    if (timetable.passingByType == PassingByType.PASSING_BY_ALL_DAYS) {
                        LiveTimetable.LiveEntry header = new LiveTimetable.LiveEntry();
                        header.entryType = LiveTimetable.LiveEntryType.HEADER;
                        header.visible = true;
                        header.train = null;
                        timetable.allEntries.add(header);
                        timetable.visibleEntries.add(header);
                    }
                    for (TrainInfo train : timetable.trains) {
                        boolean isLocal = false;
                        for (CodedRecord trainType : timetable.trainTypes) {
                            if (train.lineNumber.intValue() == trainType.id
                                    && (trainType.fareType.contentEquals("type1") || trainType.fareType.contentEquals("type2"))) {
                                isLocal = true;
                                break;
                            }
                        }
                        if (isLocal) {
                            timetable.addEntry(train, LiveTimetable.LiveEntryType.LOCAL_TRAIN);
                        } else {
                            timetable.addEntry(train, LiveTimetable.LiveEntryType.NON_LOCAL);
                        }
                    }
                    // A single advertisement is appended after all trains, unlike the spaced-out
                    // insertion in the other mode.
                    LiveTimetable.LiveEntry advertisement = new LiveTimetable.LiveEntry();
                    advertisement.entryType = LiveTimetable.LiveEntryType.ADVERTISEMENT;
                    advertisement.visible = true;
                    advertisement.train = null;
                    timetable.allEntries.add(advertisement);
                    timetable.visibleEntries.add(advertisement);
                }
            }
            // The destination is re-applied to the freshly built list, for the same reason as in
            // the other mode.
            if (toStationInfo != null) {
                passingByData.setDestination(toStationInfo);
            }
            updateDisplayFragment();
        }
    }

    /**
     * Values are put into a local Bundle and read straight back into the fragment's fields. The
     * Bundle is not handed to the fragment as its arguments.
     */
    public final void updateDisplayFragment() {

        Bundle arguments = new Bundle();
        arguments.putInt("passingbytype", passingByType.code);
        if(passingByType == PassingByType.NO_PASSING_BY )
        {
            arguments.putParcelable("dispdata", noPassingByData );
        }
        else {
            arguments.putParcelable("dispdataList", passingByData);
        }

        LiveStationFragment fragment = liveStationFragment;
        // The fragment keeps its own copy of the mode, which updateDestination and the live
        // response handler read.
        fragment.passingByType = PassingByType.fromCode(arguments.getInt("passingbytype", PassingByType.NO_PASSING_BY.code));
        if (fragment.passingByType == PassingByType.NO_PASSING_BY) {
            TrainTimetable displayData = arguments.getParcelable("dispdata");
            fragment.noPassingByTimetable = displayData;
            if (displayData != null) {
                // The adapter receives one timetable and null for the other, chosen by mode.
                fragment.stationAdapter.setData(fragment.passingByType, displayData, null);
            }
        } else {
            LiveTimetable displayData = arguments.getParcelable("dispdataList");
            fragment.passingByTimetable = displayData;
            if (displayData != null) {
                fragment.stationAdapter.setData(fragment.passingByType, null, displayData);
            }
            fragment.expectedButton.setText(R.string.halt);
            // Detach the listeners so that updating the check boxes does not trigger them
            fragment.allDaysCheckBox.setOnCheckedChangeListener(null);
            fragment.passingByCheckBox.setOnCheckedChangeListener(null);
            // In PASSING_BY_TODAY the all-days box is left in its current state; only the
            // passing-by box is always checked.
            if (fragment.passingByType == PassingByType.PASSING_BY_ALL_DAYS) {
                fragment.allDaysCheckBox.setChecked(true);
            }
            fragment.passingByCheckBox.setChecked(true);
            // The listeners are reattached only after the boxes are set, so setting them does not
            // call back into a rebuild.
            fragment.passingByCheckBox.setOnCheckedChangeListener(fragment.passingByListener);
            fragment.allDaysCheckBox.setOnCheckedChangeListener(fragment.allDaysListener);
        }
    }

    /**
     * Works on the timetable the fragment currently holds, chosen by the fragment's mode. A null
     * destination comes from the clear button. When no timetable exists yet, nothing changes, and
     * rebuildDisplayData applies toStationInfo later.
     */
    public final void updateDestination(LocalizedText destinationStation) {

        Bundle arguments = new Bundle();
        arguments.putParcelable("deststn", destinationStation);
        LiveStationFragment fragment = liveStationFragment;
        LocalizedText destination = arguments.getParcelable("deststn");
        if (fragment.passingByType == PassingByType.NO_PASSING_BY) {
            TrainTimetable displayData = fragment.noPassingByTimetable;
            if (displayData != null) {
                displayData.setDestination(destination);
                fragment.stationAdapter.notifyDataSetChanged();
            }
        } else {
            LiveTimetable displayData = fragment.passingByTimetable;
            if (displayData != null) {
                displayData.setDestination(destination);
                fragment.stationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds from the cached trains and types without querying again. The stored preference is
     * read only in onCreate.
     */
    public void setPassingByType(PassingByType type) {
        passingByType = type;
        rebuildDisplayData();
    }

    /**
     * Sorts in place using TrainInfo's natural ordering; a null list ends the chain empty.
     */
    public final Maybe<List<TrainInfo>> sortTrains(List<TrainInfo> trainInfos)
    {
        if (trainInfos == null) {
            return Maybe.empty();
        }
        Collections.sort(trainInfos);
        return Maybe.just(trainInfos);
    }

    /**
     * Draws the whole decor view into a bitmap, painting the background first, or white when there
     * is none, so transparent areas come out opaque. If the view has not been laid out, its width
     * or height is 0 and Bitmap.createBitmap throws.
     */
    public final void shareScreenshot() {
        View view = TrainLiveStation.this.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // Writing the image to the cache, and anything done with it afterwards, happens in
        // AppUtils.
        AppUtils.saveBitmapToCache(bitmap, TrainLiveStation.this);
    }

    public final void onLiveStationResponse(IndApiLiveStationResponse response) {
        // Cleared first so that a later refresh can send a new request even if this response fails
        // the checks below.
        loading = false;

        // Only a response whose code string is "200" updates times; anything else just stops the
        // refresh spinner.
        if (response != null && response.getResponseCode().contentEquals("200")) {

            liveStationFragment.swipeRefreshLayout.setRefreshing(false);
            //Update live times of NO-Passing by stations
            if (liveStationFragment.passingByType == PassingByType.NO_PASSING_BY &&
                    liveStationFragment.noPassingByTimetable != null) {
                TrainTimetable timetable = liveStationFragment.noPassingByTimetable;

                if (response.getTrains() != null) {
                    // Walks every entry, hidden or visible. Advertisements are skipped because
                    // they have no train.
                    for(TrainTimetable.Entry entry : timetable.entries) {
                        if (entry.entryType == TrainTimetable.EntryType.ADVERTISEMENT)
                            continue;
                        for (IndApiTrainForLiveStation liveTrain : response.getTrains()) {
                            // An entry matches when its train's origin field equals the live
                            // train's number. Several live trains could update the same entry, and
                            // the last match wins.
                            if (entry.train.origin.contentEquals(liveTrain.getNumber())) {
                                // When the arrival field holds "SRC", the departure time is used
                                // for arrival. When the departure field holds "DST", the arrival
                                // time is used for departure. Either way, both times end up set.
                                if (liveTrain.getExpectedArrival().contentEquals("SRC"))
                                    entry.expectedArrival = TimeUtils.toCalendar(liveTrain.getExpectedDeparture());
                                else
                                    entry.expectedArrival = TimeUtils.toCalendar(liveTrain.getExpectedArrival());

                                if (liveTrain.getExpectedDeparture().contentEquals("DST"))
                                    entry.expectedDeparture = TimeUtils.toCalendar(liveTrain.getExpectedArrival());
                                else
                                    entry.expectedDeparture = TimeUtils.toCalendar(liveTrain.getExpectedDeparture());

                                // The delay is the larger of the two, so arrival 5 and departure
                                // 12 give 12. A parse failure in either one resets it to 0.
                                try {
                                    int arrivalDelay = 0;
                                    if (liveTrain.getDelayInArrival() != null)
                                        arrivalDelay = TimeUtils.toDelayMinutes(liveTrain.getDelayInArrival());
                                    int departureDelay = 0;
                                    if (liveTrain.getDelayInDeparture() != null)
                                        departureDelay = TimeUtils.toDelayMinutes(liveTrain.getDelayInDeparture());
                                    entry.delayMinutes = Math.max(arrivalDelay, departureDelay);
                                } catch (NumberFormatException ex) {
                                    entry.delayMinutes = 0;
                                }

                                //Fix the entry status
                                TrainTimetable.Status arrived = TrainTimetable.Status.ARRIVED;
                                TrainTimetable.Status justArrived = TrainTimetable.Status.JUST_ARRIVED;
                                TrainTimetable.Status expectedShortly = TrainTimetable.Status.EXPECTED_SHORTLY;
                                TrainTimetable.Status expected = TrainTimetable.Status.EXPECTED;
                                TrainTimetable.Status leftStation = TrainTimetable.Status.LEFT_STATION;

                                Calendar arrTime = entry.expectedArrival;
                                Calendar depTime = entry.expectedDeparture;
                                Calendar now = Calendar.getInstance();
                                Calendar tenMinutesLater = Calendar.getInstance();
                                tenMinutesLater.add(Calendar.MINUTE, +10);
                                Calendar tenMinutesBack = Calendar.getInstance();
                                tenMinutesBack.add(Calendar.MINUTE, -10);


                                // A station that is the first stop on the route only has a
                                // departure, and one that is the last stop only has an arrival.
                                // Only intermediate stops use both times. entry.train.stops must hold at
                                // least one stop.
                                if (timetable.station != null && entry.train.stops.get(0).stationCode.contentEquals(timetable.station.label)) { //check if it is source station
                                    // At the first stop, only departure matters: before it the
                                    // status is NOT_SRATED, after it LEFT_STATION.
                                    if (now.before(depTime))
                                        entry.status = TrainTimetable.Status.NOT_SRATED;
                                    else
                                        entry.status = leftStation;
                                } else if (timetable.station != null && entry.train.stops.get(entry.train.stops.size() - 1).stationCode.contentEquals(timetable.station.label)) {
                                    //Destination not having departure
                                    if (now.before(arrTime)) {
                                        // With now at 10:00, an arrival at 10:07 is before 10:10
                                        // and gives EXPECTED_SHORTLY, while 10:20 gives EXPECTED.
                                        if (arrTime.before(tenMinutesLater))
                                            entry.status = expectedShortly;
                                        else
                                            entry.status = expected;

                                    } else {
                                        // With now at 10:00, an arrival at 9:45 is before 9:50 and
                                        // gives ARRIVED, while 9:55 gives JUST_ARRIVED.
                                        if (arrTime.before(tenMinutesBack))
                                            entry.status = arrived;
                                        else
                                            entry.status = justArrived;
                                    }

                                } else {
                                    if (now.before(arrTime)) {
                                        if (arrTime.before(tenMinutesLater)) {
                                            entry.status = expectedShortly;
                                        } else {
                                            entry.status = expected;
                                        }
                                    } else {
                                        // Once the departure time has passed, a departure more
                                        // than ten minutes ago gives LEFT_STATION, otherwise
                                        // JUST_LEFT. Between arrival and departure, the arrival
                                        // age chooses ARRIVED or JUST_ARRIVED.
                                        if (now.after(depTime)) {
                                            if (depTime.before(tenMinutesBack))
                                                entry.status = leftStation;
                                            else
                                                entry.status = TrainTimetable.Status.JUST_LEFT;
                                        } else {
                                            if (arrTime.before(tenMinutesBack))
                                                entry.status = arrived;
                                            else
                                                entry.status = justArrived;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The adapter is notified once, after every entry has been updated.
                liveStationFragment.stationAdapter.notifyDataSetChanged();
            }
        } else {
            // On a null or non-200 response, the existing times are kept and only the spinner
            // stops.
            liveStationFragment.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is unboxed to int, so a null or non-Integer argument throws here.
        int signal = (int) arg;
        // On signal 67411 the activity restarts itself with the same intent, which repeats
        // onCreate and reloads everything.
        if(signal == 67411)
        {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Returns false and does nothing while a request is pending. Otherwise it returns true after
     * subscribing.
     */
    public final boolean requestLiveStation(IndApiApiService apiService, String stationCode, String trainCount) {
        if (loading) {
            return false;
        }
        // Sends the station code and the train count string. The response arrives on the main
        // thread through onLiveStationResponse.
        disposables.add(apiService.getLiveStation("YOUR_INDAPI_KEY", stationCode, trainCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLiveStationResponse, throwable -> {
                    // On failure, the flag is reset so the next refresh can retry, and the spinner
                    // is stopped.
                    loading = false;
                    printError(throwable);
                    liveStationFragment.swipeRefreshLayout.setRefreshing(false);
                }));
        // Set after subscribing. Results are delivered through observeOn(mainThread) and so cannot
        // arrive before this line runs, which means the flag cannot be cleared early.
        loading = true;
        return true;
    }
}
