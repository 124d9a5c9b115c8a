/*
 * Parses server and payment-plugin replies. Key=value text split on a separator becomes a
 * JSONObject, which parsePayResult turns into an AlipayPluginResult. JSON bodies go through Gson
 * into any typed object.
 */
package com.jaldanix.pay.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaldanix.pay.bean.AlipayPluginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Each segment is keyed by the text before its first "=" and keeps everything after it, so
     * "a=1;b=x=y" gives {a:"1", b:"x=y"}. Any exception stops parsing and returns the pairs
     * collected so far.
     */
    public static JSONObject parseToJson(String response,String split){
        JSONObject res= new JSONObject();
        try{
            String[] responseValues=response.split(split);
            for (int i = 0; i <responseValues.length; i++) {
                String[] values=responseValues[i].split("=");
                res.put(values[0],responseValues[i].substring(values[0].length()+1));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Drops the first and last character of each value, so resultStatus "{9000}" becomes code
     * 9000. A missing key raises JSONException, and then null is returned.
     */
    public static AlipayPluginResult parsePayResult(String response){
        AlipayPluginResult result = null;
        try {
            result = new AlipayPluginResult();
            JSONObject res= parseToJson(response, ";");
            String code = res.getString("resultStatus");
            if(!TextUtils.isEmpty(code)){
                result.setCode(Integer.valueOf(code.substring(1,code.length()-1)));
            }
            String message = res.getString("memo");
            if(!TextUtils.isEmpty(message)){
                result.setMsg(message.substring(1,message.length()-1));
            }
            String data = res.getString("result");
            if(!TextUtils.isEmpty(data)){
                result.setResult(data.substring(1,data.length()-1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
           result = null;
        }
        return result;
    }

    public static <T> T parseResponse(final String response,final TypeToken<T> typeToken) throws JSONException {
        // Only fields marked @Expose are filled; all other fields keep their defaults.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return  gson.fromJson(response, typeToken.getType());
    }
}
