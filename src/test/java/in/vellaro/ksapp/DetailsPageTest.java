/*
 * Robolectric tests of DetailsPage that use only the extras HomePage sends. Each test builds the
 * activity with a fixed post and with "cat" pointing at a MockWebServer. The tests then check the
 * decoded title, the HTML given to the WebView, the related-posts list fetched from "cat", and the
 * intents that the button and menu items start. The server rule starts before each test and shuts
 * down after it. Only the related-posts test enqueues a response.
 */
package in.vellaro.ksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsPageTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private DetailsPage open() {
        // The title carries HTML entities and the body ends in the pvc_stats and pvc_clear divs,
        // so the test can check both the decoding and the stripping.
        Intent intent = new Intent()
                .putExtra("postTitle", "Rock &#038; Roll&#8217;s")
                .putExtra("postImage", "http://img/2-m.jpg")
                .putExtra("postBody", "<p>Body 2</p><div class=\"pvc_stats\">9 views</div><div class=\"pvc_clear\"></div>")
                .putExtra("postLink", "http://site/2/")
                .putExtra("cat", server.url(Site.FEED).toString());
        // setup() runs create, start, postCreate, resume and visible, so the page is fully on
        // screen when this returns.
        return Robolectric.buildActivity(DetailsPage.class, intent).setup().get();
    }

    @Test
    public void rendersPostWithAds() {
        DetailsPage page = open();

        // &#038; and &#8217; must come out as & and a plain apostrophe.
        assertEquals("Rock & Roll's", page.postTitle.getText().toString());
        // The shadow records the last loadDataWithBaseURL call, which is how the post body reaches
        // the WebView.
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<html><meta name=\"viewport\"") && html.contains("<p>Body 2</p>"));
        assertFalse(html.contains("pvc_stats") || html.contains("pvc_clear"));
        // All three ad loads must have begun by the end of setup.
        assertTrue(page.adView.isLoading() && page.adView2.isLoading() && page.interstitialAd.isLoading());
    }

    @Test
    public void showsRelatedPostsWithoutItself() throws Exception {
        // Ten posts, including post 2, which is the one open.
        server.enqueue(new MockResponse().setBody(Site.page(1, 10)));
        DetailsPage page = open();
        RecyclerView related = page.findViewById(R.id.details_list);
        // Runs the main-looper tasks due within the next second before await starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Site.await(() -> related.getChildCount() > 0);

        assertEquals(Site.FEED + "&page=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Of ten posts only three rows are shown, and post 2 is left out, so the rows run Post 1,
        // Post 3.
        assertEquals(3, related.getAdapter().getItemCount());
        assertEquals("Post 3", ((TextView) related.getChildAt(1).findViewById(R.id.news_title)).getText().toString());
        // The related-posts progress bar must be hidden once the list is filled.
        assertEquals(View.GONE, page.rPbar.getVisibility());

        // A tapped related post opens another DetailsPage and passes the same "cat" on, so that
        // page's related list comes from the same feed.
        related.getChildAt(0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailsPage.class.getName(), next.getComponent().getClassName());
        assertEquals("http://site/1/", next.getStringExtra("postLink"));
        assertEquals(server.url(Site.FEED).toString(), next.getStringExtra("cat"));
    }

    @Test
    public void readOnSiteOpensLink() {
        DetailsPage page = open();
        page.findViewById(R.id.post_btn).performClick();

        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://site/2/"), view.getData());
    }

    @Test
    public void shareSendsLinkThroughChooser() {
        DetailsPage page = open();
        // Share must go through a chooser that wraps an ACTION_SEND of the post link as plain
        // text.
        shadowOf(page).clickMenuItem(R.id.dshareUrl);

        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://site/2/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upFinishes() {
        DetailsPage page = open();
        // The action bar's home item must finish the page.
        shadowOf(page).clickMenuItem(android.R.id.home);

        assertTrue(page.isFinishing());
    }
}
