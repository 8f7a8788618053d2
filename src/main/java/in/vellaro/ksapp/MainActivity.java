/*
 * Splash screen. It asks NewsViewModel for page 1 of the ten-per-page posts feed, without
 * observing the result here. After one second it opens HomePage and finishes, so pressing back
 * never returns to it.
 */
package in.vellaro.ksapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import in.vellaro.ksapp.viewmodel.NewsViewModel;

public class MainActivity extends AppCompatActivity {

    NewsViewModel newsViewModel;
    String url = "https://www.news-site.example/wp-json/wp/v2/posts?per_page=10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        newsViewModel = ViewModelProviders.of(this).get(NewsViewModel.class);
        newsViewModel.makeApiCall(1, url);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(MainActivity.this, HomePage.class);
                startActivity(intent);
                finish();
            }
        }, 1000);

    }
}
