/*
 * Drives a manual test screen for the Moyo SDK client on the 360 market platform. onCreate builds
 * a MoyoConfig, initializes MoyoClientP360 and logs in once init succeeds, then wires each button
 * to one client call whose result shows as a toast, a log line or text in resultTextView. The
 * friend-list calls store a chosen friend in test_target_user, which the invite and push buttons
 * later send to, so those two have a target only after a friend fetch has succeeded. The editor
 * text feeds the Weibo post and push buttons, and onDestroy releases the client that init set up.
 */
package com.norvonex.moyosdkp360;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.DalbeVel.DragonFlightChina.R;
import com.norvonex.moyosdk.MessageType;
import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.Platform;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.moyosdk.moyodatatypes.UserInviteGroup;
import com.norvonex.utils.L;

import java.util.ArrayList;

public class MainActivity extends Activity {

	private MoyoUserData test_target_user;	// test target user for friend related tests 

	private Button loginButton;
	private Button logoutButton;
	private Button getFriendButton;
	private Button inviteFriendButton;
	private Button paymentStartButton;
	private Button smsPaymentStartButton;
	private Button checkSinaWeiboBinding;
	private Button bindSinaWeiboBinding;
	private Button postSinaWeiboButton;
	private Button pushMessageButton;
	private Button getInvitableFriendButton;
	
	/**
	 * Text source read at click time by the Weibo post and push buttons; its contents are never
	 * cached in a field.
	 */
	private EditText editText;
	/**
	 * This screen's result view; onCreate points it at the newly inflated view.
	 */
	private TextView resultTextView;

	/**
	 * Nicknames that mark a friend from the invitable list as the test target; onCreate fills it
	 * with six entries before any listener that reads it is attached.
	 */
	private ArrayList<String> testInvitableNicknames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loginButton = (Button)findViewById(R.id.login);
		logoutButton = (Button)findViewById(R.id.logOut);
		getFriendButton = (Button)findViewById(R.id.getFriendsList);
		getInvitableFriendButton = (Button) findViewById(R.id.getInvitableFriend);
		inviteFriendButton = (Button)findViewById(R.id.inviteFriend);
		paymentStartButton = (Button)findViewById(R.id.startPayment);
		smsPaymentStartButton = (Button)findViewById(R.id.startSmsPayment);
		checkSinaWeiboBinding = (Button)findViewById(R.id.checkSinaWeiboBinding);
		bindSinaWeiboBinding = (Button)findViewById(R.id.bindSinaWeiboBinding);
		postSinaWeiboButton= (Button)findViewById(R.id.postSinaWeibo);
		pushMessageButton = (Button)findViewById(R.id.pushMessage);
		editText = (EditText)findViewById(R.id.editText);
		resultTextView = (TextView)findViewById(R.id.textView1);

		testInvitableNicknames = new ArrayList<String>();
		testInvitableNicknames.add("testnick1");
		testInvitableNicknames.add("testnick2");
		testInvitableNicknames.add("testnick3");
		testInvitableNicknames.add("testnick4");
		testInvitableNicknames.add("testnick5");
		testInvitableNicknames.add("testnick6");
		
		
		
		// Every config field is set before init receives the object, so changes here must stay
		// above the init call.
		MoyoConfig config = new MoyoConfig();
		// 360도 로그인을 위해서는 플랫폼을 선택하는 것이 중요합니다.
        config.platform = Platform.platform360Market;
		// 발급받은 모요 앱아이디를 넣어 주셔야 합니다.
		config.moyoAppId = 2;
		config.appName = "SDKTestApp"; // 앱의 이름입니다.
		config.isDebug = true;
		config.enablePrintLog = true;

        // SMS payment settings; the SMS payment button further down still checks availability at
        // click time rather than assuming these enabled it.
        config.isUsingSmsPg = true;
        config.smsAppId = "YOUR_SMS_APP_ID";
        config.smsAppkey = "YOUR_SMS_APP_KEY";

