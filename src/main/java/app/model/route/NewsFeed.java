/*
 * Plain mutable holder of two public fields, a StopList and a NewsChannel, with no behaviour.
 */
package app.model.route;

import app.rail.common.model.entity.NewsChannel;

public class NewsFeed
{
    /**
     * Null until assigned.
     */
    public StopList data;
    /**
     * The news feed's channel, which the news search lists.
     */
    public NewsChannel channel;
}
