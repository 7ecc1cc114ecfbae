/*
 * Maps each Platform constant to a fixed short string that names it.
 */
package com.norvonex.moyosdk;

class PlatformHelper
{
	public static String getPlatformNameString(Platform platform)
    {
    	String string = null;
    	// All six constants have a case, so a non-null argument never gives null, while a null
    	// argument throws NullPointerException at this switch.
    	switch (platform)
		{
			case platformNull:
			{
				string = "platform_null";
				break;
			}

			case platform360Market:
			{
				string = "pg360";
				break;
			}

			case platform91hiapk:
			{
				string = "pg91";
				break;
			}

			case platformMoyoOnly:
			{
				string = "moyo_only";
				break;
			}

			case platformSMSOnly:
			{
				string = "sms_only";
				break;
			}

			case platformXiaomi:
			{
				string = "pgxiaomi";
				break;
			}
		}
    	return string;
    }
}
