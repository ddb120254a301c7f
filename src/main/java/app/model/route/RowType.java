/*
 * Kinds of timeline rows, each paired with a numeric code that fromCode maps back to the constant.
 */
package app.model.route;

public enum RowType {

    UNKNOWN(0),
    ITEM_START(1),
    ITEM_END(2),
    ITEM_INBETWEEN(3),
    HEADER(4),
    INTERMEDIATE(5),
    ADVERTISE(6);

    public int code;

    RowType(int code) {
        this.code = code;
    }

    /**
     * Maps a code back to its constant; 0 and any value outside 1 to 6 give UNKNOWN.
     */
    public static RowType fromCode(int code) {
        switch (code) {
            case 1: return ITEM_START;
            case 2: return ITEM_END;
            case 3: return ITEM_INBETWEEN;
            case 4: return HEADER;
            case 5: return INTERMEDIATE;
            case 6: return ADVERTISE;
            default: return UNKNOWN;
        }
    }
}
