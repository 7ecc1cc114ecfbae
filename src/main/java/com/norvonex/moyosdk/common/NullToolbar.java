package com.norvonex.moyosdk.common;

/**
 * A null class that doesn't have to do anything.
 */
public class NullToolbar implements MoyoToolbar {

	/**
	 * Every method does nothing, so callers need no null checks.
	 */
	@Override
	public void show() {}

	@Override
	public void hide() {}

	@Override
	public void recycle() {}
}
