/*
 * Feeds NewsViewModel a two-post WordPress response from a MockWebServer. The test then checks the
 * Model values emitted through the LiveData: the decoded title, the formatted date, the image URLs
 * and the link, plus null images for a post whose better_featured_image is null.
 */
package in.vellaro.ksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.vellaro.ksapp.model.Model;
import in.vellaro.ksapp.viewmodel.NewsViewModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsViewModelTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Built with new and not through a ViewModelProvider, so nothing clears it during the test.
     */
    private final NewsViewModel viewModel = new NewsViewModel();
    private final List<ArrayList<Model>> emissions = new ArrayList<>();

    @Test
    public void buildsModelsFromWordPressPosts() throws Exception {
        // The first title holds six entities: &#038; must become &, the four curly quotes must
        // become plain apostrophes, and &#8211; must become a hyphen.
        server.enqueue(new MockResponse().setBody("[" + Site.post(1, "A &#038; B&#8217;s &#8220;C&#8221; &#8211; &#8216;D", true)
                + "," + Site.post(2, "No image", false) + "]"));
        // observeForever needs no LifecycleOwner; each emission is recorded, and the first is page
        // 1.
        viewModel.getNewsListObserver().observeForever(emissions::add);
        viewModel.makeApiCall(1, server.url(Site.FEED).toString());
        // Polls while the main looper is idled, which is where the LiveData update lands.
        Site.await(() -> !emissions.isEmpty());

        List<Model> posts = emissions.get(0);
        assertEquals("A & B's 'C' - 'D", posts.get(0).title);
        assertEquals("Dec 01,2026", posts.get(0).date);
        assertEquals("http://img/1-m.jpg", posts.get(0).image);
        assertEquals("http://img/1-t.jpg", posts.get(0).thumbnail);
        assertEquals("http://site/1/", posts.get(0).link);
        // A post without a featured image gets none, not the previous post's.
        assertNull(posts.get(1).image);
        assertNull(posts.get(1).thumbnail);
    }
}
