/*
 * Plain holder for three strings, with no behaviour or parcel support.
 */
package app.model;

public class NameTriple {
    public String trainClasses;
    public String fareType;
    public String unreserved;
}
