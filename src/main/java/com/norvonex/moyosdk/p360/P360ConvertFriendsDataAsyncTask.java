/*
 * Converts a list of 360 game friends into Moyo users in the background. The list is sent as JSON
 * to the server's "p360/v2/multiple" path. Each returned user is paired with its local 360 entry
 * by id, given a nickname, and tagged with 360 extras. doInBackground returns null on success or
 * the Failure, and onPostExecute on the UI thread reports either mResult or that failure. The
 * result follows the server's order and drops users who have no nickname on either side.
 */
package com.norvonex.moyosdk.p360;

import android.os.AsyncTask;
import android.util.Pair;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.HttpMethod;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.utils.MoyoUtility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P360ConvertFriendsDataAsyncTask extends AsyncTask<Void, Void, Failure> {

    /**
     * This list is both serialized for the request and searched when matching the server's
     * response.
     */
    private List<P360UserData> mP360GameFriendList;
    /**
     * Written on the background thread and read in onPostExecute only when no failure was
     * returned.
     */
    private MoyoFriendList mResult;
    private MoyoListener<MoyoFriendList> mListener;
    
    public P360ConvertFriendsDataAsyncTask(MoyoListener<MoyoFriendList> listener, List<P360UserData> p360GameFriendList) {
        mListener = listener;
        mP360GameFriendList = p360GameFriendList;
    }
    
    @Override
    protected Failure doInBackground(Void... params) {
        // Returning null signals success, so onPostExecute uses the null check to choose between
        // onSuccess and onFailure.
        try {
            processConvertIdList();
            return null;
        } catch (Failure f) {
            return f;
        }
    }
    
    private void processConvertIdList() throws Failure {
        try {
            // The body is {"data":[...]}, with one toJSONObject entry per friend, and it is sent
            // as the form parameter "data".
            JSONObject sendingData = new JSONObject();
            JSONArray p360FriendArray = new JSONArray();
            for (P360UserData p360UserData : mP360GameFriendList) {
                p360FriendArray.put(p360UserData.toJSONObject());
            }
            sendingData.put("data", p360FriendArray);
            
            MoyoClientP360 client = MoyoClientP360.getInstance();
            String requestPath = "p360/v2/multiple";
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("data", sendingData.toString()));
            // This is a POST authenticated with the stored Moyo token, sent through the client
            // singleton; a Failure from it propagates out of doInBackground's try.
            HttpResponse response = client.p360SendHttpRequestToMopyaWithToken(requestPath, HttpMethod.POST, params);
            
            String content = MoyoUtility.getContentOfHttpResponseWithFailure(response);
            List<Pair<P360UserData, MoyoUser>> userDataPairList = makeUserDataPair(content);
            mResult = new MoyoFriendList();
            for (Pair<P360UserData, MoyoUser> pair : userDataPairList) {
                P360UserData p360UserData = pair.first;
                MoyoUser moyoUser = pair.second;
                
                // The server's nickname wins. If it is null, the 360 nickname fills it. If both
                // are null, the user is dropped: server null plus 360 "Li" gives "Li", while both
                // null gives no entry.
                if (moyoUser.getNickname() == null && p360UserData.getNicknme() == null) {
                    continue;  // skip users without any nickname
                } else if (moyoUser.getNickname() == null && p360UserData.getNicknme() != null) {
                    // use p360 data to fill null field
                    moyoUser.setNickname(p360UserData.getNicknme());
                }
                JSONObject extra = moyoUser.getExtra();
                extra.put(P360UserKeys.PHONE, p360UserData.getPhone());
                extra.put(P360UserKeys.IS_PLAYED_THIS_GAME, p360UserData.isPlayedThisGame());
                extra.put(P360UserKeys.P360_ORIG, p360UserData.getOriginalData());
                // Tagging these users as GAME_FRIEND means sendMessage rejects them, because it
                // accepts only INVITABLE_FRIEND targets.
                extra.put(P360UserKeys.DATA_SOURCE, P360UserDataSource.GAME_FRIEND.toString());
                mResult.add(moyoUser);
            }
        } catch (JSONException e) {
            // A JSON error while building the request or parsing the response becomes
            // MOYO_SDK_LEVEL_ERROR.
            e.printStackTrace();
            throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR, "json build failed", e);
        }
    }

    
    /**
     * Walks the server's "data" array. Each entry is read as a MoyoUser, its 360 uid is parsed as
     * a long, and it is matched to the local entry with that id.
     */
    private List<Pair<P360UserData, MoyoUser>> makeUserDataPair(String content) throws JSONException {
        List<Pair<P360UserData, MoyoUser>> userDataPairList = new ArrayList<Pair<P360UserData, MoyoUser>>();
        
        JSONObject jsonContent = new JSONObject(content);
        JSONArray mopyaFriendArray = jsonContent.getJSONArray("data");
        int friendArrayLength = mopyaFriendArray.length();
        for (int i = 0; i < friendArrayLength; ++i) {
            JSONObject friendJson = mopyaFriendArray.getJSONObject(i);
            MoyoUser moyoUser = MoyoUser.fromJsonObject(friendJson);
            String p360Id = moyoUser.getExternalPlatformUid(P360Constants.EXTERNAL_PLATFORM_NAME);
            // A probe carrying only the id to match; the other fields are placeholders, since the
            // comparator reads only the 360 id.
            P360UserData finding = new P360UserData(Long.parseLong(p360Id), null, null, null, true, null);
            // matches entries by their 360 id only
            Comparator<P360UserData> comparator = new Comparator<P360UserData>() {
                @Override
                public int compare(P360UserData lhs, P360UserData rhs) {
                    // Only a result of 0 counts as a match for the search, so equal ids match and
                    // every other case returns -1.
                    return (lhs.getP360Id() == rhs.getP360Id()) ? 0 : -1;
                }
            };
            P360UserData p360User = MoyoUtility.linearSearch(mP360GameFriendList, finding, comparator);
            Pair<P360UserData, MoyoUser> pair = new Pair<P360UserData, MoyoUser>(p360User, moyoUser);
            userDataPairList.add(pair);
        }
        
        return userDataPairList;
    }
    
    @Override
    protected void onPostExecute(Failure result) {
        // AsyncTask runs this on the UI thread, so the listener is called there in both cases.
        if (result == null) {
            mListener.onSuccess(mResult);
        } else {
            mListener.onFailure(result);
        }
    }

}
