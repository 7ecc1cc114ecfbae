/*
 * Constants shared by the 360 adapter: the platform key under which 360 uids are stored on a user,
 * this adapter's SDK version string, and a friend count.
 */
package com.norvonex.moyosdk.p360;

class P360Constants {
    public static final String EXTERNAL_PLATFORM_NAME = "p360";
    
    public static final String moyoSdkVersion = "1.1.0";
    
    public static final int GET_GAME_FRIEND_DEFAULT_COUNT = 0;
}
