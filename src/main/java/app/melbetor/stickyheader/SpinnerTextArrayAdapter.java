package app.melbetor.stickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rail.mumbai.R;

/**
 * Each item must be at least three characters long. The first two go to sub, the third is skipped
 * and the rest goes to body, so "AB-Main" shows "AB" and "Main".
 */
public class SpinnerTextArrayAdapter extends BaseAdapter {

    public String items[];
    public LayoutInflater inflater;

    public SpinnerTextArrayAdapter(Context context, String[] dataSource) {
        this.items = dataSource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    /**
     * Items are not exposed through getItem: it always returns null, and every id is 0.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.custom_spinner_items, parent, false);
        }

        TextView body = view.findViewById(R.id.body);
        TextView sub = view.findViewById(R.id.sub);

        sub.setText((items[position]).substring(0,2));
        body.setText((items[position]).substring(3));

        return view;
    }
}
