/*
 * Builds the JSON that the tests' MockWebServer returns. post gives one WordPress post with a
 * fixed timestamp, a link and image URLs made from the id, and a body followed by a pvc_stats div.
 * page joins posts first to last into an array. await polls a condition while it drains the main
 * looper.
 */
package in.vellaro.ksapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * WordPress posts for the tests' local server, and a wait that lets the main looper run.
 */
final class Site {

    static final String FEED = "/wp-json/wp/v2/posts?per_page=10";

    static String post(int id, String title, boolean image) {
        // With image false the key is JSON null, which leaves WPJson's featured image null.
        String img = image ? "{\"media_details\":{\"sizes\":{\"medium\":{\"source_url\":\"http://img/" + id
                + "-m.jpg\"},\"thumbnail\":{\"source_url\":\"http://img/" + id + "-t.jpg\"}}}}" : "null";
        // The body's inner quotes are escaped twice, once for Java and once for JSON.
        return "{\"id\":" + id + ",\"date\":\"2026-12-01T08:30:00\",\"link\":\"http://site/" + id
                + "/\",\"title\":{\"rendered\":\"" + title + "\"},\"content\":{\"rendered\":\"<p>Body " + id
                + "</p><div class=\\\"pvc_stats\\\">9 views</div>\"},\"better_featured_image\":" + img + "}";
    }

    /** Posts first to last as a JSON array, titled "Post N". */
    static String page(int first, int last) {
        StringBuilder json = new StringBuilder("[");
        for (int id = first; id <= last; id++) {
            json.append(id == first ? "" : ",").append(post(id, "Post " + id, true));
        }
        return json.append("]").toString();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, each followed by running every queued
        // main-looper task. When the time runs out it returns without failing, so the caller's
        // assertions report the problem.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
