/*
 * Builds one Retrofit client for InstasaveApi and caches it in a static field. On its first call,
 * getApi sets it up with a fixed base URL, an interceptor and logging turned off; every later call
 * returns the same object.
 */
package pelrafen.tool.instasave.api;

import pelrafen.tool.instasave.download.AppConstants;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ApiClient {

    static RequestInterceptor createInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Runs on every request, so each call asks the server for JSON.
                request.addHeader("Accept", "application/json");
            }
        };
    }


    static Endpoint createEndpoint() {
        return Endpoints.newFixedEndpoint(AppConstants.instasaveBaseUrl);
    }

    private static InstasaveApi instance;
    public static InstasaveApi getApi() {
        // Built only on the first call; after that the cached proxy is reused.
        if (instance == null) {
            instance = new RestAdapter.Builder()
                    .setEndpoint(createEndpoint())
                    .setRequestInterceptor(createInterceptor())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build()
                    .create(InstasaveApi.class);
        }
        return instance;
    }
}
