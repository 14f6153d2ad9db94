/*
 * Retrofit interface for the multipart upload endpoint. RetrofitModule builds its implementation
 * and ApiModule calls it.
 */
package com.fenbenia.gps.retrofit;

import com.fenbenia.gps.retrofit.bean.BaseResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * Sends three parts: the "data" body, the named file part and the "linux" body.
     */
    @Multipart
    @POST("rssiwatcher/upload")
    public Call<BaseResult<String>> upload(@Part("data") RequestBody requestBody, @Part MultipartBody.Part jpgFile1, @Part("linux") RequestBody linux);


}
