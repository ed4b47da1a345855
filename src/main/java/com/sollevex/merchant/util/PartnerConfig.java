/*
 * Holds the payment server endpoint as one shared constant.
 */
package com.sollevex.merchant.util;

public class PartnerConfig {
	
	public static final String URL_SERVER = "https://m.payeco.com/payeco_imsi/servlet/MerchantServlet";

}
