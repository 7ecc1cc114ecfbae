/*
 * Converts P360 friend records from JSON into SDK user objects. getP360UserGameFriend reads a few
 * fixed fields into a P360UserData and also passes along the whole record as a JSON string.
 * getP360UserInvitableFriend builds a MoyoUser, falls back to the id when the nickname is missing
 * or empty, and copies optional fields into the user's extra object under P360UserKeys names. Both
 * methods rethrow any JSONException as a Failure of type CHANNEL_SDK_LEVEL_ERROR.
 */
package com.norvonex.moyosdk.p360;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.utils.MoyoUtility;

import org.json.JSONException;
import org.json.JSONObject;

class P360Utility {
    /**
     * Requires "avatar" and "is_played_this_game"; if either is missing, getString or getInt
     * throws, and the catch turns that into a Failure.
     */
    public static P360UserData getP360UserGameFriend(JSONObject jsonObject) throws Failure {
        try {
            // optLong yields 0 when "qid" is absent, so a record without an id still converts,
            // with id 0.
            long id = jsonObject.optLong("qid");
            String headImageAddress = jsonObject.getString("avatar");
            // Only the value 1 counts as played; 0 or any other number gives false.
            boolean isPlayedThisGame = jsonObject.getInt("is_played_this_game") == 1;
            String phone = null;
            if (jsonObject.has("phone")) {
                phone = jsonObject.getString("phone");
            }
            String nickname = null;
            if (jsonObject.has("nick")) {
                nickname = MoyoUtility.getStringConsideringNull(jsonObject, "nick");
            }

            return new P360UserData(
                    id,
                    nickname,
                    headImageAddress,
                    phone,
                    isPlayedThisGame,
                    jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "incomprehensible json data", e);
        }
    }

    /**
     * Only "group" is mandatory among the optional-looking fields; every other key is copied into
     * the extra object only when present. Long.parseLong and P360InviteGroup.valueOf throw
     * exceptions that are not JSONException, so bad numbers or unknown groups propagate past the
     * catch instead of becoming a Failure.
     */
    public static MoyoUser getP360UserInvitableFriend(JSONObject jsonObject) throws Failure {
        try {
            MoyoUser moyoUser = new MoyoUser(jsonObject.optLong("qid"));
            // With qid 12345 and no "nick", the nickname becomes "12345"; the check below applies
            // the same fallback when "nick" is present but empty.
            moyoUser.setNickname(jsonObject.optString("nick", Long.toString(moyoUser.getId())));
            if (moyoUser.getNickname().length() == 0) {
                moyoUser.setNickname(Long.toString(moyoUser.getId()));
            }
            moyoUser.putExternalPlatformUid(P360Constants.EXTERNAL_PLATFORM_NAME, Long.toString(moyoUser.getId()));
            moyoUser.setThumbnailUrl(jsonObject.optString("avatar", null));
            JSONObject jsonObjectExtra = moyoUser.getExtra();
            // org.json drops the key when put receives a null value, so a record without "phone"
            // leaves no PHONE entry.
            jsonObjectExtra.put(P360UserKeys.PHONE, jsonObject.optString("phone", null));

            if (jsonObject.has("weibonick")) {
                jsonObjectExtra.put(P360UserKeys.WEIBO_NICK, jsonObject.getString("weibonick"));
            }
            if (jsonObject.has("uid")) {
                jsonObjectExtra.put(P360UserKeys.WEIBO_UID, Long.parseLong(jsonObject.getString("uid")));
            }
            if (jsonObject.has("is_friend")) {
                jsonObjectExtra.put(P360UserKeys.IS_FRIEND, jsonObject.getString("is_friend"));
            }
            if (jsonObject.has("sortkey")) {
                jsonObjectExtra.put(P360UserKeys.SORT_KEY, jsonObject.getString("sortkey"));
            }
            if (jsonObject.has("is_invited")) {
                // Stored as a boolean: the string "1" gives true, and anything else, such as "0",
                // gives false.
                boolean isInvited = jsonObject.getString("is_invited").equals("1");
                jsonObjectExtra.put(P360UserKeys.IS_INVITED, isInvited);
            }
            if (jsonObject.has("last_invited_time")) {
                jsonObjectExtra.put(P360UserKeys.LAST_INVITED_TIME, Long.parseLong(jsonObject.getString("last_invited_time")));
            }
            if (jsonObject.has("is_played_this_game")) {
                boolean isPlayedThisGame = jsonObject.getString("is_played_this_game").equals("1");
                jsonObjectExtra.put(P360UserKeys.IS_PLAYED_THIS_GAME, isPlayedThisGame);
            }
            // Upper-casing lets a lowercase value match an enum constant name, so "abc" is looked
            // up as "ABC"; valueOf still needs an exact match after that.
            String groupValueString = jsonObject.getString("group");
            groupValueString = groupValueString.toUpperCase();
            jsonObjectExtra.put(P360UserKeys.INVITE_GROUP, P360InviteGroup.valueOf(groupValueString).toString());

            jsonObjectExtra.put(P360UserKeys.DATA_SOURCE, P360UserDataSource.INVITABLE_FRIEND.toString());

            return moyoUser;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "incomprehensible json data", e);
        }
    }
}
