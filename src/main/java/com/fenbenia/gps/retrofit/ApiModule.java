package com.fenbenia.gps.retrofit;

import com.fenbenia.gps.bean.ProjectInfo;
import com.fenbenia.gps.retrofit.bean.BaseResult;
import com.fenbenia.gps.util.GsonUtil;
import com.fenbenia.pub.logger.LogPrinter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ApiModule {

    /**
     * Sends the project JSON and image bytes in one multipart request. execute() blocks, so this
     * must run off the main thread. Returns null when the upload failed.
     */
    public static String upload(ProjectInfo projectInfo, byte[] buff) {

        LogPrinter.v("=================");
        LogPrinter.v(GsonUtil.toJson(projectInfo));
        LogPrinter.v("=================");

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), GsonUtil.toJson(projectInfo));

        MultipartBody.Part jpgFile1 = MultipartBody.Part.createFormData("file", "图片名称", RequestBody.create(MediaType.parse("multipart/form-data"), buff));

        RequestBody linux = RequestBody.create(MediaType.parse("multipart/form-data"), "1");

        Call<BaseResult<String>> responseCall = RetrofitModule.getInstance().getAPIService().upload(requestBody, jpgFile1, linux);

        try {
            // Only the response body is logged. Network, parse and HTTP errors return null.
            Response<BaseResult<String>> execute = responseCall.execute();

            LogPrinter.v(String.format("%s", GsonUtil.toJson(execute.body())));
            if (!execute.isSuccessful()) {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }


        return "asdfasdf";
    }

}
