/*
 * Lists the app themes, each carrying a fixed integer code from 0 through 4.
 */
package app.util;

public enum Theme {
    THEME_LIGHT(0),
    THEME_SOFT(1),
    THEME_DARK(2),
    THEME_BATTERY_SAVER(3),
    THEME_DEFAULT(4);
    public int code;

    Theme(int code) {
        this.code = code;
    }

}
