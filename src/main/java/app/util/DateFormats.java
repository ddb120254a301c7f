/*
 * Shared day/month/year date format using the default locale.
 */
package app.util;

import java.text.SimpleDateFormat;

public class DateFormats {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
}
