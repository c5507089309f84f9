/*
 * Builds a Retrofit client for the offerwall API. The base URL comes from the app's manifest
 * meta-data, and bodies are converted with Gson.
 */
package com.ss.baselib.base.offerwall.retrofit;

import com.ss.baselib.base.util.AppUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OfferwallRetrofit {
    /**
     * Manifest meta-data with the offerwall server's base URL, ending in '/'.
     */
    public static final String SERVER_URL_KEY = "OfferwallServerUrl";

    /**
     * Each call builds a new client from the current meta-data. Retrofit's baseUrl throws
     * IllegalArgumentException when the URL is empty, invalid, or lacks a trailing slash.
     */
    public static Retrofit getOfferwallRetrofit() {
        String baseUrl = AppUtils.getAppMetaDataString(AppUtils.getApp(), SERVER_URL_KEY);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
