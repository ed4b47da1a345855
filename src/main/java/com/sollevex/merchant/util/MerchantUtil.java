/*
 * Builds values for a merchant order request: a local timestamp string, a Base64 signature over
 * the order fields made with a PKCS#12 key from the app assets, and a certificate string read from
 * a DER asset. Signing and certificate parsing are delegated to PluginAlgorithm and
 * CertificateCoder; an exception is printed and the result is null.
 */
package com.sollevex.merchant.util;

import android.content.Context;

import com.sollevex.merchant.encryption.CertificateCoder;
import com.sollevex.merchant.encryption.PluginAlgorithm;
import com.sollevex.merchant.objects.SubmitOrder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MerchantUtil {
	
	
	/**
	 * Produces yyyyMMddHHmmss in the device's default time zone, the 14-character form
	 * BaseHelper.formatTimeStr reads. Calendar.MONTH is zero-based, hence the +1, and each
	 * single-digit part gets a leading zero, e.g. month 3 becomes "03".
	 */
	public static String createOrderTime() {
		Calendar calendar = Calendar.getInstance();
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (month.length() < 2) {
			month = "0" + month;
		}
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if (day.length() < 2) {
			day = "0" + day;
		}
		String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		String minute = String.valueOf(calendar.get(Calendar.MINUTE));
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		String second = String.valueOf(calendar.get(Calendar.SECOND));
		if (second.length() < 2) {
			second = "0" + second;
		}

		return year + month + day + hour + minute + second;
	}
	
	
	/**
	 * Joins the fields as name=value pairs with '&' in this fixed order, and whoever checks the
	 * signature must rebuild the same string; a null field is appended as the text "null".
	 */
	public static String getCheckOrderSign(SubmitOrder submitodr,Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("merchantName=").append(submitodr.getMerchantName());
		sb.append("&");
		sb.append("merchantId=").append(submitodr.getMerchantId());
		sb.append("&");
		sb.append("merchantOrderId=").append(submitodr.getMerchantOrderId());
		sb.append("&");
		sb.append("merchantOrderTime=").append(submitodr.getMerchantOrderTime());
		sb.append("&");
		sb.append("merchantOrderAmt=").append(submitodr.getMerchantOrderAmt());
		sb.append("&");
		sb.append("merchantOrderDesc=").append(submitodr.getMerchantOrderDesc());
		sb.append("&");
		sb.append("transTimeout=").append(submitodr.getTransTimeout());
		
		String checkOrderTmp = sb.toString();
		String sign=null;
		InputStream inputStream;
		try {
			inputStream = context.getAssets().open("312000100972827-Signature.pfx");
			// getBytes uses the platform default charset, so non-ASCII field values give different
			// bytes on different charsets. If the asset cannot be opened, the IOException is
			// printed and null is returned.
			sign = PluginAlgorithm.signBase64(checkOrderTmp.getBytes(), inputStream  , "YOUR_PFX_PASSWORD");
			
		} catch (IOException e) {	
			e.printStackTrace();
		}	
		
		return sign;
	}
	 
	/**
	 * Returns null when the asset is missing or CertificateCoder throws; otherwise it returns
	 * whatever string CertificateCoder.getCertificate builds.
	 */
	public static String getPublicKey(Context context) {
		String pubKey=null;
		InputStream oldPubKeyInput=null;
		try {
			oldPubKeyInput = context.getAssets().open("312000100972827-Signature.der");
			pubKey = CertificateCoder.getCertificate(oldPubKeyInput);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pubKey;
	}
}
