/*
 * Short-named subclass of DebugLog with no members of its own; call sites use L.d.
 */
package com.norvonex.utils;

import com.norvonex.moyosdk.DebugLog;

public class L extends DebugLog {

}
