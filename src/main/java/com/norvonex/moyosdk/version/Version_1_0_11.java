/*
 * Reports the common SDK version string held in the shared constants.
 */
package com.norvonex.moyosdk.version;

import com.norvonex.moyosdk.Constants;

public class Version_1_0_11 {
    public String getVersion() {
        return Constants.MoyoCommonSDKVersion;
    }
}
