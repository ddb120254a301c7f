package app.model.route;

import app.model.NameTriple;

import java.util.List;

public class RouteSchedule extends NameTriple
{
    public String[][] schedule;
    public List<Integer> days;
    public Boolean running;

    /**
     * Copies the three names from rs. days and running stay null.
     */
    public RouteSchedule(NameTriple rs, String[][] schedule)
    {
        this.first = rs.first;
        this.second = rs.second;
        this.third = rs.third;
        this.schedule = schedule;
    }
}
