/*
 * Shows one post from the intent extras: its image, its title with a few HTML entities decoded,
 * and its HTML body. The body is trimmed with Jsoup, wrapped in fixed CSS and shown in a WebView
 * with JavaScript off. One second after creation it fetches page 1 of the feed URL passed as "cat"
 * through NewsViewModel. Up to four of that page's posts, minus the one being shown, are listed as
 * related items, and tapping one opens another DetailsPage with the same feed URL. Banner and
 * interstitial ads load in onCreate, and leaving through the up button shows the interstitial
 * first when it is ready.
 */
package in.vellaro.ksapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import in.vellaro.ksapp.adapter.NewsAdapter;
import in.vellaro.ksapp.model.Model;
import in.vellaro.ksapp.viewmodel.NewsViewModel;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DetailsPage extends AppCompatActivity implements NewsAdapter.ItemClickListener{

    AdView adView, adView2;
    TextView postTitle;
    ImageView postImage;
    WebView webView;
    InterstitialAd interstitialAd;
    /**
     * postLink is the open post's URL, used by the browser button, sharing, and to keep the post
     * out of its own related list; category holds the feed URL that getData requests.
     */
    String postLink, category;

    private RecyclerView recyclerView;
    NewsViewModel newsViewModel;
    LinearLayoutManager manager;
    private NewsAdapter adapter;

    /**
     * Related posts shown by the adapter; every list emission appends to it.
     */
    ArrayList<Model> posts = new ArrayList<>();
    /**
     * Feed page passed to makeApiCall; nothing in this class changes it from 1.
     */
    int page = 1;
    ProgressBar rPbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_page);

        Toolbar myToolbar = findViewById(R.id.nestedToolbar);
        postTitle = findViewById(R.id.post_title);
        postImage = findViewById(R.id.post_image);
        Button btn = findViewById(R.id.post_btn);
        recyclerView = findViewById(R.id.details_list);
        rPbar = findViewById(R.id.rPbar);
        adView = findViewById(R.id.adView);
        adView2 = findViewById(R.id.adView2);

        // Discards any NewsViewModel kept in this activity's store, for example across a
        // configuration change, so the lookup in getData builds a new one instead of reusing an
        // old list.
        getViewModelStore().clear();

        Intent intent = getIntent();
        // getExtras() must be non-null, and title must be non-null because replace is called on it
        // below; all five keys are written by onPostClick here and in NotDetails.
        String postImg = intent.getExtras().getString("postImage");
        String title = intent.getExtras().getString("postTitle");
        String body = intent.getExtras().getString("postBody");
        postLink = intent.getExtras().getString("postLink");
        category = intent.getExtras().getString("cat");

        setSupportActionBar(myToolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Parses the body HTML so the elements with classes pvc_stats and pvc_clear can be removed
        // before rendering; the rest of the markup is kept.
        Document document = Jsoup.parse(body);
        document.getElementsByClass("pvc_stats").remove();
        document.getElementsByClass("pvc_clear").remove();


        // The completion callback is empty, so the ad requests below do not wait for
        // initialization to finish.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // The interstitial starts loading now and is shown later, from the up button or a back
        // press, only if isLoaded() is true by then.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Loads the full image URL, not a thumbnail, and caches both the source and the
        // transformed image on disk.
        Glide.with(getApplicationContext()).load(postImg).diskCacheStrategy(DiskCacheStrategy.ALL).into(postImage);
        // Only this fixed set of numeric entities is decoded. Curly quotes become a straight
        // apostrophe, e.g. "Rock &#038; Roll" becomes "Rock & Roll"; any other entity is shown
        // literally.
        title = title.replace("&#038;", "&");
        title = title.replace("&#8217;", "'");
        title = title.replace("&#8220;","'");
        title = title.replace("&#8221;","'");
        title = title.replace("&#8211;","-");
        title = title.replace("&#8216;","'");
        postTitle.setText(title);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // With JavaScript off, scripts in the post body do not run, so the page's look comes only
        // from the CSS below.
        webSettings.setJavaScriptEnabled(false);

        // Returning true consumes long presses so the WebView's own long-press handling does not
        // start; the next two lines also turn off long-clicking and its haptic feedback.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());

        // Wrapper prepended to the body: a device-width viewport, images at 95% width and centred,
        // headings at 17px, iframes hidden, and justified 14px paragraphs. Only the opening tags
        // are here; the closing html tag is appended on the next line.
        String css = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style>img{display: block; width:95%; height:auto; margin-left: auto; margin-right: auto;} body{padding:0px; margin:0px;} h1, h2, h3, h4, h5, h6{font-size:17px;} iframe{display:none;} p{line-height:1.6; font-size: 14px; text-align: justify; font-family: sans-serif;}</style>";
        String html = css + document + "</html>";
        // With a null base URL and a null history URL, the page is loaded as in-memory UTF-8
        // text/html.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the original post link in whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(postLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // getData runs on the UI thread about one second after onCreate rather than during it; the
        // related-list progress bar stays visible until data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(category);
            }
        }, 1000);


    }

    /**
     * Takes the feed URL, not a category name. It gets the NewsViewModel, requests page `page` of
     * that feed and observes the list. Each emission builds related items from at most the first
     * four posts, skipping the one whose link equals postLink. For example, a ten-post page with
     * the current post at index 2 yields the posts at indexes 0, 1 and 3.
     */
    public void getData(String url){

        newsViewModel = ViewModelProviders.of(this).get(NewsViewModel.class);
        newsViewModel.makeApiCall(page, url);
        newsViewModel.getNewsListObserver().observe(this, new Observer<ArrayList<Model>>() {
            @Override
            public void onChanged(ArrayList<Model> models) {

                // A null list changes nothing, so the progress bar stays visible.
                if (models != null) {

                    ArrayList<Model> temp = new ArrayList<>();

                    for (int i = 0; i < Math.min(4, models.size()); i++) {
                        String image = models.get(i).image;
                        String thumbnail = models.get(i).thumbnail;
                        String body = models.get(i).body;
                        String date = models.get(i).date;
                        Integer id = models.get(i).id;
                        String link = models.get(i).link;
                        String title = models.get(i).title;


                    // link must be non-null because equals is called on it; postLink itself may be
                    // null.
                    if (!link.equals(postLink)){
                        temp.add(new Model(id, thumbnail, title, date, image, body, link));
                    }
                    }

                    // Appends rather than replaces, so a second emission adds rows to those
                    // already shown.
                    posts.addAll(temp);

                    // A new adapter is set on every emission instead of notifying the old one;
                    // clicks come back to onPostClick in this activity.
                    adapter = new NewsAdapter(DetailsPage.this, posts, DetailsPage.this::onPostClick);
                    recyclerView.setAdapter(adapter);

                    rPbar.setVisibility(View.GONE);

                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.d_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Share and exit break out and still reach super; only the home case returns true
        // directly.
        switch(item.getItemId()) {
            case R.id.dshareUrl:
                shareNews();
                break;
            case R.id.dexit:
                finish();
                // Ends the whole app process right after finishing this activity.
                System.exit(0);
                break;
            case android.R.id.home:
                // When the interstitial is ready, the activity finishes only once the ad is
                // closed; otherwise it finishes at once.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares only postLink as plain text, with a fixed subject, through the system chooser.
     */
    private void shareNews(){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing News");
        shareIntent.putExtra(Intent.EXTRA_TEXT, postLink);
        startActivity(Intent.createChooser(shareIntent, "Share News"));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and finishes this activity, so a loaded interstitial is
        // shown while the screen is already leaving, not before it.
        super.onBackPressed();
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    /**
     * Opens a new DetailsPage on top of this one for the tapped related post and forwards
     * category, so its own related list comes from the same feed.
     */
    @Override
    public void onPostClick(Model obj){

        Intent intent = new Intent(this, DetailsPage.class);
        intent.putExtra("postTitle", obj.title);
        intent.putExtra("postImage", obj.image);
        intent.putExtra("postBody", obj.body);
        intent.putExtra("postLink", obj.link);
        intent.putExtra("cat", category);
        startActivity(intent);
    }
}
