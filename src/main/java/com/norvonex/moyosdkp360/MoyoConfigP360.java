/*
 * Adds nothing to MoyoConfig; init accepts a plain MoyoConfig.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.MoyoConfig;

@Deprecated
public class MoyoConfigP360 extends MoyoConfig {

}
