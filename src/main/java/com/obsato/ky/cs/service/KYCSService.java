/*
 * Public entry points for host apps. hasMessage makes a blocking signed post through the
 * per-Context Requester and reads the unread count. openKyConverstation checks both keys and
 * starts the KyConversation activity with them as extras.
 */
package com.obsato.ky.cs.service;

import android.content.Context;
import android.content.Intent;

import com.obsato.ky.cs.net.Requester;
import com.obsato.ky.cs.ui.KyConversation;
import com.obsato.ky.cs.util.DeviceUuidFactory;
import com.obsato.ky.cs.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对外提供的接口，用于获取消息、打开对话框功能
 */
public class KYCSService {

    public static final String VERSION = "1.0.8";

    /**
     * 查询客服消息条数
     * 
     * @param context
     *            应用context，用于获取唯一串
     * @param appkey
     *            应用key
     * @param servicekey
     *            客服key
     * @return 消息条数，如果客服key没有则为0
     */
    public static int hasMessage(Context context, String appkey,
            String servicekey) {
        int count = 0;
        try {
            // The device UUID is read here only for the error log. If reading it throws, the
            // method returns 0 without posting.
            String customerkey = new DeviceUuidFactory(context).getDeviceUuid()
                    .toString();
            Map map = new HashMap();
            // Requester.post adds customerkey and target to this map, then signs all five entries.
            map.put("cmd", "hasMessage");
            map.put("appkey", appkey);
            map.put("servicekey", servicekey);
            Requester requester = Requester.getInstance(context);
            JSONObject json = requester.post(map);
            // A count is read only when a reply exists and its "code" is 100. A null reply or
            // another code leaves 0, and a missing field throws and is caught, also leaving 0.
            if (json != null && json.getInt("code") == 100) {
                count = json.getInt("count");
            } else {
                LogUtil.client('e',"hasMessage error appkey=" + appkey + " servicekey="
                        + servicekey + " customerkey=" + customerkey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 开启客服窗口
     */
    public static void openKyConverstation(Context context, String appkey,
            String servicekey, String customerName, String clientInfo) {
        // Both keys must be non-null and non-empty. Otherwise no activity starts and only an error
        // is logged.
        if (appkey == null || null == servicekey || appkey.equals("")
                || servicekey.equals("")) {
            LogUtil.client('e',"appkey or servicekey is null");
        } else {
            Intent intent = new Intent();
            intent.setClass(context, KyConversation.class);
            intent.putExtra("appkey", appkey);
            intent.putExtra("servicekey", servicekey);
            // Optional extras are added only when non-empty, so the activity finds them absent
            // rather than blank.
            if (null != customerName && !customerName.equals("")) {
                intent.putExtra("customerName", customerName);
            }

            if (null != clientInfo && !clientInfo.equals("")) {
                intent.putExtra("clientInfo", clientInfo);
            }

            // Started from the given Context as it is. No new-task flag is set here.
            context.startActivity(intent);
        }
    }
}
