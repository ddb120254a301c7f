/*
 * Shows a searchable list of railway news. A query that is typed, spoken or passed in the
 * launching intent's bundle is URL-encoded into an RSS search URL, whose base comes from the
 * news_feed_url preference. The feed is loaded on an IO thread and rendered on the main thread by
 * rebuilding the NewsAdapter's rows, with advertisement rows mixed in. The CompositeDisposable
 * created in onCreate collects every fetch and is disposed in onDestroy, so fetchNews only works
 * between those two calls. Speech input comes back through onActivityResult, which fills the
 * search field and hands a 10-character result to OfficialRailActivity as a PNR.
 */
package com.ralnodex.railapps.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.rail.mumbai.R;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import app.util.AdsHelper;
import app.rail.common.model.entity.NewsChannel;
import app.melbetor.stickyheader.NewsItem;
import app.model.route.NewsFeed;
import app.net.rss.RssFeedLoader;
import app.melbetor.stickyheader.NewsAdapter;

import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NewsSearchActivity extends AppCompatActivity
        implements
            View.OnClickListener {

    /**
     * Set to null whenever the text watcher sees the field emptied or characters deleted.
     */
    public String lastQuery;
    public mAutocompleteTV searchField;
    /**
     * Assigned in onCreate; FocusListener calls it with no null check, so focus changes must not
     * arrive before onCreate.
     */
    public InputMethodManager inputMethodManager = null;
    public RecyclerView newsList;

    public NewsAdapter newsAdapter;

    /**
     * Hides the soft keyboard when the search field loses focus; focus changes on any other view
     * do nothing.
     */
    public class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.newssearch_actv:
                    if (!hasFocus) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Query for the first load: the NEWSSEARCH string from the intent's "bundle" extra, or the
     * fixed fallback when the bundle or key is absent.
     */
    public String defaultQuery;
    /**
     * Holds every feed subscription; created in onCreate and set to null after disposal in
     * onDestroy, so fetchNews depends on being called between the two.
     */
    public CompositeDisposable disposables;
    /**
     * Looks up the input service on each call instead of using the field, and does nothing if the
     * service is null.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Stores the query and feed on the adapter, may pin a link row at the top, then rebuilds
     * adapter.rows from scratch and notifies the list. It runs on the main thread as fetchNews's
     * success callback; the throws clause matches the RxJava consumer it is passed as.
     */
    public void showNewsFeed(final String request, final NewsFeed response) throws Exception {
        NewsAdapter adapter = newsAdapter;
        adapter.response = response;
        adapter.query = request;
        int position = 0;
        if (request != null && response != null) {
            NewsChannel channel = response.channel;
            if (channel != null && channel.items != null) {
                // pin a link to the full list for cancelled or diverted trains
                if (request.toLowerCase().contains("cancelled")) {
                    NewsItem item = new NewsItem();
                    item.title = "Cancelled trains list - RunningStatus.in";
                    item.link = "https://runningstatus.in/cancelledtrains";
                    // Index 0 makes the pinned link the first row. The match ignores case, and
                    // "cancelled" is checked first, so a query containing both words gets only the
                    // cancelled link.
                    adapter.response.channel.items.add(0, item);
                } else if (adapter.query.toLowerCase().contains("diverted")) {
                    NewsItem item = new NewsItem();
                    item.title = "Diverted trains list - RunningStatus.in";
                    item.link = "https://runningstatus.in/divertedtrains";
                    adapter.response.channel.items.add(0, item);
                }
            }
        }
        NewsAdapter.ViewType adType;
        adType = NewsAdapter.ViewType.ADVERTISEMENT;
        // Rows are cleared even when the feed or its items are null, which leaves the list empty.
        adapter.rows.clear();
        NewsFeed current = adapter.response;
        if (current != null) {
            NewsChannel channel = current.channel;
            if (channel != null) {
                List<NewsItem> items = channel.items;
                if (items != null) {
                    for (NewsItem item : items) {
                        List<NewsAdapter.Row> rows = adapter.rows;
                        // position counts content rows only, while an ad row takes rows.size() as
                        // its position. With 45 items, ads follow the 20th and 40th items and a
                        // final ad is added after the loop, giving 48 rows; the 21st item gets
                        // position 20 but sits at list index 21.
                        int next = position + 1;
                        rows.add(new NewsAdapter.Row(position, NewsAdapter.ViewType.CONTENT, item));
                        // an advertisement after every 20 news items
                        if (next % 20 == 0) {
                            rows.add(new NewsAdapter.Row(rows.size(), adType, null));
                        }
                        position = next;
                    }
                    List<NewsAdapter.Row> rows = adapter.rows;
                    // A trailing ad row ends the list whenever items is non-null, so an empty item
                    // list still shows one ad row.
                    rows.add(new NewsAdapter.Row(rows.size(), adType, null));
                }
            }
        }
        newsAdapter.notifyDataSetChanged();
    }
    public final void fetchNews(String request) {
        // Fallback text used as-is only if UTF-8 encoding throws; otherwise the encoded request
        // replaces it.
        String encodedQuery = "Indian Railway";
        final String query;
        try {
            // Form encoding turns spaces into '+', so "Indian Railway" becomes "Indian+Railway".
            encodedQuery = URLEncoder.encode(request, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // keep the default query
        }
        // The path is appended directly after the preference value, so that base URL must end with
        // a slash. The language and region parameters are fixed.
        query = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("news_feed_url", "https://news.google.com/") + "rss/search?q=" + encodedQuery + "&hl=en-IN&gl=IN&ceid=IN:en";
        final RssFeedLoader feedLoader = new RssFeedLoader(query);
        MaybeOnSubscribe<NewsFeed> onSubscribe = feedLoader::load;
        // The Maybe emits at most one feed; load runs on the IO scheduler and the result is
        // delivered on the main thread. Errors and empty completions are dropped, so the previous
        // list stays on screen.
        disposables.add(Maybe.create(onSubscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                response -> showNewsFeed(request, response),
                error -> {},
                () -> {}));
    }
    public void attachBaseContext(Context base) {
        // Wraps the base context so resources resolve in the app's chosen locale.
        super.attachBaseContext(AppHelpers.localizedContext(base));
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one the speak button uses; other results go only to super.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches == null || matches.size() <= 0) {
                return;
            }
            String spokenText = matches.get(0);
            searchField.setText(spokenText);
            // A 10-character spoken result opens the PNR enquiry with it as "pnrNum"; the String
            // goes in through putSerializable and is read back with getStringExtra. Any other
            // length shows the error snackbar. The characters themselves are not checked.
            if (spokenText.length() == 10) {
                Intent intent = new Intent();
                intent.setClass(this, OfficialRailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("pnrNum", spokenText);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Snackbar errorBar = Snackbar.make(findViewById(R.id.main_content), getString(R.string.pnr_snackbar_error), Snackbar.LENGTH_SHORT);
                errorBar.getView().setBackgroundColor(getResources().getColor(R.color.color_errors));
                errorBar.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the layout is
        // inflated.
        AppHelpers.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newssearch_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Must exist before fetchNews runs at the end of onCreate.
        disposables = new CompositeDisposable();
        Bundle intentBundle = getIntent().getBundleExtra("bundle");
        defaultQuery = "Indian Railway IRCTC";
        if (intentBundle != null) {
            defaultQuery = intentBundle.getString("NEWSSEARCH", "Indian Railway IRCTC");
        }
        newsList= findViewById(R.id.rv);
        AdsHelper.initialize(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchField = findViewById(R.id.newssearch_actv);
        final Button searchButton = findViewById(R.id.searchNews);
        final Button clearButton = findViewById(R.id.clear_text__button);
        final ImageView speakButton = findViewById(R.id.speakButton);
        searchField.setText(defaultQuery);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears only when an edit inserted characters into non-empty
                // text. A deletion has count 0, so deleting one character from "abc" hides the
                // button and nulls lastQuery even though "ab" remains.
                if (s.length() != 0 && count != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    lastQuery = null;
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Clearing the text fires onTextChanged with empty text, which hides the button again.
        clearButton.setOnClickListener(
                view -> searchField.getText().clear());
        // The current field text is sent as-is, including when it is empty.
        searchButton.setOnClickListener(view -> {
            hideKeyboard(view);
            fetchNews(searchField.getText().toString());
        });

        speakButton.setOnClickListener(view -> {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Must equal the requestCode that onActivityResult checks.
            final int RQS_GET_PNR = 0;
            startActivityForResult(intent, RQS_GET_PNR);
        });

        FocusListener focusListener = new FocusListener();
        searchField.setOnFocusChangeListener(focusListener);
        newsAdapter= new NewsAdapter(this);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        newsList.setLayoutManager(layoutManager);
        newsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        newsList.setAdapter(newsAdapter);
        // Runs after the adapter is attached, so showNewsFeed has a list to update.
        fetchNews(defaultQuery);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.newsmenuitems, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending loads, so no callback reaches showNewsFeed after destruction.
        disposables.dispose();
        disposables = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.ratting:
                // Opens the store listing for this app's package through ACTION_VIEW.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.rail.mumbai");
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(rateIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * These pass-throughs save no search state, so a recreated activity fetches defaultQuery
     * again.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like Back.
        onBackPressed();
        return true;
    }
    @Override
    public void onClick(View view) {
    }
}
