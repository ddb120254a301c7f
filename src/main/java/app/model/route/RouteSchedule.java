package app.model.route;

import app.model.NameTriple;

import java.util.List;

public class RouteSchedule extends NameTriple
{
    public String[][] schedule;
    public List<Integer> days;
    public Boolean running;

    /**
     * Copies the three fields from rs. days and running stay null.
     */
    public RouteSchedule(NameTriple rs, String[][] schedule)
    {
        this.trainClasses = rs.trainClasses;
        this.fareType = rs.fareType;
        this.unreserved = rs.unreserved;
        this.schedule = schedule;
    }
}
