package app.model.route;

public class ScheduleResponse
{
    /**
     * Null until assigned.
     */
    public StopList data;
}
