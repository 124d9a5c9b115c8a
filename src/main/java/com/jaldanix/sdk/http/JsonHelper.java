/*
 * Parses JSON into the type carried by a Gson TypeToken, mapping only fields marked with @Expose
 * and building a new Gson on each call.
 */
package com.jaldanix.sdk.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

public class JsonHelper {


    public static <T> T parse(String json, TypeToken<T> typeToken) throws JSONException {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(json, typeToken.getType());
    }

}
