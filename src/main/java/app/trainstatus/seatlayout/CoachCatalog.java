/*
 * Holds the fixed table that maps coach codes seen on a train to a CoachKind, which
 * SeatLayoutCatalog uses to pick a seat layout. Numbered codes are matched by a regular expression
 * of the prefix followed by digits, unnumbered ones by exact text; several codes share one kind,
 * such as GEN, GS, UR and GN all being GENERAL.
 */
package app.trainstatus.seatlayout;

import java.util.ArrayList;
import java.util.List;

import static app.trainstatus.seatlayout.CoachCatalog.CoachKind.*;

public class CoachCatalog {
    public enum CoachKind {SLEEPER, GENERAL, AC3TIER, CC, SS, AC1TIER, AC2TIER, SEATNLUGG, COACH, ENGINE};

    public static class CoachEntry {
        public String code;
        /**
         * True when the code carries a coach number and is matched through pattern rather than by
         * equality with code.
         */
        public boolean numbered;
        /**
         * For numbered entries the prefix followed by \d+, which needs at least one digit; empty
         * for unnumbered entries, where layoutForCode does not read it.
         */
        public String pattern;
        public CoachKind kind;

        public CoachEntry(String code, String description, boolean numbered, String pattern, CoachKind kind){
            this.code = code;
            this.pattern = pattern;
            this.numbered = numbered;
            this.kind = kind;
        }

    }

    /**
     * Scanned in insertion order by SeatLayoutCatalog.layoutForCode, which takes the first match;
     * for example S5 matches S\d+ and gives SLEEPER, SLR equals an unnumbered code and gives
     * SEATNLUGG, and a bare S matches nothing and falls back to COACH.
     */
    public List<CoachEntry> coaches = new ArrayList<>();

    public CoachCatalog(){
        coaches.add(new CoachEntry("S", "Sleeper", true, "S\\d+", SLEEPER));
        coaches.add(new CoachEntry("GEN", "General", false, "", GENERAL));
        coaches.add(new CoachEntry("B", "AC 3 Tier", true, "B\\d+", AC3TIER));
        coaches.add(new CoachEntry("GS", "General", false, "", GENERAL));
        coaches.add(new CoachEntry("UR", "General", false, "", GENERAL));
        coaches.add(new CoachEntry("C", "Chair Car", true, "C\\d+", CC));
        coaches.add(new CoachEntry("D", "Second Sitting", true, "D\\d+", SS));
        coaches.add(new CoachEntry("E", "Executive Class", true, "E\\d+", AC1TIER));
        coaches.add(new CoachEntry("A", "AC First Class", true, "A\\d+", AC1TIER));
        coaches.add(new CoachEntry("HA", "Composite 1AC/2AC", true, "HA\\d+", AC2TIER));
        coaches.add(new CoachEntry("SE", "Sleeper extra", true, "SE\\d+", SLEEPER));
        coaches.add(new CoachEntry("SLR", "Seeting cum Luggage", false, "", SEATNLUGG));
        coaches.add(new CoachEntry("K", "Kitchen", true, "K\\d+", COACH));
        coaches.add(new CoachEntry("EOG", "End On Generator", false, "", COACH));
        coaches.add(new CoachEntry("H", "AC First Class", true, "H\\d+", AC1TIER));
        coaches.add(new CoachEntry("AB", "Ac 2 tier and 3 tier", true, "AB\\d+", AC3TIER));
        coaches.add(new CoachEntry("GN", "General", false, "", GENERAL));
        coaches.add(new CoachEntry("PC", "Pantry Car", false, "", COACH));
        coaches.add(new CoachEntry("RMS", "Mail service coach", false, "", COACH));
        coaches.add(new CoachEntry("BE", "AC 3 tier extra", true, "BE\\d+", AC3TIER));
        coaches.add(new CoachEntry("CE", "Chair Car Extra", true, "CE\\d+", CC));
        coaches.add(new CoachEntry("DE", "Second Sitting Extra", true, "DE\\d+", SS));
        coaches.add(new CoachEntry("HCP", "Coach", false, "", COACH));
        coaches.add(new CoachEntry("MI", "Coach", true, "MI\\d+", COACH));
        coaches.add(new CoachEntry("EV", "Electrical Van", true, "EV\\d+", COACH));
        coaches.add(new CoachEntry("BV", "Brake Van", true, "BV\\d+", COACH));
        coaches.add(new CoachEntry("SV", "Coach", true, "SV\\d+", COACH));
        coaches.add(new CoachEntry("DT", "Coach", true, "DT\\d+", COACH));
        coaches.add(new CoachEntry("HB", "1AC and 3AC", true, "HB\\d+", AC3TIER));
        coaches.add(new CoachEntry("AV", "Coach", true, "AV\\d+", COACH));
        coaches.add(new CoachEntry("FC", "First Class", true, "FC\\d+", AC1TIER));
        coaches.add(new CoachEntry("AE", "AC 1 tier Extra", true, "AE\\d+", AC1TIER));
        coaches.add(new CoachEntry("SLD", "Coach", false, "", COACH));
        coaches.add(new CoachEntry("SX", "Coach", true, "SX\\d+", COACH));
        // ENGINE has no entry in SeatLayoutCatalog, so the code L ends up with that catalog's
        // fallback COACH layout.
        coaches.add(new CoachEntry("L", "Engine", false, "", ENGINE));



    }
}
