package app.model;

/**
 * Nullable dbVersion and dbDate with no parcel support.
 */
public class PlainRecord {

    public Integer dbVersion;
    public String dbDate;

}
