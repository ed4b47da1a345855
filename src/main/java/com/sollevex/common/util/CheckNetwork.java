/*
 * Static connectivity checks built on ConnectivityManager, TelephonyManager and WifiManager. They
 * cover any active network, a connected Wi-Fi, a mobile type in a fixed 3G set, a fixed 2G set
 * used only without Wi-Fi, and Wi-Fi signal strength. The 3G and 2G checks sort by the type
 * getNetworkType reports, so any type not listed, such as NETWORK_TYPE_LTE, gives false. Only
 * is2GNetworkAvailable also requires an available active network.
 */
package com.sollevex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CheckNetwork {
	
	public static boolean isAllNetworkAvailable(Context context) {
		boolean flag =false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which leaves the
		// result false.
		if(manager.getActiveNetworkInfo()!=null){
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
	
	public static boolean is3GAndWifiNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))==null){
			return false;
		}
		int networkType=((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
		NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A connected Wi-Fi returns true before the mobile type is checked, so the result is Wi-Fi
		// or a listed 3G type.
		if(mWiFiNetworkInfo!=null && mWiFiNetworkInfo.getState()==NetworkInfo.State.CONNECTED){
			return true;
		}
		
		// Example: HSPA returns true, while EDGE or LTE with no Wi-Fi returns false.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		default:
			return false;
		}
	}	

	public static boolean is3GNetworkAvailable(Context context) {
		if(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))==null){
			return false;
		}
		// Unlike the Wi-Fi variants, nothing here checks whether a network is active or connected;
		// only the reported type counts.
		int networkType=((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
		
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		default:
			return false;
		}
	}
	
	public static boolean isWifiNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager == null){
			return false;
		}
		NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		if(mWiFiNetworkInfo!=null && mWiFiNetworkInfo.getState()==NetworkInfo.State.CONNECTED){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * 判断wiff信号强度
	 */
	public static boolean wifiIsStrong(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo= wifiManager.getConnectionInfo();
		int wifiLength=wifiInfo.getRssi();
		Log.i("wifiLength", ""+wifiLength);
		// RSSI is in dBm, so values nearer zero are stronger. For example, -65 passes, while -80
		// and -90 fail.
		if(wifiLength>-80){
			return true;
		}else{
			return false;
		}
	}
	
	
	public static boolean is2GNetworkAvailable(Context context) {
		if(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))==null){
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean networkIsAvailable;
		boolean wifiIsAvailable;
		if(connectivityManager.getActiveNetworkInfo()!=null){
			networkIsAvailable=connectivityManager.getActiveNetworkInfo().isAvailable();
		}else{
			networkIsAvailable=false;
		}
		int networkType=((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
		NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		if(mWiFiNetworkInfo!=null && mWiFiNetworkInfo.getState()==NetworkInfo.State.CONNECTED){
			wifiIsAvailable=true;
		}else{
			wifiIsAvailable=false;
		}
		
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
			// 2G counts only with an available active network and no Wi-Fi connected. For example,
			// EDGE with Wi-Fi connected returns false.
			if(networkIsAvailable&&!wifiIsAvailable){
				return true;
			}else{
				return false;
			}
		default:
			return false;
		}
	}
}
