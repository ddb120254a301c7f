/*
 * Shows a list of news rows in a RecyclerView, each row either a content card with a title or an
 * advertisement banner card. The adapter reads only its rows list: getItemViewType turns each
 * Row's ViewType into an int, onCreateViewHolder inflates the matching card and onBindViewHolder
 * fills it. Tapping a content card goes through showRedirectDialog, which checks the stored
 * skipMessage preference and either opens the item's link at once or asks first. Both dialog
 * buttons write the checkbox state back to that preference, and openUrl starts a view intent only
 * if some app can handle it.
 */
package app.melbetor.stickyheader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rail.mumbai.R;

import app.model.route.NewsFeed;
import app.model.route.StopInfo;
import app.util.AdsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each Row's type picks the card: CONTENT rows show the item's title and open a redirect
 * dialog on tap, while ADVERTISEMENT rows show a banner.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public NewsFeed response;
    public String query;
    /**
     * The displayed list; callers fill or change it and must notify the adapter, since no method
     * here adds rows.
     */
    public final List<Row> rows = new ArrayList<>();
    public Context context;
    public String pendingUrl;

    // constructor
    public NewsAdapter(Context context) {
        this.context = context;
        // Prepares the ad library when the adapter is built, before any ADVERTISEMENT row can be
        // bound.
        AdsHelper.initialize(context);

    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of rows fall back to CONTENT instead of throwing.
        if (position < rows.size())
            return rows.get(position).type.value;

        return ViewType.CONTENT.value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        // Content rows get only their title here; the click listener is added after the if.
        if (getItemViewType(position) == ViewType.CONTENT.value) {
            NewsViewHolder holder = (NewsViewHolder) _holder;
            holder.title.setText(rows.get(position).item.title);
        } else if (getItemViewType(position) == ViewType.ADVERTISEMENT.value) {
            AdViewHolder holder = (AdViewHolder) _holder;
            // Ad rows hand their container to AdsHelper with a fixed ad unit id and return early,
            // so no click listener is set on them.
            AdsHelper.showBanner(context, holder.adContainer, "ca-app-pub-0000000000000000/0000000001");
            return;
        }

        // The lambda captures position at bind time; if rows change without a rebind, a tap reads
        // whatever row now sits at that index.
        _holder.itemView.setOnClickListener(view -> showRedirectDialog(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView item;
        // Only CONTENT gets the news_list_item layout; ADVERTISEMENT and any unknown view type
        // both get the ad card.
        if (viewType == ViewType.CONTENT.value) {
            item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
            return new NewsViewHolder(item);
        } else if (viewType == ViewType.ADVERTISEMENT.value) {
            item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_ad, parent, false);
            return new AdViewHolder(item);
        }
        item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_ad, parent, false);
        return new AdViewHolder(item);
    }

    public void showRedirectDialog(int position, View view) {
        // The item is looked up again by position, so position must still be inside rows when the
        // tap happens.
        NewsItem newsItem = this.rows.get(position).item;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.checkbox_dialog, null);

        // This is read before the dialog is built; any stored value other than "checked",
        // including the default, means the dialog will be shown.
        String text = PreferenceManager.getDefaultSharedPreferences(context).getString("skipMessage", "NOT checked");
        final CheckBox checkBox = dialogView.findViewById(R.id.skip);

        builder.setView(dialogView);
        builder.setTitle("Attention");

        Spanned spanned = Html.fromHtml(
                "<big>Redirecting to browser.</big>" +
                        "<br><br><small>The URL and contents are external to " +
                        "this application.</small>");

        builder.setMessage(spanned);

        // Both buttons store the checkbox state, but only Ok opens the item's link. After "checked"
        // is stored, later taps skip the dialog and open the URL directly.
        DialogInterface.OnClickListener okListener = (dialog, which) -> onSkipDialogConfirm(checkBox, newsItem, dialog, which);

        builder.setPositiveButton("Ok", okListener);


        // Cancel saves the checkbox but opens nothing. For example, ticking the box and then
        // pressing Cancel still stores "checked", so the next tap on any item opens its link with
        // no dialog.
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
            String checkBoxResult = checkBox.isChecked() ? "checked" : "NOT checked";
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("skipMessage", checkBoxResult);
            editor.apply();
            dialog.dismiss();
        };

        builder.setNegativeButton("Cancel", cancelListener);

        // the dialog is skipped once the user has ticked the checkbox
        if (!text.equals("checked"))
            builder.show();
        else
            openUrl(newsItem.link);
    }

    /**
     * Saves the checkbox state before opening the link, so the choice is stored even when no app
     * can open the URL.
     */
    public void onSkipDialogConfirm(CheckBox checkBox, NewsItem newsItem, DialogInterface dialog, int which) {
        String checkBoxResult = checkBox.isChecked() ? "checked" : "NOT checked";

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("skipMessage", checkBoxResult);
        editor.apply();
        openUrl(newsItem.link);
        dialog.dismiss();
    }

    /**
     * Builds an ACTION_VIEW intent from the URL and starts it only when resolveActivity finds a
     * handling activity; otherwise the tap does nothing.
     */
    public final void openUrl(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
    }

    /**
     * Maps each row kind to the int RecyclerView uses as a view type, with ADVERTISEMENT as 0 and
     * CONTENT as 1; the values must stay distinct for onCreateViewHolder to pick the right card.
     */
    public enum ViewType {
        ADVERTISEMENT(0), CONTENT(1);

        public int value;

        ViewType(int value) {
            this.value = value;
        }
    }

    /**
     * One list entry: its type decides the card, and item supplies the title and link for content
     * rows.
     */
    public static class Row {
        public ViewType type;
        public NewsItem item;

        public Row(int pos, ViewType type, NewsItem item) {
            this.type = type;
            this.item = item;
        }
    }

    /**
     * Keeps the card and the LinearLayout with id ad that the banner is placed into.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public LinearLayout adContainer;

        public AdViewHolder(CardView card) {
            super(card);
            this.card = card;
            adContainer = card.findViewById(R.id.ad);
        }

    }

    /**
     * Keeps the title TextView that onBindViewHolder fills for content rows.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public NewsViewHolder(CardView item) {
            super(item);
            this.title = item.findViewById(R.id.googlenewstitle);
        }
    }

}
