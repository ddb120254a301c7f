package app.model.route;

/**
 * Pairs a fare with its fare key; either may be null.
 */
public class CodeLabel
{
    public Integer fare;
    public String fareKey;
    public CodeLabel(Integer fare, String fareKey)
    {
        this.fare = fare;
        this.fareKey = fareKey;
    }
}
