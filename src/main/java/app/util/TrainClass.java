/*
 * Pairs a fare key with a class code and orders instances by a fixed class ranking.
 */
package app.util;

public class TrainClass implements Comparable {
    public String fareKey;
    public String classCode;

    public TrainClass(String fareKey, String classCode) {
        this.classCode = classCode;
        this.fareKey = fareKey;
    }

    @Override
    public int compareTo(Object o) {
        TrainClass trainClass = (TrainClass) o;
        // Uses the sign of the rank difference, so lower ranks sort first. Codes outside the list
        // share rank 9 and compare equal.
        return Integer.compare(rankOf(classCode) - rankOf(trainClass.classCode), 0);
    }

    public final int rankOf(String classCode) {
        // Matches are exact and case-sensitive, from GN at rank 1 up to 1A at rank 8.
        if (classCode.equals("GN"))
            return 1;
        if (classCode.equals("2S"))
            return 2;
        if (classCode.equals("SL"))
            return 3;
        if (classCode.equals("CC"))
            return 4;
        if (classCode.equals("FC"))
            return 5;
        if (classCode.equals("3A"))
            return 6;
        if (classCode.equals("2A"))
            return 7;
        if (classCode.equals("1A"))
            return 8;
        return 9;
    }
}
