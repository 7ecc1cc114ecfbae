/*
 * Categories for Failure.type; the SMS code here reports invalidParams,
 * smsInitializationIsNotFinished, unexpectedRequest, localCodeThrewException and
 * MoyoSDKServerError.
 */
package com.norvonex.moyosdk.listeners;

public enum FailureType {
	weiboError,
	p360SdkReturnedNullData,
	localCodeThrewException,
	userCanceled,
	userNotLoggedInOrFailedToGetAccessToken,
	accessTokenExpired,
	p360SdkReturnedError,
	p360GaveUnknownError,
	weiboCheckingIsNotFinished,
	invalidParams,
	unexpectedRequest,
	failedToGetAccessTokenFromMoyoServer,
	failedToRetrieveData,
	cannotReadplatformLibrary,
	alreadyInitialized,
	smsInitializationIsNotFinished,
	MoyoSDKServerError,
	unsupportedPaymentMethod,
	unknown
}
