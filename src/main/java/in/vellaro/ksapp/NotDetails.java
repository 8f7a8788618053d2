/*
 * Opens the post that a push notification points to, whose link arrives as the "url" extra. A
 * spinner dialog that cannot be cancelled is shown while displayData fetches the feed page by page
 * through NewsViewModel, looking for a post whose link equals it. A match is rendered the same way
 * DetailsPage does and closes the dialog, and page 1 also supplies up to four other posts as
 * related items. If seven pages pass without a match, or a page comes back empty or null, the user
 * gets a toast and is sent to HomePage. Back and up also lead to HomePage, because the
 * notification starts this activity in a fresh task.
 */
package in.vellaro.ksapp;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

public class NotDetails extends AppCompatActivity implements NewsAdapter.ItemClickListener{

    AdView adView, adView2;
    /**
     * Spinner dialog built by progressDialog; displayData dismisses it only when the post is
     * found.
     */
    AlertDialog dialog;
    TextView postTitle;
    ImageView postImage;
    WebView webView;
    InterstitialAd interstitialAd;
    /**
     * Link from the notification, used for matching, the browser button and sharing.
     */
    String notiLink;
    /**
     * Feed requested for every page; at ten posts a page, seven pages cover at most 70 posts.
     */
    String url = "https://news-site.example/wp-json/wp/v2/posts?per_page=10";

    private RecyclerView recyclerView;
    NewsViewModel newsViewModel;
    LinearLayoutManager manager;
    NewsAdapter adapter;

