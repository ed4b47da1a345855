/*
 * Drives one payment order from request to result. submitOrder fills in and signs a SubmitOrder.
 * OrderTask then sends it as URL-encoded XML over HTTPS and parses the reply, and UIHandler routes
 * the reply code to submitOrderSuccess or submitOrderFail. On success, an UpPay request built from
 * the submitted order launches PayecoPluginLoadingActivity, whose end broadcast
 * PayecoBroadcastReceiver turns into a MERCHANT_MANAGER_RESULT message on the caller's handler.
 * The static mIsRunning flag and the receiver registered in submitOrder tie these steps together;
 * both are released on failure or when the end broadcast arrives.
 */
package com.sollevex.merchant;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.sollevex.common.util.LogUtil;
import com.sollevex.merchant.objects.MerchantObject;
import com.sollevex.merchant.objects.SubmitOrder;
import com.sollevex.merchant.objects.UpPay;
import com.sollevex.merchant.util.BaseHelper;
import com.sollevex.merchant.util.HttpsUtils1;
import com.sollevex.merchant.util.MerchantUtil;
import com.sollevex.merchant.util.XmlTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MerchantManager {
    
    Context mContext;
    /**
     * Caller's handler; it receives only the final MERCHANT_MANAGER_RESULT message, never the
     * internal UI codes.
     */
    Handler mHandler;
    /**
     * Request built in submitOrder and read again in submitOrderSuccess to fill the UpPay request,
     * so it must stay set between the two.
     */
    SubmitOrder mSubmitOrder;
    
    /**
     * Internal codes handled only by mUIHandler; they are separate from what the caller's handler
     * receives.
     */
    private static final int UI_SUBMITORDER_SUCCESS = 0;
    private static final int UI_SUBMITORDER_FAIL = 1;
    
    public static final int MERCHANT_MANAGER_RESULT = 0x1003;
    
    /**
     * Set true once the server accepts the order and the plugin is launched; cleared on failure or
     * on the end broadcast. While true, submitOrder does not start a new OrderTask.
     */
    private boolean mIsSubmitOrder = false;
    /**
     * Parsed server reply, held only between OrderTask.onPostExecute and submitOrderSuccess, which
     * clears it after reading the order id.
     */
    SubmitOrder mOrderResult;
    private ProgressDialog mProgressDialog;
    
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this manager.
     */
    UIHandler mUIHandler = new UIHandler(this);
    

    /**
     * Used both as the receiver's filter action and as the plugin's back action, so the plugin's
     * end broadcast is delivered to PayecoBroadcastReceiver.
     */
    private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.sollevex.merchant.plugin.payend.broadcast";
    
    
    public MerchantManager(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }
    
    /**
     * Static, so it is shared by every instance: only one order runs per process at a time, and a
     * call to submitOrder made while it is true is silently ignored.
     */
    static boolean mIsRunning = false;
    
    /**
     * The order argument becomes the merchant order id, and the price is formatted by
     * BaseHelper.fomatAmount before being set as the amount.
     */
    public void submitOrder(String order, String price) {
        if(mIsRunning == false){
            mIsRunning = true;
            
            // A fresh receiver is registered for each order; submitOrderFail and the end broadcast
            // unregister it, so every run registers exactly once.
            mPayecoPayEndReceiver = new PayecoBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(PAYECO_PLUGIN_PAYEND_ACTION);
            mContext.registerReceiver(mPayecoPayEndReceiver, filter);
            
            
            mSubmitOrder = new SubmitOrder();
            mSubmitOrder.setApplication("SubmitOrder.Req");
            mSubmitOrder.setVersion("1.1.0");
            mSubmitOrder.setMerchantName("通话录音");
            // One timestamp serves as both the order time and the transaction timeout value.
            String orderTime = MerchantUtil.createOrderTime();
            mSubmitOrder.setMerchantOrderTime(orderTime);
            mSubmitOrder.setMerchantOrderId(order);
            mSubmitOrder.setMerchantOrderDesc("通话录音");
            mSubmitOrder.setTransTimeout(orderTime);
            
            mSubmitOrder.setBackEndUrl("02http://notify.example:33333/merchantpay/pay/payeco_payEco.action");
            
            
            String pk = MerchantUtil.getPublicKey(mContext);
            mSubmitOrder.setMerchantPublicCert(pk);
            
            
            mSubmitOrder.setMerchantId("YOUR_MERCHANT_ID|YOUR_MERCHANT_KEY|YOUR_TERMINAL_ID");
            
            
            mSubmitOrder.setMerchantOrderAmt(BaseHelper.fomatAmount(price));
            
            // Signing happens after every other field is set, because getCheckOrderSign receives
            // the whole filled-in order.
            String sign = MerchantUtil.getCheckOrderSign(mSubmitOrder,mContext);
            mSubmitOrder.setSign(sign);

            if(!mIsSubmitOrder){
                new OrderTask(this).execute();
            }

        }
        
    }

    public class PayecoBroadcastReceiver extends BroadcastReceiver{

        private final MerchantManager merchantManager;

        public PayecoBroadcastReceiver(MerchantManager merchantManager) {
            this.merchantManager = merchantManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only the plugin's end action resets state; any other action just shows a toast and
            // leaves the order running.
            if (PAYECO_PLUGIN_PAYEND_ACTION.equals(action)) {
                Bundle b = intent.getExtras();
                // The plugin's reply XML comes under the key "upPay.Rsp" and is parsed into an
                // UpPay object.
                String str = b.getString("upPay.Rsp");
                UpPay po = (UpPay) XmlTool.xmlToObject(str,
                        UpPay.class,1);
                
                Message m = new Message();
                m.what = MERCHANT_MANAGER_RESULT;
                
                Bundle sendBundle = new Bundle();
                // The caller reads the UpPay result under the key "upPayRes" from a message whose
                // what is MERCHANT_MANAGER_RESULT.
                sendBundle.putSerializable("upPayRes", po);
                m.setData(sendBundle);
                mHandler.sendMessage(m);
                // Clearing both flags and unregistering this receiver lets the next submitOrder
                // register a new receiver and send a new request.
                mIsSubmitOrder = false;
                mIsRunning = false;
                mContext.unregisterReceiver(mPayecoPayEndReceiver);

            } else {
                Toast.makeText(merchantManager.mContext, "返回结果出错", Toast.LENGTH_LONG).show();
            }

        }
    }

    PayecoBroadcastReceiver mPayecoPayEndReceiver;
    
    
    /**
     * Moves the task's outcome onto this handler's thread, where the dialog is dismissed and the
     * plugin is started or the failure toast is shown.
     */
    class UIHandler extends Handler{

        private final MerchantManager merchantManager;

        public UIHandler(MerchantManager merchantManager) {
            this.merchantManager = merchantManager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_SUBMITORDER_SUCCESS:
                    merchantManager.submitOrderSuccess();
                    break;
                case UI_SUBMITORDER_FAIL:
                    merchantManager.submitOrderFail();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * A new non-cancelable dialog is created only when none exists or the current one is hidden;
     * if one is already showing, show is called on it again and its message is not replaced.
     */
    final void createProgressDialog(String title){
        if(mProgressDialog == null || mProgressDialog.isShowing() == false){
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle("");
            mProgressDialog.setMessage(title);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }
    
    class OrderTask extends AsyncTask<Void, Void, MerchantObject> {

        private final MerchantManager merchantManager;

        OrderTask(MerchantManager merchantManager) {
            this.merchantManager = merchantManager;
        }

        @Override
        protected MerchantObject doInBackground(Void... arg0) {
            MerchantObject orderObject = null;
            String resultReturn = null;
            try {
                String content = XmlTool.objectToXml(merchantManager.mSubmitOrder);
                resultReturn = merchantManager.getOrder(content);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != resultReturn && resultReturn.length() > 0) {
                String contentReturn = null;
                try {
                    contentReturn = URLDecoder.decode(resultReturn,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (null != contentReturn) {
                    LogUtil.log("=====请求订单  返回报文======", contentReturn);
                    orderObject = (SubmitOrder) XmlTool.xmlToObject(contentReturn, SubmitOrder.class,1);
                }
            } else {
                LogUtil.log("=====请求订单  返回报文======","null");
            }
            return orderObject;

        }

        @Override
        protected void onPostExecute(MerchantObject result) {
            super.onPostExecute(result);
            LogUtil.log("onPostExecute", "onPostExecute");
            // The dialog from onPreExecute is normally still showing here, so this only re-shows
            // it; the posted message is handled afterwards and dismisses it.
            merchantManager.createProgressDialog(merchantManager.mContext.getString(R.string.payeco_pop_waLoading));
            if (result != null) {
                merchantManager.mOrderResult = (SubmitOrder) result;
                String code = merchantManager.mOrderResult.getRespCode();
                if ("0000".equals(code)) {
                    merchantManager.mUIHandler.sendEmptyMessage(UI_SUBMITORDER_SUCCESS);
                }else{
                    // these response codes also go on to the pay plugin
                    if("00A4".equals(code)){
                        merchantManager.mUIHandler.sendEmptyMessage(UI_SUBMITORDER_SUCCESS);
                    }else if("00A3".equals(code)){
                        merchantManager.mUIHandler.sendEmptyMessage(UI_SUBMITORDER_SUCCESS);
                    }else{
                        merchantManager.mUIHandler.sendEmptyMessage(UI_SUBMITORDER_FAIL);
                    }
                }
            } else {
                merchantManager.mUIHandler.sendEmptyMessage(UI_SUBMITORDER_FAIL);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            merchantManager.createProgressDialog(merchantManager.mContext.getString(R.string.payeco_pop_waLoading));
        }

    }
    
    /**
     * Resets all order state so a later submitOrder can start over, including unregistering the
     * receiver that submitOrder registered.
     */
    final void submitOrderFail(){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        mIsSubmitOrder = false;
        mOrderResult = null;
        // allow the order to be submitted again
        mIsRunning = false;
        mContext.unregisterReceiver(mPayecoPayEndReceiver);
        Toast.makeText(mContext, "订单提交失败，请重新提交订单", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Builds the plugin request from the submitted order and starts the plugin; the end of payment
     * comes back later through PayecoBroadcastReceiver, not through a return value.
     */
    final void submitOrderSuccess(){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        mIsSubmitOrder = true;
        
        String merchantOrderId = mOrderResult.getMerchantOrderId();
        // The order id from the server reply replaces the local one, so the UpPay request carries
        // the id returned by the server.
        mSubmitOrder.setMerchantOrderId(merchantOrderId);
        mOrderResult = null;
        
        UpPay upPay = new UpPay() ;
        
        upPay.setApplication("UpPay.Req") ;
        
        upPay.setMerchantName(mSubmitOrder.getMerchantName());
        upPay.setMerchantId(mSubmitOrder.getMerchantId());
        upPay.setMerchantOrderTime(mSubmitOrder.getMerchantOrderTime());
        upPay.setMerchantOrderId(mSubmitOrder.getMerchantOrderId());
        upPay.setMerchantOrderAmt(mSubmitOrder.getMerchantOrderAmt());
        upPay.setMerchantOrderDesc(mSubmitOrder.getMerchantOrderDesc());
        upPay.setTransTimeout(mSubmitOrder.getTransTimeout());
        upPay.setBackAction(PAYECO_PLUGIN_PAYEND_ACTION);
        // The sign copied here is the one computed in submitOrder.
        upPay.setSign(mSubmitOrder.getSign());
        upPay.setMerchantPublicCert(mSubmitOrder.getMerchantPublicCert());
        
        
        //最后组装参数，启动快捷支付插件
        String payParam = XmlTool.objectToXml(upPay);
        LogUtil.log("", "调用插件报文：" + payParam);
        Intent intentplugin = new Intent(mContext,PayecoPluginLoadingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and starting
        // an activity from a non-Activity context requires it.
        intentplugin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The plugin reads its request XML under the key "upPay.Req".
        intentplugin.putExtra("upPay.Req", payParam);
        mContext.startActivity(intentplugin);
    }
    
    /**
     * URL-encodes the XML as UTF-8 and posts it to the fixed endpoint through
     * HttpsUtils1.sendHttps; the raw reply is returned still encoded, and doInBackground decodes
     * it.
     */
    final String getOrder(String content) throws UnsupportedEncodingException{
        LogUtil.log("======请求订单   请求报文=====", content);
        return HttpsUtils1.sendHttps(URLEncoder.encode(content,"UTF-8"), "https://m.payeco.com/payeco_imsi/servlet/MerchantServlet");
    }
    
}
