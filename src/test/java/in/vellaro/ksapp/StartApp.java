/*
 * Unlike the other tests, it asserts nothing and reads a real server. The same feed URL is set on
 * both activities before their setup, so splash and home both read from the -Dsite address. Only
 * attached rows are printed, and the tall h2000dp screen lets more of them fit.
 */
package in.vellaro.ksapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app's start against a news site (-Dsite=http://localhost:8080): plays the host's part,
 * launching the splash, letting its 1000 ms pass, following its intent into HomePage, and printing
 * what the home list shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The property gives only the scheme, host and port; Site.FEED adds the path and per_page.
        String feed = System.getProperty("site", "http://localhost:8080") + Site.FEED;
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class);
        splash.get().url = feed;
        splash.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        // HomePage is built from the splash's own intent, so any extras on it reach the activity.
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class, next);
        controller.get().url = feed;
        RecyclerView list = controller.setup().get().findViewById(R.id.news_list);
        // Gives up after about five seconds; an empty list then prints nothing.
        Site.await(() -> list.getChildCount() > 0);

        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.news_title);
            TextView date = list.getChildAt(i).findViewById(R.id.news_date);
            System.out.println(date.getText() + "  " + title.getText());
        }
    }
}
