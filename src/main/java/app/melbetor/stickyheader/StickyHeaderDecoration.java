/*
 * ItemDecoration that draws after the rows, binding one reused header holder to the nearest header
 * at or above the first visible row and painting it at the top.
 */
package app.melbetor.stickyheader;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.route.RowType;

/**
 * Keeps the day header of the topmost row pinned at the top of the timeline; the next day's header
 * pushes it up as it arrives.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public final TrainLiveAdapter adapter;
    public RecyclerView.ViewHolder header;

    public StickyHeaderDecoration(TrainLiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        while (position > 0 && !adapter.isHeader(position)) position--;
        // A top child not yet bound gives -1, and a row 0 that is no header leaves nothing to pin;
        // both draw nothing.
        if (position < 0 || !adapter.isHeader(position)) return;
        if (header == null) header = adapter.onCreateViewHolder(parent, RowType.HEADER.code);
        adapter.onBindViewHolder(header, position);
        View view = header.itemView;
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition > position && adapter.isHeader(childPosition)) {
                // With the next header 30 px down and a 50 px pinned header, offset is -20, so it
                // slides up; from 50 px on it stays 0.
                offset = Math.min(0, child.getTop() - view.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        view.draw(canvas);
        canvas.restore();
    }
}
