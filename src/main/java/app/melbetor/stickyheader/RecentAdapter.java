/*
 * Lists recently viewed trains as cards showing number, name and a station label, taken from a
 * TrainRecord list. Taps go to the SearchFragment given to the constructor, which receives the
 * tapped train's position, number, name and station pair; with a null fragment, taps do nothing.
 */
package app.melbetor.stickyheader;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rail.mumbai.R;

import app.dialog.SearchFragment;
import app.model.route.StationPair;
import app.util.TrainRecord;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This field is static, so it is shared by every RecentAdapter. Each tap with a fragment
     * overwrites it with that fragment, which therefore has to implement ClickListener.
     */
    public static ClickListener sharedListener;
    /**
     * The caller's own list is kept, not a copy, so changes to it appear once the adapter is
     * notified.
     */
    public ArrayList<TrainRecord> items;
    public SearchFragment clickListener;
    // constructor
    public RecentAdapter(ArrayList<TrainRecord> items, SearchFragment clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        RecentViewHolder holder = (RecentViewHolder) _holder;
        holder.number.setText(items.get(position).trainNumber);
        holder.name.setText(items.get(position).trainName);
        StationPair pair = items.get(position).stationPair;
        // The label is the pair's origin code and
        // destination code joined by "-". With no pair, the label is empty.
        if (pair != null) {
            holder.station.setText(pair.origin.label + "-" + pair.destination.label);
        } else {
            holder.station.setText("");
        }
        // The record is read at tap time by the position captured here, so that position must
        // still be a valid index into items then.
        _holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) {
                sharedListener = clickListener;
                String number = items.get(position).trainNumber;
                String name = items.get(position).trainName;
                StationPair stationPair = items.get(position).stationPair;
                clickListener.openTrainStatus(view, position, number, name, stationPair);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same recetitem card, and the view type is ignored.
        CardView item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.recetitem, parent, false);
        return new RecentViewHolder(item);
    }

    /**
     * Declares no methods; it serves only as the type of sharedListener.
     */
    public interface ClickListener {

    }

    // Inner class
    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView number;
        public TextView name;
        public TextView station;

        /**
         * Looks up the three text fields once per card, so binding only sets their text.
         */
        public RecentViewHolder(CardView card) {
            super(card);
            this.card = card;
            this.number = card.findViewById(R.id.fieldNum);
            this.name = card.findViewById(R.id.fieldName);
            this.station = card.findViewById(R.id.fieldStn);
        }
    }

}
