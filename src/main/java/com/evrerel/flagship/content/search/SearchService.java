package com.evrerel.flagship.content.search;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/** The search endpoint: the query URL (with its parameters) answers a JSON object. */
public interface SearchService {

    @GET
    Observable<JsonObject> query(@Url String url, @QueryMap Map<String, String> options);
}
