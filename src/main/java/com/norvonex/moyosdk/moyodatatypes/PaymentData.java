/*
 * Order confirmation payload. fromString requires product_id, order_id and money in the JSON and
 * parses money from a string (e.g. "600" becomes 600). It keeps the raw text in content and
 * returns null on any exception.
 */
package com.norvonex.moyosdk.moyodatatypes;

import org.json.JSONObject;

public class PaymentData extends MoyoData {
	public String orderID;
	public String productID;
	public int money;
	public boolean isSucess;
	public String content;
	public boolean isSMSPG = false;
	

	public static PaymentData fromString(String jsonStr) {
		PaymentData paymentData;
		try {
			JSONObject result = new JSONObject(jsonStr);
			paymentData = new PaymentData();
			paymentData.isSucess = true;
			paymentData.productID = result.getString("product_id");
			paymentData.orderID = result.getString("order_id");
			paymentData.money = Integer.parseInt(result.getString("money"));
			paymentData.content = jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return paymentData;
		
	}

}
