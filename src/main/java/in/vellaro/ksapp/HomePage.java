/*
 * Shows the feed as a list that grows. onCreate gives the adapter the same posts list, subscribes
 * to the NewsViewModel's LiveData and asks for page 1. The scroll listener asks for each further
 * page. Every emission replaces the contents of posts in place, so the adapter, which holds that
 * same list, only needs a notifyDataSetChanged. A tapped row opens DetailsPage with the post's
 * fields and the feed URL.
 */
package in.vellaro.ksapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.vellaro.ksapp.adapter.NewsAdapter;
import in.vellaro.ksapp.model.Model;
import in.vellaro.ksapp.viewmodel.NewsViewModel;

import java.util.ArrayList;

/**
 * The latest posts; the next page is asked for when the list can scroll no further, and the pages
 * accumulate in the one NewsViewModel.
 */
public class HomePage extends AppCompatActivity implements NewsAdapter.ItemClickListener {

    /**
     * Read only in onCreate and onPostClick, so a new value must be set before onCreate runs;
     * HomePageTest replaces it that way.
     */
    String url = "https://www.news-site.example/wp-json/wp/v2/posts?per_page=10";

    private RecyclerView recyclerView;
    NewsViewModel newsViewModel;
    NewsAdapter adapter;

    ArrayList<Model> posts = new ArrayList<>();
    /**
     * Never decremented, so a page whose request failed is skipped by the next scroll.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_page);

        recyclerView = findViewById(R.id.news_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // posts is shared by reference with the adapter; assigning a new list to this field would
        // leave the adapter showing the old one.
        adapter = new NewsAdapter(this, posts, this::onPostClick);
        recyclerView.setAdapter(adapter);

        newsViewModel = ViewModelProviders.of(this).get(NewsViewModel.class);
        newsViewModel.getNewsListObserver().observe(this, new Observer<ArrayList<Model>>() {
            @Override
            public void onChanged(ArrayList<Model> models) {
                // A failed request arrives as null (HomePageTest's 500 response ends in this
                // dialog), and the rows already shown stay.
                if (models == null) {
                    new CustomDialog(HomePage.this, R.layout.alert_dialog);
                    return;
                }
                // The ViewModel emits every page fetched so far, so the list is rebuilt rather
                // than appended to: 10 posts on page 1 and 2 on page 2 give one emission of 12.
                posts.clear();
                posts.addAll(models);
                adapter.notifyDataSetChanged();
            }
        });
        newsViewModel.makeApiCall(page, url);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Waiting for SCROLL_STATE_IDLE fires once per scroll that comes to rest at the
                // bottom, not on every scroll step.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    page++;
                    newsViewModel.makeApiCall(page, url);
                }
            }
        });
    }

    @Override
    public void onPostClick(Model obj) {

        Intent intent = new Intent(this, DetailsPage.class);
        intent.putExtra("postTitle", obj.title);
        intent.putExtra("postImage", obj.image);
        intent.putExtra("postBody", obj.body);
        intent.putExtra("postLink", obj.link);
        intent.putExtra("cat", url);
        startActivity(intent);
    }
}
