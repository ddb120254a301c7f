/*
 * Plain holder pairing a stop's code with its name.
 */
package app.model.route;

public class StopInfo
{
    public String code;
    public String name;
}
