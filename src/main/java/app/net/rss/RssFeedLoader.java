/*
 * Downloads an RSS document from a fixed URL and turns its item entries into a NewsFeed. load
 * bridges the blocking parseFeed into an RxJava Maybe: a parsed feed goes to onSuccess, a null
 * result to onComplete and any exception to onError. parseFeed opens an HTTP GET, pull-parses the
 * stream and keeps only the title and link text of each item.
 */
package app.net.rss;

import app.model.route.NewsFeed;
import app.melbetor.stickyheader.NewsItem;
import app.rail.common.model.entity.NewsChannel;

import io.reactivex.MaybeEmitter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssFeedLoader {
    public final URL feedUrl;

    public RssFeedLoader(String feedUrl) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            // A malformed address fails at construction as an unchecked exception, so a built
            // loader always has feedUrl set.
            throw new RuntimeException(e);
        }
    }

    public void load(final MaybeEmitter<NewsFeed> emitter) throws Exception {
        try {
            NewsFeed result = parseFeed();
            if (result != null)
                emitter.onSuccess(result);
            else
                emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    public final NewsFeed parseFeed() throws IOException, XmlPullParserException {

        if (feedUrl == null)
            return null;
        HttpURLConnection connection = (HttpURLConnection) feedUrl.openConnection();
        // Timeouts are in milliseconds: 10 s to wait for data and 15 s to connect.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);

        connection.connect();
        InputStream inputStream = connection.getInputStream();
        NewsFeed result = new NewsFeed();
        result.channel = new NewsChannel();
        result.channel.items = new ArrayList<>();
        List<NewsItem> items = result.channel.items;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // A null encoding leaves the parser to detect it from the stream.
        parser.setInput(inputStream, null);

        int eventType = parser.getEventType();

        NewsItem item = null;
        String text = "";

        // collects every <item> with its <title> and <link> text
        while (eventType != XmlPullParser.END_DOCUMENT) {

            // The name is used only on tag events; for TEXT events it is null and never read.
            String tag = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tag.equalsIgnoreCase("item")) {
                        item = new NewsItem();
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Only the most recent text is kept, so a field receives the last text seen
                    // before its closing tag.
                    text = parser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    // Title and link tags outside an item, such as the channel's own, are skipped
                    // because item is null there.
                    if (item != null) {
                        if (tag.equalsIgnoreCase("item")) {
                            items.add(item);
                            // An item is added only at its closing tag, so an item left unclosed
                            // is never added.
                            item = null;
                        } else if (tag.equalsIgnoreCase("link")) {
                            item.link = text;
                        } else if (tag.equalsIgnoreCase("title")) {
                            item.title = text;
                        }
                    }
                    break;

                default:
                    break;
            }
            eventType = parser.next();
        }
        inputStream.close();
        // A feed with no items yields an empty item list, not null.
        return result;
    }
}
