/*
 * Categories carried by Failure; callers branch on them, e.g. NOT_DONE_YET starts Weibo binding.
 */
package com.norvonex.moyosdk.common;

public enum FailureType
{
    MALFORMED_REQUEST_ERROR,
    INTERNAL_SERVER_ERROR,
    UNKNOWN,
    NATIVE_EXCEPTION,
    MOYO_SDK_LEVEL_ERROR,
    NOT_DONE_YET,
    USER_CANCELLED,
    CHANNEL_SDK_LEVEL_ERROR
}
