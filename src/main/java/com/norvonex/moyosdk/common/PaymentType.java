/*
 * Lists the two payment kinds, SMS_PG and NORMAL_PG, as constants.
 */
package com.norvonex.moyosdk.common;

public enum PaymentType {
	SMS_PG, NORMAL_PG;
}