		// 모요 사용을 위해서 반드시 어플리케이션이 시작하면서 모요를 초기화 해야 합니다.
		MoyoClientP360.init(this, // Context를 넣어주시면 됩니다.
				config, // 위에서 세팅한 config를 넣어주면 됩니다.
				new MoyoListener<MoyoData>() {
			@Override
			public void onSuccess(MoyoData moyoResult) {
				// Login starts inside the init success callback, so it never runs before init has
				// reported success; a failed init only logs and leaves the user to press the login
				// button.
				MoyoClientP360 client = MoyoClientP360.getInstance();
				client.login(MainActivity.this, new MoyoListener<MoyoData>() {

					@Override
					public void onSuccess(MoyoData moyoResult) { // 로그인 성공
						Toast.makeText(MainActivity.this, "login success",Toast.LENGTH_LONG).show();

	            	}

					@Override
					public void onFailure(Failure reason) { // 로그인 실패
						Toast.makeText(MainActivity.this, "login fail"+reason.message,Toast.LENGTH_LONG).show();
					}
				});

	            // The operator string holds the MCC followed by the MNC, so the first three
	            // characters are the MCC and the rest the MNC, e.g. "12345" shows as mcc: 123 mnc:
	            // 45. An empty string, returned when no operator is known, skips the display.
	            TelephonyManager tm =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	 	        String networkOperator = tm.getNetworkOperator();
	 	        if (networkOperator.equals("") == false) {
	 	            String operatorText = "mcc: "+ networkOperator.substring(0,3)+" mnc: "+networkOperator.substring(3);
	 	            resultTextView.setText(operatorText);
	 	        }
			}

			@Override
			public void onFailure(Failure reason) {
				// The null check keeps the log from reading "init failnull" when the failure
				// carries no message.
				L.d("init fail" + (reason.message == null ? "" : reason.message));
			}
		});

		// Manual retry of the same login the init callback performs, with an identical listener.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>() {
					
					@Override
					public void onSuccess(MoyoData moyoResult) { // 로그인 성공
						Toast.makeText(MainActivity.this, "login success",Toast.LENGTH_LONG).show();
						
	            	}
					