    ArrayList<Model> posts = new ArrayList<>();
    /**
     * Current feed page; displayData raises it by one for each page without a match, up to 7.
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

        Intent intent = getIntent();
        // Requires extras. A notification without a launch link gives null, which matches no post.
        notiLink = intent.getExtras().getString("url");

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
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The interstitial request is sent two seconds after onCreate; until it has loaded,
        // isLoaded() is false and back goes straight to HomePage.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }, 2000);


        manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is created once over posts and refreshed with notifyDataSetChanged, so posts
        // must be filled in place, never replaced.
        adapter = new NewsAdapter(this, posts, this::onPostClick);
        recyclerView.setAdapter(adapter);

        setSupportActionBar(myToolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The dialog must exist before displayData runs, because a match calls dialog.dismiss().
        this.progressDialog();
        displayData(notiLink);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(notiLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * postLink is the notification link used for matching; url is the feed requested. Calls
     * itself with page increased until it finds a match or gives up.
     */
    private void displayData(String postLink) {

        // Each call fetches page `page` of url; after the store has been cleared, this lookup
        // returns a new NewsViewModel whose list is observed separately.
        newsViewModel = ViewModelProviders.of(this).get(NewsViewModel.class);
        newsViewModel.makeApiCall(page, url);
        newsViewModel.getNewsListObserver().observe(this, new Observer<ArrayList<Model>>() {
            @Override
            public void onChanged(ArrayList<Model> models) {

                if (models != null && !models.isEmpty()) {

                    ArrayList<Model> temp = new ArrayList<>();

                    // Related items come only from page 1: its first four posts minus the notified
                    // one. With the notified post at index 0, the list gets indexes 1 to 3; later
                    // pages are searched but never listed.
                    if(page ==1) {

                        for (int i = 0; i < Math.min(4, models.size()); i++) {
                            String image = models.get(i).image;
                            String thumbnail = models.get(i).thumbnail;
                            String body = models.get(i).body;
                            String date = models.get(i).date;
                            Integer id = models.get(i).id;
                            String link = models.get(i).link;
                            String title = models.get(i).title;


                            // TextUtils.equals accepts null on either side; with a null notiLink
                            // every link differs, so all four posts are kept.
                            if (!TextUtils.equals(postLink, link)) {
                                temp.add(new Model(id, thumbnail, title, date, image, body, link));
                            }
                        }
                        posts.addAll(temp);
                        adapter.notifyDataSetChanged();

                        rPbar.setVisibility(View.GONE);
                    }

                    // Look for the notified post on this page, otherwise load the next page
                    for (int i = 0; i < models.size(); i++) {

                        String image = models.get(i).image;
                        String body = models.get(i).body;
                        String link = models.get(i).link;
                        String title = models.get(i).title;

                        if (TextUtils.equals(postLink, link)) {

                            // Uses this activity as the Glide context, so the image request
                            // follows this activity's lifecycle.
                            Glide.with(NotDetails.this).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(postImage);

                            Document document = Jsoup.parse(body);
                            document.getElementsByClass("pvc_stats").remove();
                            document.getElementsByClass("pvc_clear").remove();

                            // The title is shown as delivered, without the entity replacement that
                            // DetailsPage applies.
                            postTitle.setText(title);

                            // The WebView is configured only once a match exists, with the same
                            // settings, CSS wrapper and data load as in DetailsPage.
                            webView = findViewById(R.id.webView);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(false);

                            webView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });
                            webView.setLongClickable(false);
                            webView.setHapticFeedbackEnabled(false);
                            webView.setWebChromeClient(new WebChromeClient());

                            String css = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style>img{display: block; width:95%; height:auto; margin-left: auto; margin-right: auto;} body{padding:0px; margin:0px;} h1, h2, h3, h4, h5, h6{font-size:17px;} iframe{display:none;} p{line-height:1.6; font-size: 14px; text-align: justify; font-family: sans-serif;}</style>";
                            String html = css + document + "</html>";
                            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                            // Dismissing lets the user use the screen again; the break stops
                            // scanning the rest of the page.
                            dialog.dismiss();

                            break;
                        }else {
                            // After the last item on a page without a match, fetch the next page,
                            // up to page 7. Clearing the store forces a fresh NewsViewModel for that
                            // request.
                            if (i == models.size() - 1 && page < 7) {
                                page++;
                                getViewModelStore().clear();
                                // The loop ends right after, since i was the last index. Example:
                                // if the post is fifth on page 3, page 1 ends at i = 9 with page
                                // becoming 2, page 2 ends the same way with page becoming 3, and
                                // page 3 matches at i = 4.
                                displayData(notiLink);
                            }else if(page == 7 && i == models.size() - 1){
                                Toast.makeText(NotDetails.this, "Post Not Found", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(NotDetails.this, HomePage.class);
                                startActivity(intent);
                                finish();
                                break;
                            }
                        }
                    }
                }else {
                    // The feed ended or failed before the post was found.
                    Toast.makeText(NotDetails.this, "Post Not Found", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(NotDetails.this, HomePage.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. HomePage is then started explicitly, at once
        // or when the interstitial closes, because the notification launch cleared the task and no
        // earlier screen exists.
        super.onBackPressed();
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Intent intent = new Intent(NotDetails.this, HomePage.class);
                    startActivity(intent);
                    finish();
                }
            });
        }else {
            Intent intent = new Intent(NotDetails.this, HomePage.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds a white, centred row holding an indeterminate ProgressBar and shows it in an
     * AlertDialog stored in dialog. Because the dialog cannot be cancelled, back cannot close it
     * while the post is being searched for.
     */
    public void progressDialog() {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(5, 10, 10, 5);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setLayoutParams(layoutParams);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 10, 0);
        progressBar.setLayoutParams(layoutParams);

        linearLayout.addView(progressBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(linearLayout);

        dialog = builder.create();
        dialog.show();
        // Copies the shown window's attributes and overrides only width and height with
        // wrap-content, so the dialog shrinks around the spinner.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.d_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Share and exit reach super; home returns true after starting HomePage without finishing,
        // so this activity stays below HomePage in the back stack.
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
                Intent intent = new Intent(NotDetails.this, HomePage.class);
                startActivity(intent);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareNews(){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing News");
        // Shares notiLink, the notification's link, even if no matching post has been found yet.
        shareIntent.putExtra(Intent.EXTRA_TEXT, notiLink);
        startActivity(Intent.createChooser(shareIntent, "Share News"));
    }

    /**
     * Opens a DetailsPage for the tapped related post and passes url as "cat", so that page's
     * related list comes from the same feed.
     */
    @Override
    public void onPostClick(Model obj){

        Intent intent = new Intent(this, DetailsPage.class);
        intent.putExtra("postTitle", obj.title);
        intent.putExtra("postImage", obj.image);
        intent.putExtra("postBody", obj.body);
        intent.putExtra("postLink", obj.link);
        intent.putExtra("cat", url);
        startActivity(intent);
    }
}
