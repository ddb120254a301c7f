/*
 * Feeds an auto-complete text field with stations that match the typed text. The widget gets the
 * filter through getFilter; performFiltering starts Rx station queries whose results replace the
 * shared filteredStations pool, then keeps the pool entries whose name or label starts with the
 * text, ignoring case. publishResults stores that match list in stations, which getCount, getItem
 * and getView read. The prefix loop sees whatever the pool holds when it runs, so a query's
 * results count in that pass only if its source has emitted by then. Every subscription goes into
 * the CompositeDisposable the caller passes in.
 */
package app.melbetor.stickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.rail.mumbai.R;

import androidx.fragment.app.FragmentActivity;

import app.train.dao.StationDao;
import app.data.repository.TrainRepository;
import app.model.LocalizedText;
import app.rail.core.search.StationRepository;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Works like TrainSearchAdapter but over LocalizedText stations. stations stays null until the
 * filter publishes, so getCount starts at 0.
 */
public class StationAutoCompleteAdapter extends ArrayAdapter {
    /**
     * Replaced as a whole by publishResults on each filter pass; the list passed to the
     * constructor is handed to ArrayAdapter but never stored here.
     */
    public List<LocalizedText> stations;
    /**
     * One filter instance is created per adapter and returned on every getFilter call.
     */
    public StationAutoCompleteFilter filter = new StationAutoCompleteFilter();
    /**
     * The layout used by getView for each new row, taken from the constructor's resource argument.
     */
    public int layoutResId;
    public StationRepository stationRepository;
    /**
     * Owned by the caller; each query subscription is added here so the caller can dispose of them
     * together.
     */
    public CompositeDisposable disposables;

    public StationAutoCompleteAdapter(Context context, int resource, List<LocalizedText> stations, CompositeDisposable disposables) {
        super(context, resource, stations);
        layoutResId = resource;
        this.disposables = disposables;
        // context must be a FragmentActivity, or the cast throws.
        stationRepository = new ViewModelProvider((FragmentActivity) context).get(StationRepository.class);
    }

    @Override
    public LocalizedText getItem(int position) {
        // A position past the end gives null, and getView then throws from requireNonNull, so rows
        // must be requested only below getCount.
        return (stations != null && stations.size() > position) ? stations.get(position) : null;
    }

    @Override
    public int getCount() {
        return (stations != null) ? stations.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Here we initialize a view
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        // here we fill our view
        ((TextView) convertView.findViewById(R.id.custom_textView_code)).setText(Objects.requireNonNull(getItem(position)).label);
        ((TextView) convertView.findViewById(R.id.custom_textView_name)).setText(Objects.requireNonNull(getItem(position)).getLocalizedText());
        return convertView;
    }

    /**
     * Candidate pool for the prefix filter: filled by query callbacks, replaced by an empty list
     * when the text is cleared.
     */
    public List<LocalizedText> filteredStations;

    public class StationAutoCompleteFilter extends Filter {

        /**
         * Guards the first query's subscription and the reset of the pool to an empty list.
         */
        public final Object lock = new Object();

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The 20-result query runs only while the pool is null or empty and some text is
            // given, so it seeds the pool once until the text is cleared.
            if ((filteredStations == null || filteredStations.size() <= 0) && constraint != null) {
                synchronized (lock) {
                    disposables.add(stationRepository.searchStations(constraint.toString(), 20)
                            .subscribe(
                                    values -> {
                                        filteredStations = values;
                                    },
                                    StationAutoCompleteFilter::logSearchError,
                                    StationAutoCompleteFilter::onSearchComplete
                            ));
                }
            }

            // Cleared text empties the pool and publishes zero results, so publishResults calls
            // notifyDataSetInvalidated.
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    filteredStations = new ArrayList<>();
                    results.values = filteredStations;
                    results.count = filteredStations.size();
                }
            } else {
                // A second, wider search runs only when exactly three or four characters are
                // typed.
                if (constraint.length() == 3 || constraint.length() == 4) {
                    String query = constraint.toString();
                    TrainRepository dataRepository = stationRepository.dataRepository;
                    Integer limit = 100;
                    ArrayList emptyList = new ArrayList<>();
                    Maybe source;
                    if (limit.intValue() <= 0) {
                        source = Maybe.just(emptyList);
                    } else {
                        int firstLimit;
                        if (limit.intValue() > 2) {
                            // With the limit of 100, firstLimit is (int) 70.0 = 70; a limit of 2
                            // or less gives 1.
                            firstLimit = (int) (limit.intValue() * 0.7);
                        } else {
                            firstLimit = 1;
                        }
                        // For 100, 100 > 70 so secondLimit is also 70; for a limit of 2,
                        // firstLimit is 1 and secondLimit is (int) 1.4 = 1.
                        int secondLimit = limit.intValue() > firstLimit ? (int) (limit.intValue() * 0.7) : 0;
                        // Typed "CST" gives the pattern "%CST%", and the wide pattern adds one
                        // more sign, giving "%CST%%".
                        String containsPattern = "%" + query + "%";
                        String widePattern = containsPattern + "%";
                        // Two station queries are zipped into one result list
                        source = Maybe.zip(((StationDao) dataRepository.stationDao).findStationsByName(widePattern, firstLimit),
                                ((StationDao) dataRepository.stationDao).findStationsByCode(containsPattern, secondLimit),
                                (first, second) -> dataRepository.mergeStations(first, second));
                    }
                    // The merged list replaces the pool whole rather than adding to it.
                    disposables.add(source.subscribe(
                            (Consumer<List>) values -> filteredStations = values,
                            (Consumer<Throwable>) StationAutoCompleteFilter::logFilterError,
                            StationAutoCompleteFilter::onFilterComplete
                    ));
                }

                // Matching checks the localized name first and the label second; the else-if adds
                // a station that matches both only once.
                final String filterPattern = constraint.toString().toLowerCase();
                final List<LocalizedText> filteredList = new ArrayList<>();

                for (LocalizedText station : filteredStations) {
                    if (station.getLocalizedText().toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(station);
                    } else if (station.label.toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(station);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs this on the UI thread after performFiltering, so stations changes only
            // here.
            if (results.values != null)
                StationAutoCompleteAdapter.this.stations = (ArrayList<LocalizedText>) results.values;
            else
                StationAutoCompleteAdapter.this.stations = null;
            // Any match refreshes the list in place; zero matches marks the data invalid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        /**
         * Gives the subscription an error handler, so a failed query ends quietly; the message is
         * read and discarded.
         */
        public static void logSearchError(Throwable e) throws Exception {
            e.getMessage();
        }

        public static void logFilterError(Throwable e) throws Exception {
            e.getMessage();
        }

        /**
         * The completion callbacks do nothing; results arrive only through the success consumers.
         */
        public static void onSearchComplete() throws Exception {
        }

        public static void onFilterComplete() throws Exception {
        }
    }
}
