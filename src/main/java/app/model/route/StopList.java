/*
 * Wraps a list of StopInfo, which stays null until assigned.
 */
package app.model.route;

import java.util.List;

public class StopList
{
    public List<StopInfo> stops;
}
