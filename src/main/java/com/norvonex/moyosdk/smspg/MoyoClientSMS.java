/*
 * Client for the SMS-only platform, kept as one lazily created instance built on
 * AbstractMoyoClient. init checks that the config names platformSMSOnly and enables isUsingSmsPg,
 * then hands it, the SMS version strings and the listener to the inherited initialize. Once
 * initialized, a repeat init returns without calling the listener. Login is judged from the stored
 * user data, and the platform-file check is skipped by returning true.
 */
package com.norvonex.moyosdk.smspg;

import android.app.Activity;

import com.norvonex.moyosdk.AbstractMoyoClient;
import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.Platform;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;

public class MoyoClientSMS extends AbstractMoyoClient {
	/**
	 * The holder class delays creating the instance until the first getInstance call; JVM class
	 * initialization makes that creation happen once.
	 */
	private static class MoyoClientHolder {
		static final MoyoClientSMS _instance = new MoyoClientSMS();
	}
	
	public static MoyoClientSMS getInstance() {
		return MoyoClientHolder._instance;
	}

	protected MoyoClientSMS() {
		super();
	}

	public void setUserID(long user_id) {
		_setUserID(user_id);
		
	}

	@Override
	protected boolean checkLoggedIn() {
		MoyoClientSMS instance = MoyoClientSMS.getInstance();
		// An id of 0 counts as not logged in; 0 is also the id MoyoUserData.deserialize gives when
		// id is absent.
		return instance.getMyData()!=null && instance.getMyData().id!=0;
	}

	@Override
	protected boolean checkPlatformFileExists(StringBuilder errorBuilder) {
		return true;
	}

	public static void init(Activity activity, MoyoConfig config, MoyoListener<MoyoData> listener) {
		MoyoClientSMS instance = MoyoClientSMS.getInstance();
		if (instance.isInitialized()) {
			return;
		}
		
		if (config.platform==null || config.platform!=Platform.platformSMSOnly) {
			String message = "config.platform is not platformSMSOnly";
			Failure reason = new Failure(FailureType.invalidParams, message);
			listener.onFailure(reason);
			return;
		}
		
		if (!config.isUsingSmsPg) {
			String message = "config.isUsingSmsPg is FALSE!";
			Failure reason = new Failure(FailureType.invalidParams, message);
			listener.onFailure(reason);
			return;
		}

		instance.initialize(activity, 
				config, 
				ConstantsSMS.SMSSDKVersion, 
				ConstantsSMS.libMMSDKVersion, 
				listener);
	}
}
