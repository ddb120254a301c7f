/*
 * Static holders: an instance slot and a string-keyed map of TitledRecord entries.
 */
package app.util;

import app.model.TitledRecord;

import java.util.HashMap;

public class CacheHolder {
    public static CacheHolder instance;
    public static HashMap<String, TitledRecord> fareCharge;
}
