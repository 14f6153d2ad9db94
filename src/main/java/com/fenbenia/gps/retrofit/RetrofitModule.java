/*
 * Builds one Retrofit client with a Gson converter on first use and caches the ApiService made
 * from it. Callers go through getInstance() before getAPIService(), since only getInstance()
 * builds retrofit.
 */
package com.fenbenia.gps.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitModule {

    private static RetrofitModule instance;
    private static Retrofit retrofit;
    private static ApiService apiService;

    private static String baseURL = "http://api.example:3001/"; // 服务器地址

    /**
     * Retrofit and the service are built only on the call that finds instance null. Later calls
     * reuse them.
     */
    public static RetrofitModule getInstance() {
        if (instance == null) {
            instance = new RetrofitModule();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return instance;
    }

    public ApiService getAPIService() {
        // Normally already set by getInstance. It relies on retrofit having been built there.
        if (apiService == null) {
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
