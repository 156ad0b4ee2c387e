/*
 * Declares the two Retrofit calls to the app's server. Both are asynchronous: the parsed body or
 * an error goes to the Callback instead of being returned.
 */
package pelrafen.tool.instasave.api;

import pelrafen.tool.instasave.model.InstaPhoto2;
import pelrafen.tool.instasave.model.InstaVersion;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The app's server, at AppConstants.instasaveBaseUrl: saveByIdUrl and checkVersionUrl.
 */
public interface InstasaveApi {

    @GET("/savebyid/{id}")
    void fetchMediaInfo(@Path("id") String id, Callback<InstaPhoto2> callback);

    @GET("/media/check_version/")
    void getVersion(Callback<InstaVersion> callback);
}
