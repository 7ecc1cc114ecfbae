// Stand-in for the MM SMS purchase SDK (SMS billing). Orders answer unpaid unless a test called
// setPaid(true). A paid order answers code 1001 with its Paycode and TradeID, after reporting it
// to the billing notify address named by system property mm.sms.notify.url (when set).
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class SMSPurchase {
	static final int INIT_OK = 100;
	static final int INIT_NO_APP_INFO = 101;
	static final int BILLING_OK = 1001;
	static final int NOT_INITIALIZED = 1200;
	static final int UNPAID = 1201;
	static final int NOTIFY_FAILED = 1202;

	private static final SMSPurchase sInstance = new SMSPurchase();
	private static boolean sPaid;
	private static long sSerial = System.currentTimeMillis();
	private String mAppId;
	private String mAppKey;
	private boolean mInitialized;

	public static SMSPurchase getInstance() {
		return sInstance;
	}

	/**
	 * Test switch: only a test's own call makes orders answer paid.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
		case BILLING_OK:
			return "ok";
		case INIT_NO_APP_INFO:
			return "app id or app key missing";
		case NOT_INITIALIZED:
			return "not initialized";
		case UNPAID:
			return "order not paid";
		case NOTIFY_FAILED:
			return "billing notify failed";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		mInitialized = mAppId != null && mAppKey != null;
		final int code = mInitialized ? INIT_OK : INIT_NO_APP_INFO;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	/**
	 * This stub sends no SMS, unlike the MM SDK, which bills an order through a text message. The
	 * answer here comes only from smsInit's result, the setPaid switch and, when mm.sms.notify.url
	 * is set, that POST's status. The context argument is ignored, and userData reaches only the
	 * notify body.
	 */
	public void smsOrder(Context context, final String paycode, final OnSMSPurchaseListener listener, final String userData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HashMap<String, String> result = new HashMap<String, String>();
				int code = !mInitialized ? NOT_INITIALIZED : !sPaid ? UNPAID : BILLING_OK;
				if (code == BILLING_OK) {
					result.put("Paycode", paycode);
					result.put("TradeID", "MM" + nextSerial());
					if (!notifyPaid(result, userData)) {
						code = NOTIFY_FAILED;
					}
				}
				final int answer = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onBillingFinish(answer, answer == BILLING_OK ? result : null);
					}
				});
			}
		}).start();
	}

	private static synchronized long nextSerial() {
		return ++sSerial;
	}

	private static boolean notifyPaid(HashMap<String, String> result, String userData) {
		String notifyUrl = System.getProperty("mm.sms.notify.url");
		if (notifyUrl == null) {
			return true;
		}
		try {
			String body = "trade_id=" + URLEncoder.encode(result.get("TradeID"), "UTF-8")
					+ "&paycode=" + URLEncoder.encode(String.valueOf(result.get("Paycode")), "UTF-8")
					+ "&data=" + URLEncoder.encode(userData == null ? "" : userData, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
