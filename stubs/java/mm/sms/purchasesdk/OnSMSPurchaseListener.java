// Stand-in for the MM SMS purchase SDK's listener: hears the end of smsInit and of each smsOrder.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	@SuppressWarnings("rawtypes")
	void onBillingFinish(int code, HashMap returnObject);
}
