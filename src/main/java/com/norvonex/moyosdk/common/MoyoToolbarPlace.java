package com.norvonex.moyosdk.common;

/**
 * ツールバーの配置位置を表す。 画面を六等分したうちのどの位置に配置するかを決める。
 */
public enum MoyoToolbarPlace {
	/**
	 * 左上
	 */
	TOP_LEFT,
	/**
	 * 右上
	 */
	TOP_RIGHT,
	/**
	 * 左中央
	 */
	MID_LEFT,
	/**
	 * 右中央
	 */
	MID_RIGHT,
	/**
	 * 左下
	 */
	BOTTOM_LEFT,
	/**
	 * 右下
	 */
	BOTTOM_RIGHT
}
