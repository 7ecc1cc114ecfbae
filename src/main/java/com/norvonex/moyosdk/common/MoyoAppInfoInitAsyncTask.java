/*
 * Fetches per-app settings from the Moyo server at startup. It first gets the SMS billing app ID
 * and key, which are stored in MoyoConfig and used to initialize SMSPurchase. It then gets the app
 * download link, which is stored in MoyoConstants.DOWNLOAD_URL. The two steps run in order on the
 * background thread, so a Failure from the SMS request skips the download-link request and goes to
 * the listener's onFailure on the UI thread. Malformed JSON in either response is only logged
 * rather than failing the task.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.utils.MoyoUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class MoyoAppInfoInitAsyncTask extends AsyncTask<Void, Void, Failure>
{
    private Activity mActivity;
    private MoyoConfig mConfig;
    private Platform mPlatform;
    private MoyoListener<MoyoNull> mListener;
    
    public MoyoAppInfoInitAsyncTask(Activity activity, MoyoConfig config, Platform platform, MoyoListener<MoyoNull> listener)
    {
        mActivity = activity;
        mConfig = config;
        mPlatform = platform;
        mListener = listener;
    } 

    @Override
    protected Failure doInBackground(Void... params)
    {
        Failure failure = null;

        try
        {
            getSmsInfo();
            
            getDownloadLink();
        }
        catch (Failure e)
        {
            failure = e;
        }

        return failure;
    }
    
    /**
     * Sends channel, app_id and app_secret to api/get_app_sms_info; request errors surface as a
     * Failure thrown by the MoyoUtility calls.
     */
    private void getSmsInfo() throws Failure
    {
        String smsAppId = null;
        String smsAppKey = null;

        List<BasicNameValuePair> requestParameters = new ArrayList<BasicNameValuePair>();

        requestParameters.add(new BasicNameValuePair("channel", mPlatform.toString()));
        requestParameters.add(new BasicNameValuePair("app_id", Integer.toString(mConfig.getAppId())));
        requestParameters.add(new BasicNameValuePair("app_secret", mConfig.getAppKey()));

        String urlString = MoyoConstants.moyoBaseUrl + "api/get_app_sms_info";
        HttpResponse response = MoyoUtility.getRequestWithFailure(urlString, requestParameters);

        String strResponse = MoyoUtility.getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk(response);
        
        try
        {
            JSONObject jsonData = new JSONObject(strResponse);
            smsAppId = jsonData.getString("sms_app_id");
            smsAppKey = jsonData.getString("sms_app_key");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            
            Log.w(MoyoClient.LOGGING_TAG, "FAILED TO GET SMS APP ID AND SMS APP KEY. CONTACT TO SDK TEAM.YOU SHOULD NOT SEE THIS LOG AT RELEASE VERSION.");

            // Fixed fallback values keep initialization going when the response is not JSON or
            // lacks sms_app_id or sms_app_key.
            smsAppId = "0000000000";
            smsAppKey = "0000000000";
        }
        
        mConfig.setSmsAppId(smsAppId);
        mConfig.setSmsAppkey(smsAppKey);
        
        SMSPurchase smsPurchase = SMSPurchase.getInstance();
        smsPurchase.setAppInfo(smsAppId, smsAppKey);
        // smsInit is started from the background thread; its onInitFinish callback marks the
        // client as SMS-initialized whatever code it receives.
        smsPurchase.smsInit(mActivity, new OnSMSPurchaseListener() {
            
            @Override
            public void onInitFinish(int code)
            {
                Log.i(MoyoClient.LOGGING_TAG, "SMS Purchaes Init Complete");
                MoyoOAuthClient.getInstance().setIsSmsInitialized(true);
            }
            
            @Override
            public void onBillingFinish(int code, HashMap arg1)
            {
                Log.e(MoyoClient.LOGGING_TAG, "this shouldn't be called");
            }
        });
    }
    
    /**
     * Uses the platform from mConfig, not the mPlatform passed to the constructor, as its channel;
     * only app_id and channel are sent.
     */
    private void getDownloadLink() throws Failure
    {
        String urlString = MoyoConstants.moyoBaseUrl + "api/app_download_link";

        List<BasicNameValuePair> requestParameters = new ArrayList<BasicNameValuePair>();
        int appId = mConfig.getAppId();
        Platform platform = mConfig.getPlatform();

        requestParameters.add(new BasicNameValuePair("app_id", Integer.toString(appId)));
        requestParameters.add(new BasicNameValuePair("channel", platform.toString()));

        HttpResponse response = MoyoUtility.getRequestWithFailure(urlString, requestParameters);
        String strResponse = MoyoUtility.getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk(response);
        
        String downloadLink = null;
        
        try
        {
            JSONObject jsonObject = new JSONObject(strResponse);
            downloadLink = jsonObject.getString("data");
            // A static field, so the link is visible across the SDK; when parsing fails it keeps
            // its previous value.
            MoyoConstants.DOWNLOAD_URL = downloadLink;
        }
        catch (JSONException e)
        {
            Log.w(MoyoClient.LOGGING_TAG, "FAILED TO GET DOWNLOAD LINK");
        }
    }

    @Override
    protected void onPostExecute(Failure result)
    {
        // Null means both steps finished without a Failure, even if the fallback SMS values were
        // used.
        if (result == null)
        {
            mListener.onSuccess(MoyoNull.VALUE);
        }
        else
        {
            mListener.onFailure(result);
        }
    }
}
