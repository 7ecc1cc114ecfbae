/*
 * Dialog button handler that starts a NicknameProcessAsyncTask with the current text of the
 * nickname field.
 */
package com.norvonex.moyosdk;

import android.content.DialogInterface;
import android.widget.EditText;

public class NicknameProcessListener implements DialogInterface.OnClickListener
{
	private NativeLoginActivity mNativeLoginActivity;
	private EditText mNickEditText;

	public NicknameProcessListener(NativeLoginActivity activity, EditText nickEditText)
	{
		this.mNativeLoginActivity = activity;
		this.mNickEditText = nickEditText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String nickname = mNickEditText.getText().toString();
		// The button index in which is not checked, so every button given this listener starts the
		// check.
		new NicknameProcessAsyncTask(mNativeLoginActivity, nickname).execute();
	}

}
