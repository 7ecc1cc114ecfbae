/*
 * Tells getAccessToken how to treat its token argument; the login screen passes AUTHORIZATION_CODE
 * with the code it gets back.
 */
package com.norvonex.moyosdk.common;

enum GrantType
{
    REFRESH_TOKEN,
    AUTHORIZATION_CODE
}
