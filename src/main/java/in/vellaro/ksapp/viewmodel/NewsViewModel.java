/*
 * Fetches one page of WordPress posts per call, turns each WPJson entry into a Model and publishes
 * the running list through LiveData. makeApiCall builds the paged URL, runs the Retrofit request
 * off the main thread and handles the result on the main thread. Each page's posts are appended to
 * allPosts, so observers get every page loaded so far. Subscriptions are kept in a
 * CompositeDisposable and disposed when the ViewModel is cleared.
 */
package in.vellaro.ksapp.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import in.vellaro.ksapp.json.WPJson;
import in.vellaro.ksapp.model.Model;
import in.vellaro.ksapp.network.ApiService;
import in.vellaro.ksapp.network.RetroInstance;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsViewModel extends ViewModel {

    private MutableLiveData<ArrayList<Model>> postList = new MutableLiveData<>();
    /**
     * Shared across calls and never cleared here, so each call's posts land after the earlier
     * pages.
     */
    ArrayList<Model> allPosts = new ArrayList<>();
    ApiService myApi;

    /**
     * Scratch fields reused for every post in the loop, reset before each lookup so one post's
     * images can't carry over to the next.
     */
    String imageUrl, thumbnail;
    CompositeDisposable disposables = new CompositeDisposable();

    public MutableLiveData<ArrayList<Model>> getNewsListObserver() {
        return postList;
    }

    public void  makeApiCall(int pageNo, String url) {

        // The url must already carry a query string, since the page number is appended with "&".
        // For example, url "posts?per_page=10" with pageNo 3 gives "posts?per_page=10&page=3".
        String pageUrl = url + "&page=" + pageNo;

        // A new ApiService is created from the shared Retrofit client on every call.
        myApi = RetroInstance.getRetroClient().create(ApiService.class);
        // The request runs on a fresh thread, and the callbacks below run on the Android main
        // thread.
        myApi.getAllPosts(pageUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<WPJson>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracking the subscription lets onCleared cancel a request that is still
                        // in flight.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<WPJson> wpJsonList) {

                        ArrayList<Model> posts = new ArrayList<>();

                        if (wpJsonList != null) {

                            for (int i = 0; i < wpJsonList.size(); i++) {
                                // Any exception in the nested image lookup is caught and printed,
                                // so the post is still built and added, without an image.
                                imageUrl = thumbnail = null;
                                try {
                                    imageUrl = wpJsonList.get(i).getBetterFeaturedImage().getMediaDetails().getSizes().getMedium().getSourceUrl();
                                    thumbnail = wpJsonList.get(i).getBetterFeaturedImage().getMediaDetails().getSizes().getThumbnail().getSourceUrl();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String body = wpJsonList.get(i).getContent().getRendered();
                                String date = wpJsonList.get(i).getDate();
                                // Reformats the raw timestamp for display; see parseDate.
                                date = parseDate(date);
                                Integer id = wpJsonList.get(i).getId();
                                String link = wpJsonList.get(i).getLink();
                                // Decode the HTML entities WordPress puts in rendered titles
                                String title = wpJsonList.get(i).getTitle().getRendered().replace("&#038;", "&").replace("&#8217;", "'").replace("&#8220;", "'").replace("&#8221;", "'").replace("&#8211;", "-").replace("&#8216;", "'");
                                Model post = new Model(id, thumbnail, title, date, imageUrl, body, link);
                                posts.add(post);
                            }
                        }

                        allPosts.addAll(posts);
                        // postValue hands over the same allPosts instance each time, so observers
                        // see one growing list rather than a fresh list per page.
                        postList.postValue(allPosts);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure observers receive null instead of a list, so they need to
                        // treat null as the error case.
                        postList.postValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onCleared() {
        // Cancels any running request so its callbacks no longer post to this cleared ViewModel.
        disposables.dispose();
    }

    /**
     * Only the leading year-month-day'T'hour:minute part is read, because parse stops where the
     * pattern ends and ignores trailing text such as seconds. The output is an abbreviated month,
     * a two-digit day, a comma and a four-digit year with no space before it.
     */
    public String parseDate(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        Date parsed = null;
        try {
            parsed = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            // A parse failure is only printed, and parsed stays null.
            e.printStackTrace();
        }
        // No locale is given here, so the month abbreviation follows the device's default locale,
        // unlike the US-locale input parser.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd,yyyy");
        return outputFormat.format(parsed);
    }
}
