/*
 * Builds one SeatLayout per coach kind and resolves a coach code to its layout: layoutForCode
 * finds the kind through CoachCatalog, and layoutFor finds the first layout with that kind.
 */
package app.trainstatus.seatlayout;

import com.rail.mumbai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.trainstatus.seatlayout.CoachCatalog.CoachEntry;

import static app.trainstatus.seatlayout.CoachCatalog.CoachKind.*;

public class SeatLayoutCatalog {
    public List<SeatLayout> layouts = new ArrayList<>();
    public CoachCatalog coachCatalog = new CoachCatalog();


    /**
     * Returns the first layout whose kind matches; kinds with none, such as ENGINE, get the last
     * entry.
     */
    public SeatLayout layoutFor(CoachCatalog.CoachKind kind){
        for(SeatLayout layout: layouts) {
            if (layout.kind == kind) {
                return layout;
            }
        }
        return layouts.get(layouts.size() -1);//default coach
    }



    public SeatLayoutCatalog(){
        layouts.add(new SeatLayout(AC1TIER, "AC Tier One", R.layout.seatlyt_1a_type1));
        layouts.add(new SeatLayout(AC2TIER, "AC 2 Tier Type1", R.layout.seatlyt_2a_typea, "AC 2 Tier Type2",R.layout.seatlyt_2a_typeb));
        layouts.add(new SeatLayout(SS, "Second Sitting", R.layout.seatlyt_2s, "2S - Shatabdi", R.layout.seatlyt_2s_shatabdi));
        layouts.add(new SeatLayout(AC3TIER,"AC 3 Tier", R.layout.seatlyt_b1));
        layouts.add(new SeatLayout(CC,"CC Type1", R.layout.seatlyt_cc_type1, "CC Type2", R.layout.seatlyt_cc_type2, "CC Shatabdi", R.layout.seatlyt_cc_shatabdi));
        layouts.add(new SeatLayout(SLEEPER, "Sleeper Type1", R.layout.seatlyt_sl_lhb, "Sleeper Type2", R.layout.seatlyt_sl_icf));
        layouts.add(new SeatLayout(GENERAL, "General", R.layout.seatlyt_gen));
        layouts.add(new SeatLayout(SEATNLUGG, "Seats/Luggage", R.layout.seatlyt_slr));
        // Must stay last, since layoutFor returns the final entry as its default.
        layouts.add(new SeatLayout(COACH, "General Information", R.layout.seatlyt_engine));

    }

    /**
     * A null code yields the COACH layout; the check sits inside the loop, which returns on its
     * first pass because the CoachCatalog constructor fills the list.
     */
    public SeatLayout layoutForCode(String code) {
        CoachCatalog.CoachKind kind = COACH;
            for (CoachEntry coach:coachCatalog.coaches) {
            if (code == null) {
                return layoutFor(kind);
            }
            if (coach.numbered) {
                // Pattern.matches needs the whole code to match, so BE3 is not caught by B\d+ and
                // goes on to the BE entry.
                if (Pattern.matches(coach.pattern, code)) {
                    return layoutFor(coach.kind);
                }
            } else {
                // Exact, case-sensitive comparison; a code matching no entry falls through to
                // COACH.
                if (coach.code.contentEquals(code)) {
                    return layoutFor(coach.kind);
                }
            }
        }
        return layoutFor(kind);
    }
}
