/*
 * Robolectric tests of HomePage against a MockWebServer, which answers requests in the order the
 * responses were enqueued. start() points the activity's url at the server before setup, so every
 * feed request goes there. The tests check the rows filled from page 1, the second page fetched
 * after scrolling to the end, the dialog shown when a request fails, and the extras a tapped row
 * sends to DetailsPage.
 */
package in.vellaro.ksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private HomePage home;
    private RecyclerView list;

    private void start() {
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class);
        home = controller.get();
        // Set between get() and setup(): the instance exists, but onCreate, which makes the first
        // request from url, has not run yet.
        home.url = server.url(Site.FEED).toString();
        controller.setup();
        list = home.findViewById(R.id.news_list);
    }

    /**
     * Only attached rows are children, so position is a child index, not an adapter position.
     */
    private String row(int position, int view) {
        return ((TextView) list.getChildAt(position).findViewById(view)).getText().toString();
    }

    @Test
    public void listsPostsAndAddsTheNextPageAtTheEnd() throws Exception {
        // Page 1: a first post whose title needs decoding, then posts 2 to 10, joined by dropping
        // the opening bracket of Site.page.
        server.enqueue(new MockResponse().setBody("[" + Site.post(1, "Rock &#038; Roll&#8217;s", true) + ","
                + Site.page(2, 10).substring(1)));
        // Page 2 holds only posts 11 and 12, so the total becomes 12.
        server.enqueue(new MockResponse().setBody(Site.page(11, 12)));
        start();
        Site.await(() -> list.getChildCount() > 0);

        assertEquals(Site.FEED + "&page=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals("Rock & Roll's", row(0, R.id.news_title));
        // The feed's ISO timestamp is shown as month abbreviation, day, comma and year, with no
        // space after the comma.
        assertEquals("Dec 01,2026", row(0, R.id.news_date));

        // Scrolling to the tenth row and advancing five seconds of looper time lets the scroll
        // come to rest at the bottom, which sends the page 2 request.
        list.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Site.FEED + "&page=2", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The page 2 result arrives asynchronously, so the count is polled before it is asserted.
        Site.await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void failedRequestShowsDialogThatItsButtonCloses() throws Exception {
        // A 500 makes the ViewModel emit null, which HomePage answers with CustomDialog.
        server.enqueue(new MockResponse().setResponseCode(500));
        start();
        Site.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.abtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappingPostOpensDetailsPage() throws Exception {
        server.enqueue(new MockResponse().setBody(Site.page(1, 3)));
        start();
        Site.await(() -> list.getChildCount() > 0);

        // Row 1 is Post 2 of the three-post page.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("Post 2", intent.getStringExtra("postTitle"));
        assertEquals("http://img/2-m.jpg", intent.getStringExtra("postImage"));
        // postBody is the rendered content as received, still with the pvc_stats div; removing
        // that div is left to DetailsPage.
        assertEquals("<p>Body 2</p><div class=\"pvc_stats\">9 views</div>", intent.getStringExtra("postBody"));
        assertEquals("http://site/2/", intent.getStringExtra("postLink"));
        assertEquals(home.url, intent.getStringExtra("cat"));
    }
}
