/*
 * Checks the news, blog and custom-content screens against the fixture feeds: the rows each list
 * shows, that refresh fetches the feed again, the HTML each detail screen loads into its web view,
 * and the text of its share intent. The first news row's date is computed from the clock as one
 * day before the run, so the test expects the first article to carry that date. The last test
 * calls StringUtil.replaceYouTubeEmbeds directly to pin down which embeds become links.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.caldara.tapwrench.models.NewsArticle;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NewsBlogContentTest extends ScreenSupport {

    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void newsListsTheFeedsArticlesAndRefreshRefetches() {
        NewsActivity news = open(module("NEWS"));
        // Formatted with "MMM dd" in the default locale, for example "Mar 03", as the list rows
        // show dates.
        String published = new SimpleDateFormat("MMM dd").format(new Date(System.currentTimeMillis() - DAY));

        List<String> rows = rows(list(news));
        assertEquals(3, rows.size());
        assertEquals(published + " New Pool Hours This Season Early birds & night owls: longer pool hours start this week.", rows.get(0));
        // The second row begins with its date, so only the text from "Sign" on is compared.
        assertEquals("Sign up to help at Family Fun Day \u2013 all ages welcome.", rows.get(1).substring(rows.get(1).indexOf("Sign")));

        // Refresh fetches the feed exactly once more and yields identical rows.
        int fetched = fetches("/news/12.json");
        tapMenu(news, "Refresh");
        assertEquals(fetched + 1, fetches("/news/12.json"));
        assertEquals(rows, rows(list(news)));
    }

    @Test
    public void eachNewsScreenKeepsItsOwnFeed() {
        NewsActivity first = open(module("NEWS"));
        // A second news module with ID 99 shows an empty list, while the first screen still opens
        // its own first article, so the two screens do not share a feed.
        Map<String, Object> other = new HashMap<String, Object>();
        other.put("Kind", "NEWS");
        other.put("ID", "99");
        NewsActivity second = open(ModuleConfig.loadModule(other));
        assertEquals(0, list(second).getCount());

        tapRow(list(first), 0);
        NewsArticle opened = started(first).getParcelableExtra(Parcels.NEWS_ARTICLE.toString());
        assertEquals("New Pool Hours This Season", opened.getSubject());
    }

    @Test
    public void newsArticleShowsTheArticleInTheTemplateAndShares() {
        NewsActivity news = open(module("NEWS"));
        tapRow(list(news), 0);
        NewsArticleActivity article = next(news);

        String html = html(article, R.id.news_article_webview);
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains("<h1>New Pool Hours This Season</h1>"));
        assertTrue(html.contains("<p>The downtown pool now opens at <strong>5:30 a.m.</strong> on weekdays.</p>"));

        tapMenu(article, "Share");
        // The share text is read from the intent wrapped in the chooser.
        assertEquals("You've gotta check this out: 'New Pool Hours This Season'", chosen(article).getStringExtra(Intent.EXTRA_TEXT));
        tap(article, "Home");
        assertEquals(HomeDashboard.class.getName(), started(article).getComponent().getClassName());
    }

    @Test
    public void blogListsThePostsRefreshesAndGoesHome() {
        BlogItemsActivity blog = open(module("BLOG"));

        List<String> rows = rows(list(blog));
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Mar 03 Five Stretches for Desk Workers Sitting all day? Try these"));
        assertEquals("Jan 20 Healthy Snacks for Busy Families Quick snack ideas: apple slices with peanut butter, yogurt & berries, veggie sticks.", rows.get(2));

        int fetched = fetches("/blogs/21.json");
        tapMenu(blog, "Refresh");
        // The menu item and the on-screen Refresh button each fetch once, hence two more requests.
        tap(blog, "Refresh");
        assertEquals(fetched + 2, fetches("/blogs/21.json"));
        assertEquals(rows, rows(list(blog)));
        tap(blog, "Home");
        assertEquals(HomeDashboard.class.getName(), started(blog).getComponent().getClassName());
    }

    @Test
    public void blogPostShowsItsVideoAsALinkAndSharesItsAddress() {
        BlogItemsActivity blog = open(module("BLOG"));
        tapRow(list(blog), 1);
        BlogItemActivity post = next(blog);

        String html = html(post, R.id.blog_item_webview);
        // The post's date sits under its title in grey, and its video appears as a link instead of
        // an embedded frame.
        assertTrue(html.contains("<h1>Watch: Our Summer Camp Tour</h1><p style='color:#999999'>February 14, 2026</p>"));
        assertTrue(html.contains("<a href=\"http://www.youtube.com/watch?v=abc123XYZ\">Open YouTube Video</a>"));
        assertFalse(html.contains("iframe"));

        tapMenu(post, "Share");
        assertEquals("You've gotta check this blog post, 'Watch: Our Summer Camp Tour' at http://localhost/blog/posts/watch-our-summer-camp-tour",
                chosen(post).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customContentShowsTheContentMergedIntoItsTemplate() {
        CustomContentActivity content = open(module("CUSTOMCONTENT"));

        String html = html(content, R.id.customWebview);
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains("<body>\n<h2>Membership</h2><p>Members get access to every branch"));
        assertTrue(html.contains("<li>Family: $75 a month</li>"));
    }

    @Test
    public void youTubePlayersBecomeLinksAndOtherEmbedsStay() {
        // Input mixes a YouTube iframe with a query string, an object wrapping a param and an
        // embed for one video, an uppercase EMBED on youtu.be, and a Vimeo iframe.
        String html = "<p>a</p><iframe src=\"https://www.youtube.com/embed/Ab_1-x?rel=0\"></iframe>"
                + "<object width=\"1\"><param name=\"movie\" value=\"http://www.youtube.com/v/Cd2\"></param>"
                + "<embed src=\"http://www.youtube.com/v/Cd2\" type=\"application/x-shockwave-flash\"></embed></object>"
                + "<EMBED src=\"http://youtu.be/Ef3\">"
                + "<iframe src=\"http://player.vimeo.com/video/42\"></iframe><p>b</p>";

        // Each YouTube player becomes one link to watch?v= with its id kept whole, including "_"
        // and "-", and any query dropped; the object and its nested embed collapse to a single
        // link, and the Vimeo frame and the paragraphs stay as they were.
        assertEquals("<p>a</p><a href=\"http://www.youtube.com/watch?v=Ab_1-x\">Go</a>"
                + "<a href=\"http://www.youtube.com/watch?v=Cd2\">Go</a>"
                + "<a href=\"http://www.youtube.com/watch?v=Ef3\">Go</a>"
                + "<iframe src=\"http://player.vimeo.com/video/42\"></iframe><p>b</p>",
                StringUtil.replaceYouTubeEmbeds(html, "Go"));
    }
}
