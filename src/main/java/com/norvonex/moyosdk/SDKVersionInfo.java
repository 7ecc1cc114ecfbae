package com.norvonex.moyosdk;

/**
 * Provides SDK version number and version info
 *
 */
public class SDKVersionInfo
{
	/**
	 * Nothing here assigns these, so they stay 0 and the string reads "0.0.0" until set. For
	 * example, 1, 2 and 3 give "1.2.3".
	 */
	public static int major_version;
	public static int minor_version;
	public static int maintenance_version;

	/**
	 * Returns SDK version string
	 * @return SDK version
	 */
	public String getVersionString()
	{
		return Integer.toString(major_version) + "." + Integer.toString(minor_version) + "." + Integer.toString(maintenance_version);
	}

	@Override
	public String toString()
	{
		return getVersionString();
	}
}
