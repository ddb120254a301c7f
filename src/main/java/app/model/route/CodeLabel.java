package app.model.route;

/**
 * Pairs a numeric code with its label; either may be null.
 */
public class CodeLabel
{
    public Integer code;
    public String label;
    public CodeLabel(Integer code, String label)
    {
        this.code = code;
        this.label = label;
    }
}
