/*
 * Declares a static slot for one shared SessionHolder instance.
 */
package app.util;

public class SessionHolder {
    public static SessionHolder instance;
}
