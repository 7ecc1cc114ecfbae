// Stand-in for the 360 game SDK's screen activity. The intents handed to Matrix name it; the
// stand-in Matrix answers those requests itself, so when started this screen only closes.
package com.qihoo.gamecenter.sdk.buildin.activity;

import android.app.Activity;
import android.os.Bundle;

public class ContainerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
