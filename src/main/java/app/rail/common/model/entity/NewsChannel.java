/*
 * Data holder with one public list field, null until assigned.
 */
package app.rail.common.model.entity;

import java.util.List;

import app.melbetor.stickyheader.NewsItem;

/**
 * The channel of a news feed: its items in feed order.
 */
public class NewsChannel {
    public List<NewsItem> items;
}
