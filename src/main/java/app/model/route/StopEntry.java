package app.model.route;

/**
 * sequence is boxed, so unlike Station.sequence it can be null.
 */
public class StopEntry {

    public String code;
    public String name;
    public Integer sequence;

    public String time;
}