					@Override
					public void onFailure(Failure reason) { // 로그인 실패
						Toast.makeText(MainActivity.this, "login fail"+reason.message,Toast.LENGTH_LONG).show();
					}
				};
				client.login(MainActivity.this, listener);
			}
		});

		// Logout reports through toasts only; test_target_user and the result text keep their
		// values.
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>() {
					
					@Override
					public void onSuccess(MoyoData moyoResult) { // 로그아웃 성공
						Toast.makeText(MainActivity.this, "logout success",Toast.LENGTH_LONG).show();
	            	}
					
					@Override
					public void onFailure(Failure reason) { // 로그아웃 실패
						Toast.makeText(MainActivity.this, "logout fail"+reason.message,Toast.LENGTH_LONG).show();
					}
				};
				
				client.logout(MainActivity.this, listener);
			}
		});

		getFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<MoyoGetFriendResult> friends = new MoyoListener<MoyoGetFriendResult>() {
					
					@Override
					public void onSuccess(MoyoGetFriendResult moyoResult) { // get friend success
						Toast.makeText(MainActivity.this, "get game friend success",Toast.LENGTH_LONG).show();
						
						// Each iteration overwrites the target, so it ends as the last friend in
						// the list, e.g. friends A, B, C leave C; an empty list keeps whatever
						// target an earlier fetch set.
						for (MoyoUserData friend : moyoResult.friends) {
								test_target_user = friend;
						}
						
						// 친구 리스트 화면에 출력
						// Print friend list in screen
						L.d("Friend num : "+moyoResult.friends.size());
						print_friend_list(moyoResult);
	            	}
					
					@Override
					public void onFailure(Failure reason) { // get friend failed
						Toast.makeText(MainActivity.this, "get game friend failed :"+reason.message,Toast.LENGTH_LONG).show();
					}
				};
				
				client.getGameFriend(MainActivity.this, friends);
			}
		});

		getInvitableFriendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<MoyoGetFriendResult> listener = new MoyoListener<MoyoGetFriendResult>() {

					@Override
					public void onSuccess(MoyoGetFriendResult moyoResult) { // 초대 가능 친구 리스트 가져오기 성공
						Toast.makeText(MainActivity.this, "get invitable friends success",Toast.LENGTH_LONG).show();

						// Only friends with a non-null nickname found in testInvitableNicknames
						// become the target, and a later match overwrites an earlier one; e.g.
						// nicknames testnick2, other, testnick5 leave the testnick5 friend. With
						// no match the previous target is kept.
						for (MoyoUserData friend : moyoResult.friends) {
							if(friend.nickname != null) {
								L.d("p360 invitable "+friend.nickname);
								if (testInvitableNicknames.contains(friend.nickname)) {
									test_target_user = friend;
								}
							}
						}

						// 친구 리스트 화면에 출력
						print_friend_list(moyoResult);
	            	}

					@Override
					public void onFailure(Failure reason) { // 초대 가능 친구 리스트 가져오기 실패
						Toast.makeText(MainActivity.this, "get invitable friends failed :"+reason.message,Toast.LENGTH_LONG).show();
					}
				};

				client.getInvitableFriend(MainActivity.this, listener);
			}
		});
		
		inviteFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the fixed invitation text to the friend chosen by the most recent
				// successful friend or invitable-friend fetch.
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>() {
					
					@Override
					public void onSuccess(MoyoData moyoResult) {
						Toast.makeText(MainActivity.this, "good invitation",Toast.LENGTH_LONG).show();
	            	}
					
					@Override
					public void onFailure(Failure reason) {
						Toast.makeText(MainActivity.this, "invitation failed "+reason.message,Toast.LENGTH_LONG).show();
					}
				};
				
				// 친구를 초대합니다
				client.inviteFriend(MainActivity.this, test_target_user, "Let's play KPPP!", listener);
			}
				
		});

		// Purchase results reach only the log, never the screen.
		paymentStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<PaymentData> listener = new MoyoListener<PaymentData>() {
					
					@Override
					public void onSuccess(PaymentData moyoResult) { // 결제 성공
						L.d("pay success");
	            	}
					
					@Override
					public void onFailure(Failure reason) { // 결제 실패
						L.d("pay failed:"+reason.message );
					}
				};
				
				client.paymentStart(MainActivity.this, 1, "wing" // 상품 구매수량, 구매 아이템이름(다양한 문자열 가능), 구매 아이템 ID(사용자가 선언)
						, "a_dfc_product_1",listener);
			}
		});
		smsPaymentStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<PaymentData> listener = new MoyoListener<PaymentData>() {

					 @Override
	            	public void onSuccess(PaymentData result) {
						 L.d("Sms pay success code : "+result.productID+" tradeID: "+result.orderID);
				 	 }

				 	 @Override
				 	 public void onFailure(Failure reason) {
				 		L.d("Sms pay failed:"+reason.message );
				 		Toast.makeText(MainActivity.this, reason.message, Toast.LENGTH_LONG).show();
				 	 }
				};
				
				// When SMS payment is unavailable the listener's onFailure is called directly with
				// an unexpectedRequest failure, so the user gets the same log line and toast as an
				// SDK failure, and smsPaymentStart is not called.
				if(!client.isSmsPaymentAvailable(MainActivity.this)){
					Failure reason = new Failure(FailureType.unexpectedRequest,"not available type");
					listener.onFailure(reason);
				}else{
					
				// Fixed pay code passed unchanged to smsPaymentStart; on success the listener logs
				// the productID and orderID from PaymentData.
				String paycode = "30000496601601"; // SMS 결제 코드
	 			L.d("Sms pay start");
	 			client.smsPaymentStart(MainActivity.this, paycode,listener);
	 			}
			}
		});
		
		checkSinaWeiboBinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();

				MoyoListener<MoyoBoolean> listener = new MoyoListener<MoyoBoolean>() {

					@Override
					public void onSuccess(MoyoBoolean moyoResult) {
						// MoyoBoolean is unwrapped with value() and printed as true or false.
						Toast.makeText(MainActivity.this, "checkSinaWeiboBinding success, result: "+Boolean.toString(moyoResult.value()),Toast.LENGTH_LONG).show();

					}

					@Override
					public void onFailure(Failure reason) {
						Toast.makeText(MainActivity.this, "checkSinaWeiboBinding failed:"+reason.message,Toast.LENGTH_LONG).show();
					}
				};

				client.checkSinaWeiboBinded(MainActivity.this, listener);
			}
		});
		bindSinaWeiboBinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoyoClientP360 client = MoyoClientP360.getInstance();

				MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>() {

					@Override
					public void onSuccess(MoyoData moyoResult) {
						Toast.makeText(MainActivity.this, "bindSinaWeiboBinding success",Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(Failure reason) {
						Toast.makeText(MainActivity.this, "bindSinaWeiboBinding failed:"+reason.message,Toast.LENGTH_LONG).show();
					}
				};

				client.bindSinaWeibo(MainActivity.this, listener);
			}
		});
		postSinaWeiboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editor text is read at click time and posted as is, even when empty; unlike the
				// push button there is no fallback text.
				String message = editText.getText().toString();
				MoyoClientP360 client = MoyoClientP360.getInstance();

				MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>() {

					@Override
					public void onSuccess(MoyoData moyoResult) { // 포스팅 성공
						Toast.makeText(MainActivity.this, "postSinaWeiboButton success",Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(Failure reason) { // 포스팅 실패
						Toast.makeText(MainActivity.this, "postSinaWeiboButton onFailure :"+reason.message,Toast.LENGTH_LONG).show();
					}
				};

				client.postSinaWeibo(MainActivity.this, message, listener);
			}
		});
		pushMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = editText.getText().toString();
				
				// Empty editor text falls back to a fixed message, so the push always carries some
				// text.
				if (message == null || message.length() == 0) {
					message = "push test message";
				}
				
				// Copied into a final local because the anonymous listener below captures it for
				// its toasts.
				final String push_message = message;
				MoyoClientP360 client = MoyoClientP360.getInstance();
				MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>() {
					
					@Override
					public void onSuccess(MoyoData moyoResult) {
						Toast.makeText(MainActivity.this, "push message success"+push_message,Toast.LENGTH_LONG).show();	
					}
					
					@Override
					public void onFailure(Failure reason) {
						Toast.makeText(MainActivity.this, "push message failed "+push_message+" :"+reason.message,Toast.LENGTH_LONG).show();	
					}
				};
				
				// Sends a chat-type message to the current test_target_user, which only the two
				// friend fetch buttons set.
				client.pushMessage(MainActivity.this, push_message, test_target_user, MessageType.MSG_TYPE_CHAT, listener);
			}
		});
	}
	
	
	/**
	 * Builds a count line, then for each friend a newline, an optional group tag and the nickname,
	 * and puts the result in resultTextView. E.g. testnick1 in INVITE_GROUP_WEIBO and testnick2
	 * with no group give "friend num : 2", a blank line, "[W]testnick1" and "testnick2". A null
	 * nickname is appended as the text null by StringBuilder.
	 */
	private void print_friend_list(MoyoGetFriendResult moyoResult) {
		StringBuilder sb = new StringBuilder();
		sb.append("friend num : " + Integer.toString(moyoResult.friends.size()) + "\n");
		for(MoyoUserData friend : moyoResult.friends) {
			sb.append("\n");

			// Switching on a null enum throws NullPointerException, so friends without a group
			// skip the switch and get no tag; groups other than the three listed also get none.
			if(friend.inviteGroup != null) {
				switch(friend.inviteGroup) {
					case INVITE_GROUP_WEIBO:
						sb.append("[W]");
						break;
					case INVITE_GROUP_CONTACTS:
						sb.append("[C]");
						break;
					case INVITE_GROUP_RECOMMENDED:
						sb.append("[R]");
						break;
					default: break;
				}
			}

			sb.append(friend.nickname);
		}
		
		String friendNicknames = sb.toString();
		if (friendNicknames.length() == 0) {
			friendNicknames = "No Friends T_T";
		}
		resultTextView.setText(friendNicknames);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu display.
		return true;
	}

	@Override
	public void onDestroy() {
		// destroy receives the same activity that was passed to init, pairing the two calls over
		// this activity's lifetime.
		super.onDestroy();
		MoyoClientP360.destroy(this);
	}
}
