package com.norvonex.moyosdk.common.utils;

import android.app.Activity;

import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;

/**
 * The channel's own payment, run by MoyoItemAsyncTask once the item is known.
 */
public interface IPaymentAction {
	void doPayment(Activity parentActivity, MoyoItem item, MoyoListener<PaymentData> listener);
}
