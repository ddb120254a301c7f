/*
 * Autocomplete adapter that shows trains: its Filter queries StationRepository.searchTrains,
 * narrows the result by prefix and publishes it into trains, which getCount, getItem and getView
 * read. Typing reaches performFiltering on the filter's worker thread and publishResults on the UI
 * thread. filteredTrains is the fetched list that later passes narrow, and every search
 * subscription goes into the owner's disposables.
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

import app.model.LocalizedText;
import app.model.TrainInfo;
import app.rail.core.search.StationRepository;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The shown list is trains, a TrainInfo list filled only by the filter. The list handed to the
 * superclass is not read here, so getCount is 0 until the first filter result is published.
 */
public class TrainSearchAdapter extends ArrayAdapter {

    /**
     * Replaced as a whole by publishResults, never edited in place.
     */
    public List<TrainInfo> trains;
    /**
     * One filter per adapter, so all passes share its lock.
     */
    public TrainSearchFilter filter = new TrainSearchFilter();
    /**
     * Row layout for getView; it must contain the custom_textView_code and custom_textView_name
     * views.
     */
    public int layoutResId;
    public List<TrainInfo> filteredTrains;
    public StationRepository stationRepository;
    /**
     * Owned by the caller; disposing or clearing it ends any search still subscribed.
     */
    public CompositeDisposable disposables;

    public TrainSearchAdapter(Context context, int resource, List<LocalizedText> stations, CompositeDisposable disposables) {
        super(context, resource, stations);
        layoutResId = resource;
        this.disposables = disposables;
        // context must be a FragmentActivity, or the cast throws.
        stationRepository = new ViewModelProvider((FragmentActivity) context).get(StationRepository.class);
    }

    @Override
    public TrainInfo getItem(int position) {
        // Null at or past the end, e.g. position 5 of a five-item list.
        return (trains != null && trains.size() > position) ? trains.get(position) : null;
    }

    @Override
    public int getCount() {
        return (trains != null) ? trains.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * position must be below getCount. getItem returns null beyond that and requireNonNull then
     * throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Here we initialize a view
        if (null == convertView) {
            // Inflated with attachToRoot false, so the parent's layout params apply but the list
            // attaches the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        // here we fill our view
        ((TextView) convertView.findViewById(R.id.custom_textView_code)).setText(Objects.requireNonNull(getItem(position)).origin);
        ((TextView) convertView.findViewById(R.id.custom_textView_name)).setText(Objects.requireNonNull(getItem(position)).getLocalizedName());
        return convertView;
    }

    public class TrainSearchFilter extends Filter {

        public final Object lock = new Object();

        /**
         * Filter runs this on a worker thread and publishResults on the UI thread. Searches finish
         * asynchronously and only replace filteredTrains, so each pass filters whatever list
         * earlier searches left.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Starts with null values and count 0, which is what gets published if no branch fills
            // it.
            FilterResults results = new FilterResults();

            // When nothing is cached yet, any non-null query starts a 20-result search.
            if ((filteredTrains == null || filteredTrains.size() <= 0) && constraint != null) {
                synchronized (lock) {
                    // Maybe.fromCallable with no scheduler runs the query during subscribe on this
                    // worker thread, so a successful search has set filteredTrains before the
                    // prefix loop below reads it.
                    disposables.add(stationRepository.searchTrains(constraint.toString(), 20)
                            .subscribe(
                                    values -> {
                                        filteredTrains = values;
                                    },
                                    TrainSearchFilter::logSearchError,
                                    TrainSearchFilter::onSearchComplete
                            ));
                }
            }

            // An empty query clears the cache, so the next query starts a new 20-result search.
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    filteredTrains = new ArrayList<>();
                    // The empty list itself is published, so publishResults sees count 0 and
                    // invalidates the list.
                    results.values = filteredTrains;
                    results.count = filteredTrains.size();
                }
            } else {
                // Exactly three characters fetch up to 100 results for later passes.
                if (constraint.length() == 3) {
                    // Typing 1, 12, 123: the pass for 1 fetches up to 20 trains, 12 narrows those
                    // without a query, and 123 replaces the cache with up to 100 fresh results.
                    disposables.add(stationRepository.searchTrains(constraint.toString(), 100)
                            .subscribe(
                                    values -> {
                                        filteredTrains = values;
                                    },
                                    TrainSearchFilter::logFilterError,
                                    TrainSearchFilter::onFilterComplete
                            ));
                }

                final String filterPattern = constraint.toString().toLowerCase();
                // A new list each pass, so what is shown is never the cache that later searches
                // replace.
                final List<TrainInfo> filteredList = new ArrayList<>();

                // Matches a name prefix first, then an origin prefix, ignoring case. Each entry is
                // added at most once.
                for (TrainInfo train : filteredTrains) {
                    // Pattern "12" keeps a train whose origin starts with 12 even when its name
                    // does not.
                    if (train.name.toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(train);
                    } else if (train.origin.toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(train);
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
            // The cast holds because both branches of performFiltering publish an ArrayList.
            if (results.values != null)
                TrainSearchAdapter.this.trains = (ArrayList<TrainInfo>) results.values;
            else
                TrainSearchAdapter.this.trains = null;
            // When nothing matches, the list is invalidated instead of refreshed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        /**
         * Errors end here. Only the message is read, and filteredTrains keeps its previous
         * value.
         */
        public static void logSearchError(Throwable e) throws Exception {
            e.getMessage();
        }

        /**
         * Same handling for the 100-result fetch, which on error leaves the previous cache in use.
         */
        public static void logFilterError(Throwable e) throws Exception {
            e.getMessage();
        }

        /**
         * A Maybe calls this only when it completes without a value, so an empty search leaves
         * filteredTrains unchanged.
         */
        public static void onSearchComplete() throws Exception {
        }

        public static void onFilterComplete() throws Exception {
        }
    }
}
