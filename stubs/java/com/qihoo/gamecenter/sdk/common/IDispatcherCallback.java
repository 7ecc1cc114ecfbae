// Stand-in for the 360 game SDK's result callback: Matrix hands each answer (a JSON text) to it.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
