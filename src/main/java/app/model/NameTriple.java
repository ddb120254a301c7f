package app.model;

/**
 * Three strings with no parcel support; any of them may be null.
 */
public class NameTriple {
    public String first;
    public String second;
    public String third;
}
