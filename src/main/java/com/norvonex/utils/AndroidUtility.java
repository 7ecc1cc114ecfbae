package com.norvonex.utils;

/**
 * Looks up resources of the hosting app by name, so the SDK needs no R of its own.
 */
public class AndroidUtility {

	/**
	 * Reads the field <name> of <packageName>.R.<type>; for example ("com.example", "layout",
	 * "main") gives com.example.R.layout.main. Returns 0 when there is no such resource.
	 */
	public static int getResourseIdByName(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
