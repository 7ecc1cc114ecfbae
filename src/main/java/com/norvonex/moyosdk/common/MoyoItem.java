/*
 * Describes one purchasable product, with its id, name, price as an int, and two per-channel pay
 * codes, all fixed at construction.
 */
package com.norvonex.moyosdk.common;

public class MoyoItem {
	private String mProductId;
	private String mName;
	private int mMoney;
	
	private String mChinaTelecomPaycode;
	private String mXiaomiPaycode;

	/**
	 * The argument order is productId, then name, then money; passing them in swapped order
	 * compiles without error because both are Strings.
	 */
	public MoyoItem(String productId, String name, int money,
			String chinaTelecomPaycode, String xiaomiPaycode) {
		this.mProductId = productId;
		this.mName = name;
		this.mMoney = money;
		this.mChinaTelecomPaycode = chinaTelecomPaycode;
		this.mXiaomiPaycode = xiaomiPaycode;
	}
	
	public String getProductId() {
		return mProductId;
	}
	public String getName() {
		return mName;
	}
	public int getMoney() {
		return mMoney;
	}
	public String getChinaTelecomPaycode() {
		return mChinaTelecomPaycode;
	}
	public String getXiaomiPaycode() {
		return mXiaomiPaycode;
	}

	/**
	 * Lists every field, which helps when logging the item inside PaymentData.
	 */
	@Override
	public String toString() {
		return "MoyoItem [mProductId=" + mProductId + ", mName=" + mName
				+ ", mMoney=" + mMoney + ", mChinaTelecomPaycode="
				+ mChinaTelecomPaycode + ", mXiaomiPaycode=" + mXiaomiPaycode
				+ "]";
	}
}
