package com.fenbenia.gps.retrofit.uitl;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RetrofitBodyHelper {

    /**
     * 将字符串转为 RequestBody.
     *
     * @param value 要转的字符串.
     * @return RequestBody.
     * 使用时的示例.
     * Map<String, RequestBody> params = new HashMap<>();
     * // 非 File 参数
     * RequestBody requestBody = RetrofitBodyHelper.toRequestBodyOfText(new Gson().toJson(bookInfoDto));
     * params.put("bookInfo",requestBody);
     */
    public static RequestBody toRequestBodyOfText(String value) {
        // Sent with Content-Type text/plain, so the server reads it as a plain text field.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * 将文件转为 RequestBody.
     *
     * @param load     要转的文件.
     * @return RequestBody.
     */
    public static RequestBody toRequestBodyOfImage(File load) {
        return RequestBody.create(MediaType.parse("image/*"), load);
    }
}
