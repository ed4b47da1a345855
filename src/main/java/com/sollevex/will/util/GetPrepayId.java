/*
 * Single static helper that turns the body returned for a URL into a JSONObject; callers get null
 * on any failure and must check for it.
 */
package com.sollevex.will.util;

import com.sollevex.common.util.ConnectionUtil;

import org.json.JSONObject;

public class GetPrepayId {

    /**
     * GET 请求服务器, 返回应答的 JSON 对象; 网络或解析出错时返回 null. 不可在主线程调用.
     */
    public static JSONObject getPrepayId(String url) {
        try {
            String content = ConnectionUtil.getContentFromUrl(url);
            return new JSONObject(content);
        } catch (Exception e) {
            // The stack trace is the only record of the failure; callers see just null.
            e.printStackTrace();
        }
        return null;
    }
}
