/*
 * Retrofit paths that fetch the set as data.json under the app id, either blocking or through a
 * callback.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CrossPromoService {
    @GET("/{appId}/data.json")
    CrossPromoSet crossPromoSync(@Path("appId") String appId);

    @GET("/{appId}/data.json")
    void crossPromoAsync(@Path("appId") String appId, Callback<CrossPromoSet> cb);
}
