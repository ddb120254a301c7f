package app.model;

/**
 * Nullable amount and label with no parcel support.
 */
public class PlainRecord {

    public Integer amount;
    public String label;

}
