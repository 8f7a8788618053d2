/*
 * Binds a caller-owned list of Model posts to news_item rows. The adapter keeps the list it is
 * given, so the owner changes that list and then calls a notify method; getItemCount and
 * onBindViewHolder read it live. Each bind loads the thumbnail through Glide and sets a click
 * listener that passes that row's Model to the ItemClickListener.
 */
package in.vellaro.ksapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.vellaro.ksapp.R;
import in.vellaro.ksapp.model.Model;

import java.util.ArrayList;

/**
 * One row a post: thumbnail, title and date. A tapped row hands its Model to the listener.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    public interface ItemClickListener {
        void onPostClick(Model obj);
    }

    private Context context;
    /**
     * Not copied here. Changing it without a notify call leaves the rows out of step with
     * getItemCount.
     */
    private ArrayList<Model> posts;
    private ItemClickListener listener;

    public NewsAdapter(Context context, ArrayList<Model> posts, ItemClickListener listener) {
        this.context = context;
        this.posts = posts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
        // Final so the listener set below reports the post bound now; a recycled holder gets a
        // fresh listener on its next bind.
        final Model post = posts.get(position);
        holder.title.setText(post.title);
        holder.date.setText(post.date);
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so a row
        // scrolled back into view can be served from disk.
        Glide.with(context).load(post.thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPostClick(post);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up the three row views once per inflated row, so each bind only sets their contents.
     */
    static class NewsHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title, date;

        NewsHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.news_thumbnail);
            title = itemView.findViewById(R.id.news_title);
            date = itemView.findViewById(R.id.news_date);
        }
    }
}
