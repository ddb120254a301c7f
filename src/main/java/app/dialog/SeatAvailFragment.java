/*
 * Lets the user pick a source and destination station, a journey date, a class and a quota, then
 * opens OfficialRailActivity with the two chosen stations. Both station fields autocomplete from
 * one shared adapter. Picking an entry stores its LocalizedText and a display name, and the text
 * watchers null that name again on deletion, so a non-null name marks a chosen station. Stations
 * persist across restarts as Gson JSON in the "mypref" preferences, written in onStop and read in
 * onStart, while names, stations and date also pass through the saved instance state bundle.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.melbetor.stickyheader.SpinnerTextAdapter;
import app.melbetor.stickyheader.StationAutoCompleteAdapter;
import app.model.LocalizedText;
import app.util.AdsHelper;

import com.google.gson.Gson;
import com.ralnodex.railapps.view.OfficialRailActivity;
import com.ralnodex.railapps.view.mAutocompleteTV;
import com.rail.mumbai.R;

import app.util.AppHelpers;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;

public class SeatAvailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public LocalizedText toStation, fromStation;
    public TextView dateView, dayView, monthView;
    /**
     * Journey day of month and zero-based month (0 is January), as kept in the instance state;
     * onViewCreated sets them to tomorrow.
     */
    public int day, month;
    public TextView tomorrowView;

    public String weekday;
    public mAutocompleteTV fromInput, toInput;
    public Button fromClearButton, toClearButton;
    public StationAutoCompleteAdapter stationAdapter;
    /**
     * Text of the chosen stations; null means no station is chosen, which blocks both the seat
     * search and the swap.
     */
    public String fromName, toName;
    /**
     * Single final instances, so setStation can remove and re-add the very same watcher objects.
     */
    public final FromTextWatcher fromWatcher = new FromTextWatcher();
    public final ToTextWatcher toWatcher = new ToTextWatcher();
    /**
     * Created in onCreate, handed to the station adapter, and disposed in onDestroy.
     */
    public CompositeDisposable disposables;
    public SpinnerTextAdapter classAdapter;
    public SpinnerTextAdapter quotaAdapter;

    // id 700 marks the source field, 300 the destination field
    public final void onStationSelected(mAutocompleteTV input, AdapterView<?> adapterView, int position, long id) {
        // Each row of the dropdown is a LocalizedText.
        LocalizedText station = (LocalizedText) adapterView.getItemAtPosition(position);
        String displayText = " " + station.label + "  " + station.getLocalizedText();
        SpannableString spannableString = new SpannableString(displayText);
        // The green background covers the leading space, the label and the first of the two
        // following spaces: for label "CSMT" the text begins " CSMT  " and the span runs from 0 to
        // 6.
        spannableString.setSpan(new BackgroundColorSpan(Color.rgb(164, 212, 174)), 0, station.label.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        input.setText(spannableString, TextView.BufferType.SPANNABLE);
        if (AppHelpers.isDarkTheme()) {
            input.setTextColor(getResources().getColor(R.color.white));
        } else {
            input.setTextColor(getResources().getColor(R.color.black));
        }
        // The keyboard stays open when getContext() returns null.
        InputMethodManager imm = null;
        if (getContext() != null) {
            imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        if (id == 700) {
            // The field's text is stored only when no name is held; a name set earlier is kept.
            if (fromName == null) {
                fromName = input.getText().toString();
            }
            fromStation = station;
        }
        if (id == 300) {
            if (toName == null) {
                toName = input.getText().toString();
            }
            toStation = station;
        }
    }

    public final void showStation(mAutocompleteTV input, LocalizedText localizedText) {
        String displayText = " " + localizedText.label + "  " + localizedText.getLocalizedText();
        SpannableString spannableString = new SpannableString(displayText);
        // Same text format and highlight as onStationSelected, but nothing is stored and the
        // keyboard is left alone.
        spannableString.setSpan(new BackgroundColorSpan(Color.rgb(164, 212, 174)),
                0, localizedText.label.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        input.setText(spannableString, TextView.BufferType.SPANNABLE);
        if (AppHelpers.isDarkTheme()) {
            input.setTextColor(getResources().getColor(R.color.white));
        } else {
            input.setTextColor(getResources().getColor(R.color.black));
        }
    }

    // flag 100 is the source field, 200 the destination; its watcher is detached while the text is replaced
    public final void setStation(mAutocompleteTV input, LocalizedText localizedText, int flag) {
        // A null station leaves the field and its watcher untouched.
        if (localizedText == null) return;
        if (flag == 100) {
            fromInput.removeTextChangedListener(fromWatcher);
        }
        if (flag == 200) {
            toInput.removeTextChangedListener(toWatcher);
        }
        // With the watcher attached, clear() would reach it as a change with zero inserted
        // characters and null the stored name.
        input.getText().clear();
        String displayText = " " + localizedText.label + "  " + localizedText.getLocalizedText();
        SpannableString spannableString = new SpannableString(displayText);
        spannableString.setSpan(new BackgroundColorSpan(Color.rgb(164, 212, 174)), 0,
                localizedText.label.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        input.setText(spannableString, TextView.BufferType.SPANNABLE);
        if (AppHelpers.isDarkTheme()) {
            input.setTextColor(getResources().getColor(R.color.white));
        } else {
            input.setTextColor(getResources().getColor(R.color.black));
        }
        // Reattached only after setText, so later user edits are tracked again.
        if (flag == 100) {
            fromInput.addTextChangedListener(fromWatcher);
        }
        if (flag == 200) {
            toInput.addTextChangedListener(toWatcher);
        }
    }

    public final void updateDate(String weekday, int mDay, int mMonth) {
        String[] months = {"Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

        // mMonth indexes the array from zero, as Calendar.MONTH and DatePicker do: 0 gives "Jan",
        // 11 gives "Dec", and a value outside 0 to 11 throws ArrayIndexOutOfBoundsException.
        String monthName = months[mMonth];
        String dayText = "" + mDay;
        // Only the views change here; the day, month and weekday fields keep their values.
        dateView.setText(dayText);
        dayView.setText(weekday);
        monthView.setText(monthName);
        tomorrowView.setText(weekday);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bundle keys must match those written in onSaveInstanceState. A null bundle leaves the
        // defaults set in onViewCreated.
        if (savedInstanceState != null) {
            fromName = savedInstanceState.getString("sourcestn");
            toName = savedInstanceState.getString("Destnstn");
            fromStation = savedInstanceState.getParcelable("srcobj");
            toStation = savedInstanceState.getParcelable("destobj");
            day = savedInstanceState.getInt("Day");
            month = savedInstanceState.getInt("Month");
            weekday = savedInstanceState.getString("weekday");
            // The views exist because onActivityCreated runs after onViewCreated. This setText
            // passes through the attached watchers, and a null name gives empty text.
            fromInput.setText(fromName);
            toInput.setText(toName);
            updateDate(weekday, day, month);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        AdsHelper.initialize(getContext());
        super.onCreate(savedInstanceState);
        ArrayList<LocalizedText> dataList = new ArrayList<>();
        // Starts with an empty list and is shared by both station fields, which get it in
        // onViewCreated.
        stationAdapter = new StationAutoCompleteAdapter(getActivity(), R.layout.custom_dropdown, dataList, disposables);
        String[] classesNames = {"SL Sleeper", "3A AC 3-Tier", "2A AC 2-Tier", "1A First Class AC", "CC AC Chair Car", "EC Executive Chair Car", "2S Second Sitting", "3E Third AC Economy", "FC First Class"};
        String[] quotaArray = {"GN General Quota ", "TQ Tatkal", "PT Premium Tatkal", "SS Lower Berth", "LD Ladies", "HP Physically Handicapped", "DP Duty Pass", "DF Defence Quota"};
        // Built once per fragment instance; onViewCreated attaches them to the spinners.
        classAdapter = new SpinnerTextAdapter(getContext(), classesNames);
        quotaAdapter = new SpinnerTextAdapter(getContext(), quotaArray);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_seatsavail, container, false);
    }

    @Override
    public void onDestroy() {
        // Disposes the container that was passed to the station adapter.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys are read back in onActivityCreated, so rename them in both places together.
        outState.putString("sourcestn", fromName);
        outState.putString("Destnstn", toName);
        outState.putParcelable("srcobj", fromStation);
        outState.putParcelable("destobj", toStation);
        outState.putInt("Day", day);
        outState.putInt("Month", month);
        outState.putString("weekday", weekday);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the instance state is restored, so when both stations are stored here
        // they replace the restored ones and the names are rebuilt from the fields.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key yields "", and Gson parses both "" and "null" to null, so either station
        // can come back null.
        String from = sharedPreferences.getString("srckey", "");
        fromStation = gson.fromJson(from, LocalizedText.class);
        String to = sharedPreferences.getString("destkey", "");
        toStation = gson.fromJson(to, LocalizedText.class);
        // Both must be present; with only one stored, neither field is filled.
        if (fromStation != null && toStation != null) {
            showStation(fromInput, fromStation);
            showStation(toInput, toStation);
            fromName = fromInput.getText().toString();
            toName = toInput.getText().toString();
        }
    }


    @Override
    public void onStop() {
        // Writes the same keys that onStart reads; apply() saves in the background, so onStop does
        // not wait on disk.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Gson writes a null station as the text "null", which onStart reads back as null.
        String from = gson.toJson(fromStation);
        String to = gson.toJson(toStation);
        editor.putString("srckey", from);
        editor.putString("destkey", to);
        editor.apply();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fromInput = view.findViewById(R.id.avail_autocomplete_from);
        fromClearButton = view.findViewById(R.id.avail_autocomplete_from_clear);
        toInput = view.findViewById(R.id.avail_autocomplete_to);
        toClearButton = view.findViewById(R.id.avail_autocomplete_to_clear);
        ImageView swapView = view.findViewById(R.id.swapIcon);
        FrameLayout findSeatsButton = view.findViewById(R.id.findSeatsFL);
        RelativeLayout datePickerButton = view.findViewById(R.id.seat_search_date_row);
        dateView = view.findViewById(R.id.journeyDateText);
        dayView = view.findViewById(R.id.journeyDayText);
        monthView = view.findViewById(R.id.journeyMonthText);
        tomorrowView = view.findViewById(R.id.tomorrowText);

        Spinner classSpinner = view.findViewById(R.id.class_spinner);
        Spinner quotaSpinner = view.findViewById(R.id.quota_spinner);

        // Selection events come to this fragment, whose handlers do nothing with them.
        classSpinner.setAdapter(classAdapter);
        quotaSpinner.setAdapter(quotaAdapter);
        classSpinner.setOnItemSelectedListener(this);
        quotaSpinner.setOnItemSelectedListener(this);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // tomorrow, rolling over month and year ends
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // weekday holds the localized word for tomorrow, not a weekday name, and updateDate shows
        // it in both day labels.
        weekday = getResources().getString(R.string.tomorrow);

        DatePickerDialog.OnDateSetListener datePickerDialogListener = (view1, mYear, mMonth, mDay) -> updateDate(weekday, mDay, mMonth);
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), datePickerDialogListener, year, month, day);
        updateDate(weekday, day, month);
        datePickerDialog.hide();
        fromInput.setAdapter(stationAdapter);
        toInput.setAdapter(stationAdapter);

        // The click's own id is ignored; each field passes its fixed id instead.
        fromInput.setOnItemClickListener((adapterView, view1, i, l) -> onStationSelected(fromInput, adapterView, i, 700));
        toInput.setOnItemClickListener((adapterView, view12, i, l) -> onStationSelected(toInput, adapterView, i, 300));

        // Attached after the adapters; setStation relies on these same instances to detach them.
        fromInput.addTextChangedListener(fromWatcher);
        toInput.addTextChangedListener(toWatcher);

        datePickerButton.setOnClickListener(clicked -> {
            Calendar cal = Calendar.getInstance();
            int mYear = cal.get(Calendar.YEAR);
            int mMonth = cal.get(Calendar.MONTH);
            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            mDay = mDay + 1;
            DatePickerDialog datePickerDialog1 = new DatePickerDialog(requireActivity(), new JourneyDateListener(this,
                    mDay), mYear, mMonth, mDay);
            // The minimum is one second before now, which keeps today selectable and disables all
            // earlier days.
            datePickerDialog1.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog1.show();
        });

        findSeatsButton.setOnClickListener(clicked -> {
            // Names are set only once a station is chosen or restored and are cleared by any
            // deletion, so a half-typed field leads to the toast.
            if (fromName != null && toName != null) {
                Intent intent = new Intent(getActivity(), OfficialRailActivity.class);
                Bundle stationBundle = new Bundle();
                stationBundle.putParcelable("Stationsrcobj", fromStation);
                stationBundle.putParcelable("Stationdestobj", toStation);
                intent.putExtras(stationBundle);
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), "Please fill both the fields", Toast.LENGTH_SHORT).show();
            }
        });


        swapView.setOnClickListener(clicked -> swapStations(swapView, clicked));
        fromClearButton.setOnClickListener(this);
        toClearButton.setOnClickListener(this);

        String bannerId = "ca-app-pub-0000000000000000/0000000000";
        LinearLayout adLayout = view.findViewById(R.id.ad);
        // AdsHelper was initialized with the context in onCreate, before this banner is requested.
        AdsHelper.showBanner(getContext(), adLayout, bannerId);

    }

    public void swapStations(ImageView swapView, View clicked) {
        // The animation plays whenever both names are set, but the swap itself also needs both
        // station objects.
        if (fromName != null && toName != null) {
            Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.swapanim);
            swapView.startAnimation(rotateAnim);
            if (fromStation != null && toStation != null) {
                LocalizedText tmp = fromStation;
                fromStation = toStation;
                toStation = tmp;
                // setStation detaches each watcher, so rewriting the text does not null the names,
                // which are then rebuilt from the swapped stations.
                setStation(fromInput, fromStation, 100);
                setStation(toInput, toStation, 200);
                fromName = " " + fromStation.label + " " + fromStation.getLocalizedText();
                toName = " " + toStation.label + " " + toStation.getLocalizedText();
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.avail_autocomplete_from_clear) {
            // Clearing goes through the watcher, which nulls the matching name and hides the clear
            // button.
            fromInput.getText().clear();
        }
        if (view.getId() == R.id.avail_autocomplete_to_clear) {
            toInput.getText().clear();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public class FromTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of inserted characters. Any pure deletion, even one backspace that
            // leaves text behind, counts as emptying and nulls the name.
            if (count == 0 || s.length() == 0) {
                fromName = null;
                fromClearButton.setVisibility(View.GONE);
            } else {
                // Any insertion shows the clear button; the name is not set here, only by a
                // station pick, a restore or a swap.
                fromClearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class ToTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as FromTextWatcher, applied to the destination field, toName and its clear
            // button.
            if (count == 0 || s.length() == 0) {
                toName = null;
                toClearButton.setVisibility(View.GONE);
            } else {
                toClearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
