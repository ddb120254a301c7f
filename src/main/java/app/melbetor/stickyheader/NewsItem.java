/*
 * Mutable data holder; NewsChannel keeps a list of these.
 */
package app.melbetor.stickyheader;

/**
 * One item of the news feed: its title and the link it opens.
 */
public class NewsItem {
    public String title;
    public String link;
}
