/*
 * Drives a search screen with four autocomplete fields: source and destination stations, a train
 * and a live station. Picking a suggestion writes highlighted text into the field and stores the
 * chosen object in source, destination, train or liveStation. Each field's TextWatcher nulls that
 * object and hides its clear button as soon as text is deleted or emptied. onClick reads these
 * four objects to decide which activity to start or which error snackbar to show. The objects are
 * saved as JSON to the "mypref" file in onStop and read back in onStart, and onResume lists up to
 * three recent records from the default preferences.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ralnodex.railapps.view.TrainListActivity;
import com.ralnodex.railapps.view.TrainLiveStation;
import com.ralnodex.railapps.view.TrainLiveStatus;
import com.ralnodex.railapps.view.mAutocompleteTV;
import com.rail.mumbai.R;

import app.util.AdsHelper;
import app.util.TrainRecord;
import app.util.AppHelpers;
import app.model.LocalizedText;
import app.model.TrainInfo;
import app.model.route.StationPair;
import app.melbetor.stickyheader.TrainSearchAdapter;
import app.melbetor.stickyheader.StationAutoCompleteAdapter;
import app.melbetor.stickyheader.RecentAdapter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Objects;

public class SearchFragment extends Fragment implements View.OnClickListener, RecentAdapter.ClickListener {

    /**
     * The four input fields are bound in onViewCreated, and every method that writes to them
     * depends on that having run.
     */
    public mAutocompleteTV sourceView, destView, trainView, liveStationView;
    /**
     * These are the current selections; each is null when nothing is chosen, and the watchers
     * reset them to null on any deletion.
     */
    public LocalizedText source, destination, liveStation;
    public TrainInfo train;
    public Button clearFromButton, clearToButton, clearTrainButton, clearLiveStationButton;
    public RecyclerView recentList;
    /**
     * There is one instance of each watcher per fragment, so updateField can remove and re-add the
     * very same listener object.
     */
    public final SourceWatcher sourceWatcher = new SourceWatcher();
    public final DestWatcher destWatcher = new DestWatcher();
    public final TrainWatcher trainWatcher = new TrainWatcher();
    public final LiveStationWatcher liveStationWatcher = new LiveStationWatcher();
    public SharedPreferences prefs;
    public Gson gson;
    public RecentAdapter recentAdapter;
    public TrainSearchAdapter trainAdapter;
    public StationAutoCompleteAdapter stationAdapter;
    /**
     * Bag of disposables for rx .
     **/
    public CompositeDisposable disposables;

    /**
     * Shows the picked station as a leading space, its label, two spaces and the localized text,
     * highlighting from index 0 to label length plus 2. For label "ABC" the text is " ABC  ..."
     * and the span [0,5) covers the space, ABC and the first separator space. The id argument is
     * not the adapter id but a field code passed from onViewCreated: 100 stores liveStation, 700
     * source, 300 destination, and any other value stores nothing.
     */
    public final void onSuggestionPicked(mAutocompleteTV tv, AdapterView<?> adapterView, int position, long id) {
        LocalizedText selectedItem = (LocalizedText) adapterView.getItemAtPosition(position);
        String textSrc = " " + selectedItem.label + "  " + (selectedItem.getLocalizedText());
        Spannable sbt = new SpannableString(textSrc);
        Object spanObj = new BackgroundColorSpan(Color.rgb(164, 212, 174));
        sbt.setSpan(spanObj, 0, selectedItem.label.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sbt, TextView.BufferType.SPANNABLE);
        if (AppHelpers.isDarkTheme()) {
            tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv.setTextColor(getResources().getColor(R.color.black));
        }
        hideKeyboard(tv);
        // The selection is assigned after setText, so it holds whatever the watcher run triggered
        // by setText did.
        if (id == 100) {
            liveStation = selectedItem;
        }
        if (id == 700) {
            source = selectedItem;
        }
        if (id == 300) {
            destination = selectedItem;
        }
    }

    /**
     * Emptying the text fires the field's watcher with zero inserted characters, which nulls the
     * matching selection and hides the clear button.
     */
    public final void clearField(mAutocompleteTV tv) {
        tv.getText().clear();
    }

    /**
     * Does nothing when the fragment is detached, because getContext returns null then.
     */
    public final void hideKeyboard(mAutocompleteTV tv) {
        InputMethodManager imm = null;
        if (getContext() != null) {
            imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
        }
    }

    /**
     * Uses the same format as onSuggestionPicked, but allows a null label. The text then reads
     * "null" and no highlight is applied. Does not store station.
     */
    public final void showStationText(mAutocompleteTV tv, LocalizedText station) {
        String textSrc = " " + station.label + "  " + (station.getLocalizedText());
        Spannable sbt = new SpannableString(textSrc);
        if (station.label != null) {
            Object spanObj = new BackgroundColorSpan(Color.rgb(164, 212, 174));
            sbt.setSpan(spanObj, 0, station.label.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(sbt, TextView.BufferType.SPANNABLE);
        if (AppHelpers.isDarkTheme()) {
            tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the selections saved by onSaveInstanceState under the same four keys; onStart
        // runs later and assigns all four again from the "mypref" file.
        if (savedInstanceState != null) {
            source = savedInstanceState.getParcelable("srcobj");
            destination = savedInstanceState.getParcelable("destobj");
            liveStation = savedInstanceState.getParcelable("livestnsrcobj");
            train = savedInstanceState.getParcelable("trainobj");
        }

    }

    /**
     * Rewrites a station field without losing its selection. fieldCode 100 picks the source
     * watcher and anything else picks the destination one, so it must match tv. A null station
     * leaves the field untouched.
     */
    public final void updateField(mAutocompleteTV tv, LocalizedText stationName, int fieldCode) {
        if (stationName == null) {
            return;
        }
        // The listener is detached first because clearing the text would otherwise run the watcher
        // with a zero count and null the selection this method is about to show; during
        // swapStations that would lose the swapped value.
        if (fieldCode == 100) {
            sourceView.removeTextChangedListener(sourceWatcher);
        } else {
            destView.removeTextChangedListener(destWatcher);
        }
        tv.getText().clear();
        String textSrc = " " + stationName.label + "  " + (stationName.getLocalizedText());
        Spannable sbt = new SpannableString(textSrc);
        Object spanObj = new BackgroundColorSpan(Color.rgb(164, 212, 174));
        // The label must be non-null here, since its length sets the span end.
        sbt.setSpan(spanObj, 0, stationName.label.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sbt, TextView.BufferType.SPANNABLE);
        if (AppHelpers.isDarkTheme()) {
            tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv.setTextColor(getResources().getColor(R.color.black));
        }
        // Re-attached only after setText, so later user edits clear the selection again.
        if (fieldCode == 100) {
            sourceView.addTextChangedListener(sourceWatcher);
        } else {
            destView.addTextChangedListener(destWatcher);
        }
    }

    /**
     * Runs only when both stations are chosen; otherwise the tap shows no animation and changes
     * nothing. The objects are swapped first, then each field is redrawn, with code 100 for the
     * source and 200 for the destination so updateField detaches the matching watcher.
     */
    public void swapStations(ImageView swapButton, View view) {
        if (source != null && destination != null) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.swapanim);
            swapButton.startAnimation(anim);
            LocalizedText sourceTemp = source;
            source = destination;
            destination = sourceTemp;
            updateField(sourceView, source, 100);
            updateField(destView, destination, 200);
        }
    }

    /**
     * The adapter id is ignored here; both the stored train and the shown text come from the
     * clicked position.
     */
    public void onTrainSelected(AdapterView parent, View view, int position, long id) {
        TrainInfo selectedTrain = (TrainInfo) parent.getItemAtPosition(position);
        showTrainText(trainView, selectedTrain);
        hideKeyboard(trainView);
        train = selectedTrain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The disposable bag is created before the adapters that receive it; onDestroy disposes
        // it.
        disposables = new CompositeDisposable();
        AdsHelper.initialize(getContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        super.onCreate(savedInstanceState);
        // Both adapters start from this same empty list instance.
        ArrayList<LocalizedText> stns = new ArrayList<>();
        stationAdapter = new StationAutoCompleteAdapter(getActivity(), R.layout.custom_dropdown, stns, disposables);
        trainAdapter = new TrainSearchAdapter(getActivity(), R.layout.dropdown_train_name_no,
                stns, disposables);
    }

    /**
     * Sends the pair's origin and destination both as localized names and as labels, under
     * separate extras; view and position are not read.
     */
    public void openTrainStatus(View view, int position, String trainNo, String trainName, StationPair stationPair) {
        Intent intent = new Intent(getContext(), TrainLiveStatus.class);
        intent.putExtra("trainNo", trainNo);
        intent.putExtra("tname", trainName);
        intent.putExtra("sourcestn", stationPair.origin.getLocalizedText());
        intent.putExtra("deststn", stationPair.destination.getLocalizedText());
        intent.putExtra("srcCode", stationPair.origin.label);
        intent.putExtra("dstCode", stationPair.destination.label);
        startActivity(intent);
    }

    /**
     * Passes liveStation as a Parcelable extra; both callers in onClick ensure it is set before
     * calling.
     */
    public final void openLiveStation() {
        Intent intent = new Intent(getActivity(), TrainLiveStation.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("liveStnObject", liveStation);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses the station layout but with only one separator space, so the highlight of origin length
     * plus 2 also covers that space: origin "123" gives " 123 name..." and the span [0,5) covers "
     * 123 ". origin must be non-null.
     */
    public final void showTrainText(mAutocompleteTV tv, TrainInfo trainInfo) {
        String textTrain = " " + trainInfo.origin + " " + (trainInfo.getLocalizedName());
        Spannable sbt = new SpannableString(textTrain);
        Object spanObj = new BackgroundColorSpan(Color.rgb(164, 212, 174));
        sbt.setSpan(spanObj, 0, trainInfo.origin.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sbt, TextView.BufferType.SPANNABLE);
        if (AppHelpers.isDarkTheme()) {
            tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_spot, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        // Disposes everything added to the bag that was shared with both adapters.
        disposables.dispose();
        // RecentAdapter keeps the fragment of the last tap in a static; a destroyed one is let go.
        if (RecentAdapter.sharedListener == this) RecentAdapter.sharedListener = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the recent list from up to three JSON records under item1 to item3. An empty string
     * means the slot is unused. Needs gson and recentList from onViewCreated, which runs before
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String item1, item2, item3;
        ArrayList<TrainRecord> records = new ArrayList<>();
        item1 = prefs.getString("item1", "");
        item2 = prefs.getString("item2", "");
        item3 = prefs.getString("item3", "");
        // Each non-empty slot is parsed in slot order and gaps close up: item1 empty with item2
        // and item3 set gives a list of two records.
        if (!Objects.equals(item1, "")) {
            TrainRecord record1 = gson.fromJson(item1, TrainRecord.class);
            records.add(record1);
        }
        if (!Objects.equals(item2, "")) {
            TrainRecord record2 = gson.fromJson(item2, TrainRecord.class);
            records.add(record2);
        }
        if (!Objects.equals(item3, "")) {
            TrainRecord record3 = gson.fromJson(item3, TrainRecord.class);
            records.add(record3);
        }

        // When all three slots are empty, recentList keeps whatever adapter it already had.
        if ((!Objects.equals(item1, "")) || (!Objects.equals(item2, "")) || (!Objects.equals(item3, ""))) {
            // A fresh adapter and layout manager are set on every resume that finds at least one
            // record, with this fragment as the click listener.
            recentAdapter = new RecentAdapter(records, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recentList.setLayoutManager(linearLayoutManager);
            recentList.setItemAnimator(new DefaultItemAnimator());
            recentList.setAdapter(recentAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the keys onActivityCreated reads; a null selection is stored as null and comes back
        // as null.
        outState.putParcelable("srcobj", source);
        outState.putParcelable("destobj", destination);
        outState.putParcelable("trainobj", train);
        outState.putParcelable("livestnsrcobj", liveStation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the JSON written by onStop; Gson turns a missing key (null) into a null object,
        // and a stored "null" string also parses to null.
        SharedPreferences pref = requireContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String jsonSrc = pref.getString("srckey", null);
        String jsonDest = pref.getString("destkey", null);
        String jsonLiveStn = pref.getString("livestnsrckey", null);
        String jsonTrain = pref.getString("trainkey", null);
        final Gson gson = new Gson();
        this.source = gson.fromJson(jsonSrc, LocalizedText.class);
        this.liveStation = gson.fromJson(jsonLiveStn, LocalizedText.class);
        this.train = gson.fromJson(jsonTrain, TrainInfo.class);
        // Setting the text fires the watchers with a non-zero count, so the selections just read
        // are kept.
        if (train != null) {
            showTrainText(trainView, train);
        }
        this.destination = gson.fromJson(jsonDest, LocalizedText.class);
        // The station fields are redrawn only when both ends are present; a lone source stays
        // stored but its field is not refilled here.
        if (source != null && destination != null) {
            showStationText(sourceView, source);
            showStationText(destView, destination);
        }
        if (liveStation != null) {
            showStationText(liveStationView, liveStation);
        }
    }

    @Override
    public void onStop() {
        // Every selection is written, including null ones, which Gson writes as the string "null";
        // apply saves in the background.
        SharedPreferences.Editor editor = requireContext().getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String jsonSrc = gson.toJson(source);
        String jsonDest = gson.toJson(destination);
        String jsonLiveStn = gson.toJson(liveStation);
        String jsonTrain = gson.toJson(train);
        editor.putString("srckey", jsonSrc);
        editor.putString("destkey", jsonDest);
        editor.putString("livestnsrckey", jsonLiveStn);
        editor.putString("trainkey", jsonTrain);
        editor.apply();
        super.onStop();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        // Binds the views; this must finish before onStart and onResume, which write to these
        // fields and to recentList.
        sourceView = root.findViewById(R.id.spot_autocompleteFrom);
        clearFromButton = root.findViewById(R.id.clear_text__button_from);
        clearToButton = root.findViewById(R.id.clear_text__button_to);
        clearTrainButton = root.findViewById(R.id.autocompleteTrain_clear);
        clearLiveStationButton = root.findViewById(R.id.autocompleteLiveStation_clear);
        final ImageView swapButton = root.findViewById(R.id.swapIcon);
        destView = root.findViewById(R.id.spot_autocomplete_to);
        trainView = root.findViewById(R.id.autocompleteTrain);
        liveStationView = root.findViewById(R.id.autocompleteLiveStation);
        ImageView liveStationSearchButton = root.findViewById(R.id.live_station_search_btn);
        FrameLayout findTrainsButton = root.findViewById(R.id.findTrainsFl);
        FrameLayout spotButton = root.findViewById(R.id.spotSearchFl);
        recentList = root.findViewById(R.id.train_scroll);

        // All three station fields share one adapter instance.
        sourceView.setAdapter(stationAdapter);
        destView.setAdapter(stationAdapter);
        liveStationView.setAdapter(stationAdapter);
        trainView.setAdapter(trainAdapter);

        swapButton.setOnClickListener(view -> swapStations(swapButton, view));

        // The last argument is a field code rather than the adapter id: 700 for source, 300 for
        // destination, 100 for the live station, matching onSuggestionPicked.
        sourceView.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionPicked(sourceView, adapterView, i, 700));

        destView.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionPicked(destView, adapterView, i, 300));

        trainView.setOnItemClickListener(this::onTrainSelected);

        liveStationView.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionPicked(liveStationView, adapterView, i, 100));

        // All seven buttons route to onClick, which tells them apart by view id.
        findTrainsButton.setOnClickListener(this);
        spotButton.setOnClickListener(this);
        clearFromButton.setOnClickListener(this);
        clearToButton.setOnClickListener(this);
        clearTrainButton.setOnClickListener(this);
        clearLiveStationButton.setOnClickListener(this);
        liveStationSearchButton.setOnClickListener(this);

        // Watchers are attached after the adapters and click listeners; from here on, any deletion
        // in a field clears its selection.
        sourceView.addTextChangedListener(sourceWatcher);
        destView.addTextChangedListener(destWatcher);
        trainView.addTextChangedListener(trainWatcher);
        liveStationView.addTextChangedListener(liveStationWatcher);
        // onResume uses this instance to parse the recent records.
        gson = new Gson();
        final LinearLayout adLayout = root.findViewById(R.id.ad);
        AdsHelper.showBanner(getContext(), adLayout, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    @Override
    public void onClick(View view) {
        // With only a source, the search becomes a live station search for it; with both, a train
        // list opens; a destination alone or nothing shows the error.
        if (view.getId() == R.id.findTrainsFl) {
            if ((source == null) && (destination == null)) {
                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.enter_source_dest_text), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.color_errors));
                snackbar.show();
            } else if (((source != null) && (destination == null))) {
                liveStation = source;
                openLiveStation();
            } else if (source != null) {
                Intent jumpTrainList = new Intent(getActivity(), TrainListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("Stationsrcobj", source);
                bundle.putParcelable("Stationdestobj", destination);
                jumpTrainList.putExtras(bundle);
                startActivity(jumpTrainList);
            } else {
                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.enter_source_dest_text), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.color_errors));
                snackbar.show();
            }
        }

        // The id checks are separate ifs; only the block whose id matches the clicked view runs.
        if (view.getId() == R.id.live_station_search_btn) {
            if (liveStation != null) {
                openLiveStation();
            } else {
                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.enter_stn_name_text), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.color_errors));
                snackbar.show();
            }
        }

        if (view.getId() == R.id.spotSearchFl) {
            // The whole train object goes as a Parcelable under "Trainobj", unlike
            // openTrainStatus, which sends strings.
            if (train != null) {
                Intent jumpTrainLiveActivity = new Intent(getActivity(), TrainLiveStatus.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("Trainobj", train);
                jumpTrainLiveActivity.putExtras(bundle);
                startActivity(jumpTrainLiveActivity);
            } else {
                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.enter_train_name_no_text), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.color_errors));
                snackbar.show();
            }
        }

        // Each clear button relies on its field's watcher to null the selection once the text is
        // emptied.
        if (view.getId() == R.id.clear_text__button_from) {
            clearField(sourceView);
        }
        if (view.getId() == R.id.clear_text__button_to) {
            clearField(destView);
        }
        if (view.getId() == R.id.autocompleteTrain_clear) {
            clearField(trainView);
        }
        if (view.getId() == R.id.autocompleteLiveStation_clear) {
            clearField(liveStationView);
        }
    }

    /**
     * Shows the clear button while characters are inserted. An insertion of zero characters, which
     * is what any deletion reports, or an empty field nulls liveStation and hides the button.
     * Typing after a pick keeps the earlier selection.
     */
    public class LiveStationWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Deleting one character gives count 0, so even an edit from "ABC" to "AB" drops the
            // selection.
            if (!(count == 0 || s.length() == 0)) {
                clearLiveStationButton.setVisibility(View.VISIBLE);
            } else {
                liveStation = null;
                clearLiveStationButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Applies the same rule as LiveStationWatcher, clearing train and toggling clearTrainButton.
     */
    public class TrainWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!(count == 0 || s.length() == 0)) {
                clearTrainButton.setVisibility(View.VISIBLE);
            } else {
                train = null;
                clearTrainButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Applies the same rule for the destination field and clearToButton.
     */
    public class DestWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!(count == 0 || s.length() == 0)) {
                clearToButton.setVisibility(View.VISIBLE);
            } else {
                destination = null;
                clearToButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Applies the same rule for the source field and clearFromButton.
     */
    public class SourceWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!(count == 0 || s.length() == 0)) {
                clearFromButton.setVisibility(View.VISIBLE);
            } else {
                source = null;
                clearFromButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
