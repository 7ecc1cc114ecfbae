/*
 * HTTP verbs available for SDK requests: POST or GET.
 */
package com.norvonex.moyosdk.common;

public enum HttpMethod
{
    POST,
    GET
}
