/*
 * Converts server JSON into a list of Order objects or a single AppVersion object.
 */
package com.sollevex.will.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveJson {

    /**
     * 保存成订单实体类
     */
    public static List<Order> saveOrder(JSONObject jsonObject) {
        // Conversion is all or nothing: any missing key or non-object element throws
        // JSONException, and null is returned instead of a partial list; an empty orderList gives
        // an empty list.
        List<Order> orders = new ArrayList<>();
        try {
            JSONArray orderList = jsonObject.getJSONArray("orderList");
            for (int i = 0; i < orderList.length(); i++) {
                Order order = new Order();
                JSONObject object = orderList.getJSONObject(i);
                order.setStart_time(object.getString("start_time"));
                order.setEnd_time(object.getString("end_time"));
                order.setPay_time(object.getString("pay_time"));
                orders.add(order);
            }
            return orders;
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * 新版本保存
     */
    public static AppVersion saveAppversion(JSONObject jsonObject){
        // All five fields must be present, or the result is null rather than a partly filled
        // object.
        AppVersion appVersion = new AppVersion();
        try {
            appVersion.setCode(jsonObject.getString("code"));
            appVersion.setForce_flag(jsonObject.getString("force_flag"));
            appVersion.setTitle(jsonObject.getString("title"));
            appVersion.setContent(jsonObject.getString("content"));
            appVersion.setFile_url(jsonObject.getString("file_url"));
            return appVersion;
        } catch (JSONException e) {
        }
        return null;
    }
}
