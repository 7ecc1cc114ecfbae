package com.norvonex.moyosdk.common;

/**
 * ツールバーを表すインターフェース。
 * {@link #show()}で表示をし、{@link #hide()}を呼び出せば非表示になる。 activityのライフサイクルが終わった場合は{@link #recycle()}を呼び出すこと。
 */
public interface MoyoToolbar {

	/**
	 * ツールバーを表示する。
	 */
	public void show();

	/**
	 * ツールバーを非表示にする。
	 */
	public void hide();

	/**
	 * ツールバーをリサイクルする。もうツールバーを使わない場合に使用する。UIスレッドから呼び出すこと。 あと、このメソッドが呼び出されたらインスタンスは再利用しないこと。
	 */
	public void recycle();
}
