/*
 * Builds the coach list for one train from a dash-separated coach string. The order is reversed
 * when an odd number of reversal stations come before the current station. Each coach appears in a
 * RecyclerView, and tapping one swaps the matching seat-layout fragment into the detail container.
 * Coaches are stored in the static TrainInfo.allItems and itemsByCode, which onCreate fills before
 * building the adapter, because the adapter reads allItems in its constructor and on every tap.
 */
package com.ralnodex.railapps.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.rail.mumbai.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.util.AppHelpers;
import app.model.route.StationRef;
import app.model.route.TrainInfo;
import app.trainstatus.seatlayout.ItemDetailFragment;
import app.trainstatus.seatlayout.SeatLayoutCatalog;

import java.util.List;
import java.util.Objects;

/**
 * Lists the coaches of a train, and selecting one shows its seat layout. seatData and
 * layoutCatalog are static and are read by the adapter, so onCreate sets both before building it.
 */
public class SeatRackActivity extends AppCompatActivity {
    /**
     * Because this is static, a later launch without a "bundle" extra reuses the previous train's
     * data.
     */
    public static TrainInfo seatData;

    /**
     * Rebuilt in each onCreate before the adapter; the adapter constructor looks up a layout from
     * it at once.
     */
    public static SeatLayoutCatalog layoutCatalog;
    public static class SeatRackAdapter extends RecyclerView.Adapter {

        public SeatRackActivity activity;
        public final List<TrainInfo.NamedItem> items;
        /**
         * One listener serves every row; the clicked coach is read from the view tag set in
         * onBindViewHolder.
         */
        public final View.OnClickListener itemClickListener = this::onItemClicked;

        /**
         * Commits the detail fragment for coach index 0 straight away with tag "0", so allItems
         * must be non-empty and layoutCatalog set before construction.
         */
        public SeatRackAdapter(SeatRackActivity activity, List<TrainInfo.NamedItem> items) {
            this.items = items;
            this.activity = activity;

            // show the first coach right away
            Bundle initialBundle = new Bundle();
            initialBundle.putString("item_id", String.valueOf(0));
            initialBundle.putParcelable("reversals", seatData);
            ItemDetailFragment fragment = new ItemDetailFragment(
                    layoutCatalog.layoutForCode(TrainInfo.allItems.get(0).name));
            fragment.setArguments(initialBundle);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.item_detail_container, fragment, String.valueOf(0));
            transaction.commit();

        }

        /**
         * A coach's code is its index as a string, so parsing it gives its index in allItems;
         * tapping the row coded "3" looks up the layout for allItems.get(3).name. If parsing
         * fails, index 1 is used.
         */
        public void onItemClicked(View v) {
            TrainInfo.NamedItem namedItem = (TrainInfo.NamedItem)v.getTag();
            Bundle arguments = new Bundle();
            arguments.putString("item_id", namedItem.code);
            arguments.putParcelable("reversals", seatData);
            int position = 1;
            try {
                position = Integer.parseInt(namedItem.code);
            } catch (NumberFormatException e) {
                //ignore
            }
            ItemDetailFragment fragment = new ItemDetailFragment(
                    layoutCatalog.layoutForCode(TrainInfo.allItems.get(position).name));
            fragment.setArguments(arguments);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes whichever detail fragment was shown, and the new one is tagged with
            // the coach code.
            transaction.replace(R.id.item_detail_container, fragment, namedItem.code);
            transaction.commit();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // The number shown is the row position, so the engine row shows 0.
            holder.bogieNumberText.setText("" + position);
            holder.contentText.setText(items.get(position).name);
            holder.itemView.setTag(items.get(position));
            holder.itemView.setOnClickListener(itemClickListener);
        }

        /**
         * Row 0 uses the engine layout and all other rows use the content layout. These values
         * must match onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

	    View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext())
						  .inflate(R.layout.item_list_engine, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
						  .inflate(R.layout.item_list_content, parent, false);
            }
            return new ItemViewHolder(view);
        }

        /**
         * Holds one row's views; iconView is looked up but not set by this adapter.
         */
        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public final TextView bogieNumberText;
            public final TextView contentText;
            public ImageView iconView;

            public ItemViewHolder(View view) {
                super(view);
                bogieNumberText = view.findViewById(R.id.id_text_bogienumber);
                contentText = view.findViewById(R.id.content);
                iconView = view.findViewById(R.id.imageView);
            }
        }
    }

    public RecyclerView itemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppHelpers.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        Bundle intentBundle = getIntent().getBundleExtra("bundle");
        if (intentBundle != null) {
            seatData = intentBundle.getParcelable("seatdata");
        }
        // If no train data is available, allItems keeps whatever an earlier launch left in it.
        if (seatData != null) {
            if (seatData.toCode == null || seatData.toCode.isEmpty()) {
                // Ten dash-separated entries starting with "L", used when no coach string was
                // passed.
                seatData.toCode = "L-GEN-GEN-GEN-GEN-GEN-GEN-GEN-GEN-GEN";
            }
            // allItems is static and outlives the activity, so it is emptied before refilling.
            // itemsByCode keys are indexes, so they are overwritten in place.
            TrainInfo.allItems.clear();
            String coachOrder;
            if (seatData.fromCode != null && !seatData.fromCode.isEmpty()
                    && seatData.departureTime != null && !seatData.departureTime.isEmpty()) {
                // every reversal passed before the current station flips the coach order
                String[] reversals = seatData.fromCode.split("-");
                // Reversal stations must appear in the same order as the stops, because only
                // reversals[reversalIndex] is compared. With fromCode "A-B" and stops A, X, B, C:
                // if the current station is C, A and B toggle the flag back to 0 and the order is
                // kept. If it is B, only A has passed, so the order is reversed.
                int reversalIndex = 0;
                int reversed = 0;
                for (StationRef station : seatData.stops) {
                    if (station.code.contentEquals(seatData.departureTime)) {
                        break;
                    }
                    if (reversalIndex < reversals.length && station.code.contentEquals(reversals[reversalIndex])) {
                        reversed ^= 1;
                        reversalIndex++;
                    }
                }
                if (reversed != 0) {
                    // The coach list is rebuilt from last to first after a leading "L", and every
                    // "L" entry is dropped: "L-S1-S2-GEN" becomes "L-GEN-S2-S1".
                    String[] coaches = seatData.toCode.split("-");
                    StringBuilder builder = new StringBuilder("L");
                    int length = coaches.length;
                    while (--length >= 0) {
                        if (!coaches[length].contentEquals("L")) {
                            builder.append("-" + coaches[length]);
                        }
                    }
                    coachOrder = builder.toString();
                } else {
                    coachOrder = seatData.toCode;
                }
            } else {
                coachOrder = seatData.toCode;
            }
            String[] coaches = coachOrder.split("-");
            for (int i = 0; i < coaches.length; i++) {
                // Each coach's code is its index, which onItemClicked parses back to find the
                // coach.
                TrainInfo.NamedItem item = new TrainInfo.NamedItem(String.valueOf(i), coaches[i], "Details about bogies " + i);
                TrainInfo.allItems.add(item);
                TrainInfo.itemsByCode.put(item.code, item);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        itemList = findViewById(R.id.item_list);

        // Created before the adapter, whose constructor needs the first coach's layout.
        layoutCatalog = new SeatLayoutCatalog();

        itemList.setAdapter(new SeatRackAdapter(this, TrainInfo.allItems));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
