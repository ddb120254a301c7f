/*
 * Draws one tab of a coach's seat layout: the fragment picks the resource at its index in a
 * SeatLayout, inflates it, and for a COACH or ENGINE kind fills a rake_reversals text view from
 * the reversal data when both are present.
 */
package app.trainstatus.seatlayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rail.mumbai.R;

import app.model.route.StationRef;
import app.model.route.TrainInfo;

public class SeatLayoutFragment extends Fragment {
    public SeatLayout layout;
    public int index;
    public TrainInfo reversalInfo;

    public SeatLayoutFragment(SeatLayout layout, int index, TrainInfo reversalInfo) {
        super();
        this.layout = layout;
        this.index = index;
        this.reversalInfo = reversalInfo;
        // The system re-creates the fragment with only its arguments, which onCreate reads back.
        Bundle args = new Bundle();
        args.putString("kind", layout.kind.name());
        args.putInt("index", index);
        args.putParcelable("reversals", reversalInfo);
        setArguments(args);
    }

    public SeatLayoutFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null layout means the system re-created the fragment, so the layout is rebuilt from
        // the stored kind name through a new SeatLayoutCatalog.
        if (layout == null) {
            Bundle args = requireArguments();
            layout = new SeatLayoutCatalog().layoutFor(CoachCatalog.CoachKind.valueOf(args.getString("kind")));
            index = args.getInt("index");
            reversalInfo = args.getParcelable("reversals");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // An index past the filled slots gets the seats/luggage drawing; for example the GENERAL
        // layout has a count of 1, so index 1 falls back.
        if (layout.layoutCount > index ) {
            v = inflater.inflate(layout.layoutIds[index], null, false);
        } else {
            v = inflater.inflate(R.layout.seatlyt_slr, null, false);
        }

        //Populate reversal details for coach and engine
        if(layout.kind == CoachCatalog.CoachKind.COACH || layout.kind == CoachCatalog.CoachKind.ENGINE ) {
            TextView reversal = v.findViewById(R.id.rake_reversals);
            if (reversal != null ) {
                if ( reversalInfo != null ) {
                    String revCodes = "No reversals";
                    if (reversalInfo.fromCode != null && !reversalInfo.fromCode.isEmpty()) {
                        // Only the part before the first hyphen is used, and every stop with that
                        // code is appended as code - name; for example ABC-XYZ keeps ABC, and a
                        // stop ABC named Foo gives ABC - Foo.
                        String[] codePairs = reversalInfo.fromCode.split("-");
                        revCodes = "";
                        for (StationRef s : reversalInfo.stops) {
                            // The length check covers a fromCode of only hyphens, which splits
                            // into an empty array.
                            if (codePairs.length > 0 && s.code.contentEquals(codePairs[0])) {
                                revCodes = revCodes + s.code + " - " + s.name;
                            }
                        }
                    }
                    reversal.setText(revCodes);
                }
            }
        }

        return v;
    }
}
