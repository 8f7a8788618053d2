/*
 * Checks the splash screen. With its url pointed at the MockWebServer before setup, MainActivity
 * must request page 1 of the feed. Once a second of main-looper time has passed, it must start
 * HomePage and finish itself.
 */
package in.vellaro.ksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void splashRequestsFirstPageThenOpensHomePage() throws Exception {
        // An empty array is enough, since only the request and the navigation are checked.
        server.enqueue(new MockResponse().setBody("[]"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity splash = controller.get();
        splash.url = server.url(Site.FEED).toString();
        controller.setup();

        // Waits up to five seconds for the request and returns null if none arrives.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(Site.FEED + "&page=1", request.getPath());

        // The move to HomePage is timed, so it runs only once the main looper has advanced by 1000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
