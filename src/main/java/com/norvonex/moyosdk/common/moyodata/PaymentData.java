package com.norvonex.moyosdk.common.moyodata;

import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.PaymentType;

/**
 * A confirmed order: its id, the server's log id, the item bought and the way it was paid.
 */
public class PaymentData implements MoyoData {
	private String mOrderId;
	private long mLogId;
	private MoyoItem mItem;
	private PaymentType mPaymentType;

	public PaymentData(String orderId, long logId, MoyoItem item, PaymentType paymentType) {
		mOrderId = orderId;
		mLogId = logId;
		mItem = item;
		mPaymentType = paymentType;
	}

	@Override
	public String toString() {
		return "PaymentData [orderId=" + mOrderId + ", logId=" + mLogId + ", item=" + mItem
				+ ", paymentType=" + mPaymentType + "]";
	}
}
