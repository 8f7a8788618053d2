/*
 * A Retrofit endpoint that sends a GET to whatever full URL it is given and emits the parsed
 * WPJson list.
 */
package in.vellaro.ksapp.network;

import in.vellaro.ksapp.json.WPJson;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Observable<ArrayList<WPJson>> getAllPosts(@Url String url);

}
