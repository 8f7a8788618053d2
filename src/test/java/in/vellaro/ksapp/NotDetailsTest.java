/*
 * Tests NotDetails, the page a notification opens with only a post's link. It must search the
 * MockWebServer feed page by page for the post with that link and show it as DetailsPage would.
 * After seven pages, an error response or an empty page, it must give up with a "Post Not Found"
 * toast and start HomePage. The first test drives OneSignal's open handling to check the intent
 * the handler starts. The others build NotDetails directly with a "url" extra.
 */
package in.vellaro.ksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotDetailsTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private NotDetails open(String link) {
        Intent intent = new Intent().putExtra("url", link);
        ActivityController<NotDetails> controller = Robolectric.buildActivity(NotDetails.class, intent);
        // Set before setup, because setup runs the lifecycle in which the search starts.
        controller.get().url = server.url(Site.FEED).toString();
        return controller.setup().get();
    }

    @Test
    public void notificationOpenStartsNotDetailsWithItsLink() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The link under "u" must be passed on as the "url" extra; "i" matches the id given to
        // handleNotificationOpen.
        JSONObject custom = new JSONObject().put("i", "n1").put("u", "http://site/2/").put("a", new JSONObject());
        OneSignal.handleNotificationOpen(app, new JSONArray().put(new JSONObject().put("custom", custom.toString())), false, "n1");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://site/2/", intent.getStringExtra("url"));
        // Exactly these three flags: the page opens in a new task with the old one cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        // One notification open must start only one activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void findsPostOnFirstPage() throws Exception {
        NotDetails page = open("http://site/2/");
        // The response is enqueued only after open, so the request waits at the server while the
        // test checks that the progress dialog is up.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        server.enqueue(new MockResponse().setBody(Site.page(1, 10)));
        Site.await(() -> !spinner.isShowing());

        assertEquals(Site.FEED + "&page=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals("Post 2", page.postTitle.getText().toString());
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>Body 2</p>") && !html.contains("pvc_stats"));
        // The related list comes from the same page, with three rows as on DetailsPage.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.details_list)).getAdapter().getItemCount());
    }

    @Test
    public void findsPostOnSecondPage() throws Exception {
        server.enqueue(new MockResponse().setBody(Site.page(1, 10)));
        server.enqueue(new MockResponse().setBody(Site.page(11, 12)));
        // Post 12 is on page 2, so the search must go on after page 1.
        NotDetails page = open("http://site/12/");
        Site.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Takes the page 1 request, so the next takeRequest returns page 2.
        server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(Site.FEED + "&page=2", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals("Post 12", page.postTitle.getText().toString());
        // Twelve posts were fetched, but page.posts ends with four.
        assertEquals(4, page.posts.size());
    }

    @Test
    public void givesUpAtPageSeven() throws Exception {
        // Seven pages of ten, posts 1 to 70, none with the link searched for.
        for (int p = 0; p < 7; p++) {
            server.enqueue(new MockResponse().setBody(Site.page(p * 10 + 1, p * 10 + 10)));
        }
        NotDetails page = open("http://site/missing/");
        Site.await(page::isFinishing);

        // The search stops after the seventh page, with no eighth request.
        assertEquals(7, server.getRequestCount());
        assertEquals("Post Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void givesUpWhenFeedEndsEarly() throws Exception {
        server.enqueue(new MockResponse().setBody(Site.page(1, 10)));
        // The 400 that WordPress returns past the last page must end the search in the same way as
        // running out of pages.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":\"rest_post_invalid_page_number\"}"));
        NotDetails page = open("http://site/missing/");
        Site.await(page::isFinishing);

        assertEquals("Post Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationWithoutLinkFindsNoPost() throws Exception {
        server.enqueue(new MockResponse().setBody(Site.page(1, 10)));
        server.enqueue(new MockResponse().setBody("[]"));
        // With no "url" extra the link is null, which matches no post, and the empty second page
        // ends the search after two requests.
        NotDetails page = open(null);
        Site.await(page::isFinishing);

        assertEquals(2, server.getRequestCount());
        assertEquals("Post Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readOnSiteOpensNotificationLink() {
        NotDetails page = open("http://site/2/");
        page.findViewById(R.id.post_btn).performClick();

        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://site/2/"), view.getData());
    }

    @Test
    public void shareSendsNotificationLink() {
        NotDetails page = open("http://site/2/");
        shadowOf(page).clickMenuItem(R.id.dshareUrl);

        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://site/2/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOpensHomePage() {
        NotDetails page = open("http://site/2/");
        // Back must start HomePage and finish. The page is not destroyed yet, because the
        // controller runs no further lifecycle steps.
        page.onBackPressed();

        assertEquals(HomePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertFalse(page.isDestroyed());
    }
}
