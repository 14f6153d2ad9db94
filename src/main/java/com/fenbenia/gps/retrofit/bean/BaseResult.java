/*
 * Generic reply holder with a status code, a message and a typed data payload.
 */
package com.fenbenia.gps.retrofit.bean;

public class BaseResult<T> {
    int code;
    String msg;
    T data;
}
