package com.ralnodex.railapps.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralnodex.railapps.location.LocationService;
import com.ralnodex.railapps.model.db.TrainDatabase;
import com.ralnodex.railapps.network.dbapi.DbApiClient;
import com.ralnodex.railapps.network.dbapi.DbApiService;
import com.ralnodex.railapps.network.dbapi.model.DbServerResponse;
import com.rail.mumbai.R;

import app.database.DatabaseHolder;
import app.model.PlainRecord;
import app.data.repository.TrainRepository;
import app.dialog.LanguageDialog;
import app.dialog.SearchFragment;
import app.dialog.HomePagerAdapter;
import app.melbetor.stickyheader.RecentAdapter;
import app.download.DownloadCompleteReceiver;
import app.event.SignalNotifier;
import app.util.AppUtils;
import app.util.SessionHolder;
import app.util.Theme;
import app.rail.core.viewmodel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import app.util.AppHelpers;

import io.reactivex.MaybeSource;
import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * Besides handling drawer clicks, the activity is a java.util.Observer of SignalNotifier; it is
 * added in startDownload and removed in onDestroy.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Observer {
    /**
     * Set in onCreate after setContentView; the language dialog is shown through it.
     */
    public FragmentManager fragmentManager;
    /**
     * Default shared preferences, assigned in onCreate and assigned again in checkDbAvailable;
     * holds dbdate, dbVer, recreate, dbforced17, agreed and the item1 to item3 recent-search keys.
     */
    public SharedPreferences prefs;
    public boolean agreed;
    /**
     * Read from prefs in onCreate and again in onPostResume, where true makes the activity
     * recreate itself.
     */
    public boolean recreate;
    /**
     * Every Rx subscription the activity starts goes in here, and the pager adapter receives the
     * same instance; onDestroy disposes it.
     */
    public CompositeDisposable subscriptions;
    /**
     * Null until startDownload builds it; onCreate resets it and onDestroy unregisters and clears
     * it.
     */
    public DownloadCompleteReceiver downloadReceiver;
    public MainViewModel viewModel;
    /**
     * Rebuilt by apiServiceInit at the start of each update check, and it must be set before
     * checkDbAvailable runs.
     */
    public DbApiService dbApiService;

    /**
     * True only between onStart and onStop; update ignores the reload signal while the activity is
     * stopped.
     */
    public boolean started = false;
    /**
     * Last path segment of the server's new database path, for example new.db; handed to the
     * receiver so it knows the downloaded file name.
     */
    public String dbFileName;
    /**
     * Loaded from the dbforced17 preference; a value of 1 makes onPostResume recreate the
     * activity.
     */
    public Integer dbForced17 = 0;

    /**
     * Cancels all notifications posted by this app; called from both buttons of the JOBID 11
     * dialog and after the JOBID 12 or 13 snackbar is shown.
     */
    public final void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Error handler for the saveDbInfo subscription in onCreate; it drops the error, and supplying
     * it keeps RxJava from treating the error as unhandled.
     */
    public static void onDbInfoError(Throwable ignored) throws Exception { }

    /**
     * Maps the server's response code to what startDownload gets: "0" becomes the sentinel 54321,
     * "3" enqueues a download and yields its id, and "1" or any other code gives null. In an
     * RxJava flatMap a null mapper result is raised as an error, so those codes end in
     * onDbCheckError, not in startDownload.
     */
    public final Single<Long> parseDbResponse(DbServerResponse response) {
        if (response == null) {
            return null;
        }
        // 54321 is the same sentinel startDownload checks for to show the up-to-date toast.
        if (response.getResponseCode().contentEquals("0")) {
            return Single.just(54321L);
        } else if (response.getNewdbpath() != null) {
            // This is set for every code except "0", before the "3" check. A path ending in
            // "/db/new.db" gives dbFileName "new.db", which the receiver is later built with.
            // (Only when the response has a path; without one dbFileName stays as it was.)
            dbFileName = Uri.parse(response.getNewdbpath()).getLastPathSegment();
        }
        if (response.getResponseCode().contentEquals("3")) {
            // fromCallable defers downloadDb to the io scheduler so the DownloadManager enqueue
            // happens off the main thread, and the id is delivered back on the main thread.
            return Single.fromCallable(() -> this.downloadDb(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        if (response.getResponseCode().contentEquals("1")) {
            return null;
        }
        return null;
    }

    /**
     * Runs only from the positive button of the JOBID 11 dialog. Data flows from getDbInformation
     * to checkDbAvailable (network call), then toSingle, then parseDbResponse, and finally
     * startDownload. An empty record list, an empty server reply or a null mapper result becomes
     * an error for onDbCheckError, so startDownload runs only with a real value.
     */
    @SuppressLint("CheckResult")
    public final void checkForDbUpdate() {
        // Must run before the chain starts, because checkDbAvailable calls dbApiService.
        apiServiceInit();
        subscriptions.add(viewModel.repository.getDbInformation().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(this::checkDbAvailable).toSingle()
                .flatMap(this::parseDbResponse)
                .subscribe(this::startDownload, MainActivity::onDbCheckError));
    }

    /**
     * Reads the message and discards it; the user is not told that the check failed.
     */
    public static void onDbCheckError(Throwable e) throws Exception {
        e.getMessage();
    }

    /**
     * Every record writes to the same two keys, so the last one wins: versions 5 then 6 leave
     * dbVer as "6". An empty list writes nothing, which leaves dbVer absent, and the next onCreate
     * then deletes the database file and copies it again.
     */
    public final void saveDbInfo(List<PlainRecord> records) {
        for (PlainRecord record : records) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("dbdate", record.dbDate);
            editor.putString("dbVer", record.dbVersion.toString());
            editor.apply();
        }
    }

    /**
     * A null id does nothing and 54321 only shows a toast. Any other value is taken as a
     * DownloadManager id: the activity observes SignalNotifier (Observable ignores a second add of
     * the same observer) and listens for download-complete broadcasts.
     */
    public final void startDownload(Long downloadReference) {
        if (downloadReference == null) {
            return;
        }
        // The Long is unboxed, so this compares values, not references.
        if (downloadReference == 54321) {
            Toast.makeText(getApplicationContext(), "You have latest DB.", Toast.LENGTH_LONG).show();
        } else {
            SignalNotifier.instance.addObserver(this);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Built only when none exists; an existing receiver keeps the id and file name it was
            // first given.
            if (downloadReceiver == null) {
                downloadReceiver = new DownloadCompleteReceiver(downloadReference, dbFileName);
            }
            // This is the registration that onDestroy undoes with unregisterReceiver.
            registerReceiver(downloadReceiver, intentFilter);
        }
    }

    /**
     * Each call asks DbApiClient for a client and creates a new service from it.
     */
    private void apiServiceInit() {
        dbApiService = DbApiClient.getClient(getApplicationContext()).create(DbApiService.class);
    }

    /**
     * True when at least one installed activity resolves the intent.
     */
    public final boolean canHandleIntent(Intent intent) {
        return getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Runs on the io scheduler from parseDbResponse. The file is saved under the app's external
     * files directory (null type means its root) with the URL's last path segment as its name,
     * which matches dbFileName. The id that enqueue returns is what startDownload later receives.
     */
    public Long downloadDb(DbServerResponse response) throws Exception {
        String url = response.getNewdbpath();

        Long reference = null;
        Uri uri = Uri.parse(url);
        if (uri != null) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Either Wi-Fi or mobile data may be used for the transfer.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("Train database download");
            request.setDescription("Updates for train data.");
            // Keeps the system download notification visible while running and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(this, null, uri.getLastPathSegment());
            request.setMimeType("*/*");
            reference = downloadManager.enqueue(request);
        }
        return reference;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes resources resolve in the chosen language before any
        // view is inflated.
        super.attachBaseContext(AppHelpers.localizedContext(newBase));
    }

    /**
     * Only the first record counts. Its dbDate and version are stored in prefs and its version is
     * sent with the app version code. A null or empty list returns null, and no request is made.
     */
    public MaybeSource<DbServerResponse> checkDbAvailable(List<PlainRecord> records) throws Exception {
        // The server request is sent only when at least one record exists; otherwise null is
        // returned, which checkForDbUpdate's flatMap raises as an error.
        if (records != null && records.size() > 0) {
            String appVersion = AppUtils.getVersionCode(MainActivity.this);
            String dbVersion = records.get(0).dbVersion.toString();
            // Sets the field again to the same default preferences that onCreate stored there.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("dbdate",records.get(0).dbDate);
            editor.putString("dbVer", records.get(0).dbVersion.toString());
            editor.apply();

            final String userName = "YOUR_API_PASSWORD";
            final String passWord = "YOUR_APP_ID";
            // The reply is observed on the main thread; an empty Maybe becomes an error at
            // toSingle in checkForDbUpdate.
            return dbApiService.checkIfDbUpdateAvailble(appVersion, dbVersion, userName, passWord)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        return null;
    }

    /**
     * Called on the io scheduler from onCreate. Each topic is subscribed only while its flag reads
     * NOTREGISTERED; a success listener on the main thread stores REGISTERED, so a failed
     * subscribe is retried on the next launch. DBAVAILABLE is always attempted, while RAILNEWS and
     * HOLIDAYSEASON depend on their settings.
     */
    public final Boolean registerNotifications() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both settings default to true, so a fresh install subscribes to all three topics.
        boolean newsNotify = prefs.getBoolean(getString(R.string.railnewsnotify), true);
        boolean holidayNotify = prefs.getBoolean(getString(R.string.holidaybooking), true);

        String pref = prefs.getString("notification", "NOTREGISTERED");
        if (pref != null && pref.contentEquals("NOTREGISTERED")) {
            Task<Void> availTask = FirebaseMessaging.getInstance().subscribeToTopic("DBAVAILABLE");
            availTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, v -> {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("notification", "REGISTERED");
                editor.apply();
            });
        }
        if (newsNotify) {
            String newsPref = prefs.getString("newsregistered", "NOTREGISTERED");
            if (newsPref != null && newsPref.contentEquals("NOTREGISTERED")) {
                Task<Void> newsTask = FirebaseMessaging.getInstance().subscribeToTopic("RAILNEWS");
                newsTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, v -> {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("newsregistered", "REGISTERED");
                    editor.apply();
                });
            }
        }

        if (holidayNotify) {
            String holidayPref = prefs.getString("hldyregistered", "NOTREGISTERED");
            if (holidayPref != null && holidayPref.contentEquals("NOTREGISTERED")) {
                Task<Void> holidayTask = FirebaseMessaging.getInstance().subscribeToTopic("HOLIDAYSEASON");
                holidayTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, v -> {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("hldyregistered", "REGISTERED");
                    editor.apply();
                });
            }
        }

        // Notification channels exist only from Android 8; their ids match the topic names.
        // Creating a channel that already exists with the same values has no effect, so repeating
        // this on every launch does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel availChannel = new NotificationChannel("DBAVAILABLE", "Notificatons when new db available.", NotificationManager.IMPORTANCE_LOW);
            NotificationChannel holidayChannel = new NotificationChannel("HOLIDAYSEASON", "Notificatons to advance book tickets for holiday seasons.", NotificationManager.IMPORTANCE_LOW);
            NotificationChannel newsChannel = new NotificationChannel("RAILNEWS", "Notificatons - Railway important news.", NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(availChannel);
            notificationManager.createNotificationChannel(holidayChannel);
            notificationManager.createNotificationChannel(newsChannel);
        }

        // The result is always true, and the subscriber in onCreate ignores it.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is only closed; otherwise the back-stack check below runs.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        } else {
            // The back stack is popped below, so the default handling runs only when it is empty.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        int backStack = fm.getBackStackEntryCount();
        // When the back stack is empty, super.onBackPressed has already run above, and the toolbar
        // title goes back to railapps.
        if (backStack > 0) {
            fm.popBackStack();
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle("railapps");
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored theme codes map as follows: 2 is dark, 3 is battery saver, 1 keeps soft, and any
        // other value becomes light. Soft is also the default when nothing is stored. The theme is
        // set before super.onCreate and setContentView.
        // (4 is taken out of the light case: it gives the default theme.)
        Theme theme = Theme.THEME_SOFT;
        int themeCode = PreferenceManager.getDefaultSharedPreferences(this).getInt("MYTHEME", theme.code);
        if (themeCode == Theme.THEME_DARK.code) {
            theme = Theme.THEME_DARK;
        } else if (themeCode == Theme.THEME_BATTERY_SAVER.code) {
            theme = Theme.THEME_BATTERY_SAVER;
        } else if (themeCode == Theme.THEME_DEFAULT.code) {
            theme = Theme.THEME_DEFAULT;
        } else if (themeCode != Theme.THEME_SOFT.code) {
            theme = Theme.THEME_LIGHT;
        }
        // applyTheme reads this static field, so it has to be set first.
        AppHelpers.theme = theme;
        AppHelpers.applyTheme(this, false);

        // Leaves no receiver from an earlier instance; startDownload creates a fresh one.
        downloadReceiver = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        agreed = prefs.getBoolean("agreed", false);
        recreate = prefs.getBoolean("recreate", false);
        dbForced17 = prefs.getInt("dbforced17",0);
        subscriptions = new CompositeDisposable();
        // Clearing the stored flag keeps onPostResume, which reads the same key, from recreating
        // the activity again right after this recreate.
        if (recreate) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("recreate", false);
            editor.apply();
        }
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        Context applicationContext = getApplicationContext();
        // The shared session holder is created once per process and reused by later activity
        // instances.
        if (SessionHolder.instance == null) {
            SessionHolder.instance = new SessionHolder();
        }
        // Move a downloaded database into place, or copy the bundled one on first run
        File dbFile = applicationContext.getDatabasePath("trainDb.db");
        File tempDbFile = applicationContext.getDatabasePath("trainDb_temp.db");
        // saveDbInfo stores dbVer once a whole database is in place. Without it the file is left
        // from a copy that failed partway (or the empty one opened after it), so it is copied again.
        if (!prefs.contains("dbVer")) {
            SQLiteDatabase.deleteDatabase(dbFile);
        }
        // A temp file means a downloaded database is waiting; it replaces trainDb.db here, before
        // the repository opens the file.
        if (tempDbFile.exists()) {
            if (dbFile.exists()) {
                dbFile.delete();
            }
            tempDbFile.renameTo(dbFile);
            // After a successful rename this path no longer exists; if the rename failed, the temp
            // file is deleted, so it is not tried again next launch.
            applicationContext.getDatabasePath("trainDb_temp.db").delete();
        } else if (!dbFile.exists()) {
            if (dbFile.getParentFile() != null) {
                // On a fresh install the databases directory may not exist yet, and
                // FileOutputStream would fail without it.
                dbFile.getParentFile().mkdirs();
            }
            try {
                InputStream input = applicationContext.getAssets().open("mumbaiDb3.db");
                OutputStream output = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer, 0, 1024);
                    // read returns -1 at end of stream; stopping at zero as well ends the copy.
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                output.flush();
                output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Taken only after the file is settled, so the repository opens the moved or copied
        // database.
        viewModel.repository = TrainRepository.getInstance(applicationContext);
        // The flag is set to true on the first launch; no prompt is shown first.
        if (!agreed) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("agreed", true);
            editor.apply();
        }
        // Stores the current database date and version in prefs. Errors are discarded by
        // onDbInfoError.
        subscriptions.add(viewModel.repository.getDbInformation().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::saveDbInfo,MainActivity::onDbInfoError));

        // Called only after the theme is set and the database file is prepared.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Show the navigation drawer icons in their own colours
        navigationView.setItemIconTintList(null);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.vpager);
        // The adapter gets the activity's CompositeDisposable, so anything its pages add is
        // disposed together with the activity.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), this, subscriptions));
        tabLayout.setupWithViewPager(viewPager);

        Intent intent = getIntent();
        // Extras are acted on only when JOBID is present and the launch is not from recents, so
        // reopening from history does not show the dialog again; update also removes JOBID before
        // restarting.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("JOBID")
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            Bundle extras = intent.getExtras();
            int jobId = extras.getInt("JOBID");
            switch (jobId) {
                // JOBID 11 asks whether to download a new database; the positive button starts
                // checkForDbUpdate.
                case 11:
                    String title = extras.getString("title");
                    String body = extras.getString("body");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    if (title != null) {
                        builder.setTitle(title);
                    }
                    builder.setMessage(body);
                    DialogInterface.OnClickListener downloadListener = (dialog, which) -> {
                        cancelNotifications();
                        checkForDbUpdate();
                    };
                    builder.setPositiveButton("Download in background", downloadListener);
                    DialogInterface.OnClickListener cancelListener = (dialog, which) -> cancelNotifications();
                    builder.setNegativeButton("Cancel", cancelListener);
                    builder.show();
                    break;
                // JOBID 12 and 13 show the body in a snackbar that stays until OK is pressed; any
                // other JOBID is ignored.
                case 12:
                case 13:
                    String notification = extras.getString("body");
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.container), notification, Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = snackbar.getView();
                    TypedValue typedValue = new TypedValue() ;
                    // With resolveRefs true, typedValue.data holds the resolved colour, not a
                    // reference to it.
                    getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
                    snackbarView.setBackgroundColor(typedValue.data);
                    View.OnClickListener okListener = view -> dismissSnackbar(snackbar, view);
                    snackbar.setAction("OK", okListener);
                    snackbar.show();
                    cancelNotifications();
                    break;
            }
        }

        // The request runs when either the fine or the coarse location permission is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The explanation dialog appears only when the system asks for a rationale for both
            // permissions; its OK button requests them with code 10.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                String label = getResources().getString(R.string.permission_needed);
                builder.setTitle(label);
                String content = getResources().getString(R.string.permissin_message);
                builder.setMessage(content);
                builder.setPositiveButton(getResources().getString(R.string.ok_),
                        (dialog, which) ->
                                ActivityCompat.requestPermissions(MainActivity.this, new String[] {
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10));
                DialogInterface.OnClickListener dismissListener = (dialog, which) -> dialog.dismiss();
                builder.setNegativeButton("cancel", dismissListener);
                AlertDialog rationaleDialog = builder.create();
                rationaleDialog.show();
            } else {
                // Fine and coarse location are requested with code 10, which onRequestPermissionsResult
                // handles; background too only on Android 10 (later versions refuse it in the same request).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(MainActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 10);
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                }
            }
        }
        // registerNotifications runs and is observed on the io thread; the Boolean result is
        // dropped and errors go to onNotificationError.
        Single<Boolean> registration = Single.fromCallable(this::registerNotifications).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
        subscriptions.add(registration.subscribe(response -> {}, MainActivity::onNotificationError));
    }

    /**
     * Reads the message and discards it, so a failed topic registration is silent.
     */
    public static void onNotificationError(Throwable e) throws Exception {
        e.getMessage();
    }

    /**
     * Runs when the snackbar's OK action is tapped.
     */
    public static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // LocationService is stopped, pending Rx work is cancelled, the receiver is unregistered
        // only if startDownload created it, and the activity stops observing SignalNotifier.
        super.onDestroy();
        stopService(new Intent(this, LocationService.class));
        subscriptions.dispose();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        SignalNotifier.instance.deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.language) {
            LanguageDialog dialog = new LanguageDialog();
            dialog.show(fragmentManager, "Language");
            return true;
        } else if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        } else if (id == R.id.clear_search) {
            // item1 to item3 are the stored recent searches. The list on screen is cleared, and
            // the toast shown, only when a SearchFragment is attached and its adapter has items.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("item1");
            editor.remove("item2");
            editor.remove("item3");
            editor.apply();
            if (searchFragment != null) {
                RecentAdapter adapter = searchFragment.recentAdapter;
                if (adapter != null && adapter.items.size() != 0) {
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(this, "Recent Searches Cleared", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.news) {
            Intent newsIntent = new Intent(this, NewsSearchActivity.class);
            Bundle bundle = new Bundle();
            // The query travels in a nested Bundle stored under the key bundle.
            bundle.putString("NEWSSEARCH", "Indian Railway IRCTC");
            newsIntent.putExtra("bundle", bundle);
            startActivity(newsIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer offers the options menu's actions under the same ids.
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Either a stored recreate flag or dbforced17 equal to 1 recreates the activity; onCreate
        // clears recreate, but dbforced17 is not changed in this class.
        recreate = prefs.getBoolean("recreate", false);
        dbForced17 = prefs.getInt("dbforced17",0);
        if (recreate || dbForced17 == 1) {
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // check if the location permission is granted
        if (requestCode == 10) {
            boolean allGranted = false;

            // Only the first result is checked: fine location in the Android 10+ request and the
            // rationale request, coarse location in the older one.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                allGranted = true;
            }

            // now, check if any permission is permanently denied
            boolean somePermissionsForeverDenied = false;
            // A false rationale answer for either permission counts as permanently denied.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                somePermissionsForeverDenied = true;
            }

            // If the permission was refused and the system will not ask again, the user is sent to
            // the app's system settings page instead.
            if (!allGranted && somePermissionsForeverDenied) {
                // user has permanently denied this permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String label = getResources().getString(R.string.requires_permission);
                builder.setTitle(label);
                String content = getResources().getString(R.string.setting_perm_message);
                builder.setMessage(content);

                builder.setPositiveButton(getResources().getString(R.string.take_me_to_settings),
                        (dialog, which) -> {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 101);
                        });
                builder.setNegativeButton(getResources().getString(R.string.calcel_),
                        (dialog, which) -> dialog.cancel());
                builder.show();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // update uses this flag to act only while the activity is visible.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Set by onAttachFragment; clear_search reads its adapter.
     */
    public SearchFragment searchFragment;

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only SearchFragment instances are kept; if several attach, the last one wins.
        if (fragment instanceof SearchFragment) {
            searchFragment = (SearchFragment) fragment;
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only the value 67422 triggers the reload, and only while the activity is started; other
        // values are ignored.
        if ((Integer) arg == 67422 && started == true) {
            Intent intent = getIntent();
            // Removing JOBID keeps the restarted activity from showing the notification dialog
            // again.
            intent.removeExtra("JOBID");
            // Reopen the database so that the downloaded file is used
            if (DatabaseHolder.instance != null) {
                synchronized (DatabaseHolder.lock) {
                    // With no open database, one is built with the first migration. Otherwise close()
                    // is called on the current one and it is rebuilt with both migrations. The
                    // lock keeps the swap from interleaving with other users of
                    // DatabaseHolder.lock.
                    if (DatabaseHolder.instance.database == null) {
                        RoomDatabase.Builder<TrainDatabase> builder = Room.databaseBuilder(this, TrainDatabase.class, "trainDb.db");
                        builder.addMigrations(DatabaseHolder.FIRST_MIGRATION);
                        DatabaseHolder.instance.database = builder.build();
                    } else {
                        DatabaseHolder.instance.database.close();
                        RoomDatabase.Builder<TrainDatabase> builder = Room.databaseBuilder(this, TrainDatabase.class, "trainDb.db");
                        builder.addMigrations(DatabaseHolder.FIRST_MIGRATION);
                        builder.addMigrations(DatabaseHolder.SECOND_MIGRATION);
                        DatabaseHolder.instance.database = builder.build();
                    }
                }
            }
            // Every DAO is fetched again from the rebuilt database, so the repository stops using
            // DAOs tied to the closed one.
            TrainRepository.instance.database = DatabaseHolder.getInstance(this).database;
            TrainRepository repository = TrainRepository.instance;
            repository.trainDao = repository.database.getTrainInfoDao();
            repository.stationDao = repository.database.getStationDao();
            repository.routeDao = repository.database.getRouteDao();
            repository.infoDao = repository.database.getDateVersionDao();
            repository.fareDao = repository.database.getFareChargeDao();
            repository.trainTypeDao = repository.database.getTrainTypeDao();
            repository.rangeDao = repository.database.getRangeDao();

            // Finishing and starting the same intent restarts the screen on the new database;
            // 67411 is then published to the other SignalNotifier observers.
            finish();
            startActivity(intent);
            SignalNotifier.instance.publish(67411);
        }
    }
}
