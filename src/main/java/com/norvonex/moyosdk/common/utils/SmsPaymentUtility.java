/*
 * Maps the current mobile network's operator code, read from the Android TelephonyManager, to a
 * carrier or country name.
 */
package com.norvonex.moyosdk.common.utils;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SmsPaymentUtility {
    /**
     * Return the network type correspond to the mcc / mnc code.
     * 
     * @param act activity
     * @return network type name, or null if unknown. 
     */
    public static String getNetworkType(final Activity act) {
        String name = null;                

        TelephonyManager tm = (TelephonyManager)
                        act.getSystemService(Activity.TELEPHONY_SERVICE); 
        String operator = tm.getNetworkOperator();
        // An empty operator string skips the lookup and leaves name null.
        if ( !operator.equals("") ) {
            // The operator string is split into its first three digits as MCC and the rest as MNC,
            // so "46001" gives mcc 460 and mnc 1, which maps to "China Unicom"; parsing as int
            // drops leading zeros, so "46000" yields mnc 0. Non-digit text makes parseInt throw
            // NumberFormatException to the caller.
            int mcc = Integer.parseInt(operator.substring(0, 3));
            int mnc = Integer.parseInt(operator.substring(3));
            Log.d("moyosdk common", "mnc " 
                            + Integer.toString(mcc) 
                            + " mnc " 
                            + Integer.toString(mnc));
            switch (mcc) {
                case 460 :
                    switch (mnc) {
                        case 1 :
                        case 6 :
                            name = "China Unicom";
                            break;
                        case 2 :
                        case 7 :
                        case 0 :
                            name = "China Mobile";
                            break;
                        case 20 :
                            name = "China Tietong";
                            break;
                        case 3 :
                        case 5 :
                            name = "China Telecom";
                            break;
                        default :
                            break;
                    }
                    break;
                // Any MNC under MCC 450 maps to the same name; MCCs other than 460 and 450, and
                // MNCs under 460 that are not listed, leave name null.
                case 450 :
                    name = "Korea";
                    break;
                default :
                    break;
            }
        }
        return name;                
    }
}
