/*
 * Lazily builds one Retrofit, shared by every caller through getRetroClient, that reads JSON
 * bodies with Gson and lets service methods return RxJava 2 types.
 */
package in.vellaro.ksapp.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app. ApiService takes full URLs through @Url, so the base URL is only a
 * placeholder that every call replaces.
 */
public class RetroInstance {

    /**
     * Retrofit.Builder rejects a base URL that does not end in "/".
     */
    private static final String BASE_URL = "https://news-site.example/";
    private static Retrofit retrofit;

    public static Retrofit getRetroClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
