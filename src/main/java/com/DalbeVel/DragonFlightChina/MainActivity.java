/*
 * Hosts the game as one Android activity: onCreate sets up the Moyo client library, a GL surface
 * view sized to portrait, sound and music players, and a screen wake lock, and the other lifecycle
 * methods pause and resume them. Most of the rest is static methods that the native game code
 * calls for audio, dialogs, HTTP requests, links, text rendering, device checks, social features
 * and payments. Many asynchronous results come back as static int flags that native code polls: a
 * call resets a completion flag to 0, and a listener later sets it to 1 with a separate success
 * flag. Other results are pushed through native callbacks. Every static helper reaches the
 * activity through m_this, so onCreate must have run first.
 */
package com.DalbeVel.DragonFlightChina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.norvonex.moyosdk.MessageType;
import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.Platform;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.moyosdkp360.MoyoClientP360;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
{
	/**
	 * Static so the static render-mode helpers and the lifecycle methods share the single view
	 * created in onCreate.
	 */
	private static DemoGLSurfaceView mGLView;
    
	/**
	 * Polled by native code through MF_IsLoggedIn: 0 until MF_OnLogin runs, and reset to 0 each
	 * time MF_Login starts.
	 */
	public static int m_isLoggedIn = 0;
    private static SoundPlayer m_soundPlayer;
    private static MusicPlayer m_musicPlayer;
    public static PowerManager m_powerManager;
    public static PowerManager.WakeLock m_wakeLock;

    /**
     * Shared by MF_SendMessage, MF_SendGift and MF_InviteFriend, so only one of these requests can
     * be tracked at a time; a second call resets both flags while the first may still be pending.
     */
    public static int m_isCompletedToSendMessage = 0;
    public static int m_isSucceedToSendMessage = 0;
    
    public static boolean m_isBillingSupported;
    public static boolean m_isPurchasingComplete1;
    public static boolean m_isPurchasingComplete2;
    public static boolean m_isPurchasingSentToServer;
    public static int m_isPurchasingResponseCode;
    public static boolean m_isPurchasingSucceed;
    
    /**
     * Completion and success flags for MF_Purchase and MF_PurchaseBySMS; completion goes to 1 on
     * either outcome and success tells which outcome it was.
     */
    public static int m_isCompletedToPurchase = 0;
    public static int m_isSucceedToPurchase = 0;
    /**
     * Set by both MF_LinkWeibo and the binding check in
     * MF_RequestInvitableFriends_CheckWeiboBinding, so whichever callback runs last decides its
     * value.
     */
    public static int m_isLinkedWithWeibo = 0;
    public static int m_isCompleteToLinkWeibo = 0;
    public static int m_isSucceedToLinkWeibo = 0;

    public static int m_receiveUserInfoCount = 0;
    
    public static int m_isCompleteToRequestInvitableFriends = 0;

    /**
     * Filled only when a purchase succeeds; both are cleared to empty strings at the start of each
     * purchase call.
     */
    public static String m_purchaseOrderID = "";
    public static String m_purchaseLogID = "";
    
    /**
     * Assigned at the very start of onCreate, before any other setup, so the static helpers can
     * use it; GetContext returns this same reference.
     */
    static MainActivity m_this;
	static String m_apkPath;
	static ArrayList<Map<String, String>> m_metaInfo;
	
	/**
	 * Non-null only while the dialog opened by OpenModalMessageBox is showing;
	 * IsOpenModalMessageBox reports it as 1 or 0.
	 */
	public static Dialog m_modalDialog;

	/**
	 * Set on the UI thread when the input dialog is created and cleared by its buttons and its
	 * cancel listener; m_inputDialogText holds what the OK button read.
	 */
	public static Dialog m_inputDialog;
	public static String m_inputDialogText;

	public static MainActivity GetContext()
	{
		return (m_this);
	}

	public static int m_nextStartId;

    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    
    /**
     * Concatenating with an empty string turns the File returned by the environment into its path
     * text.
     */
    public static final String ROOT_PATH = "" + Environment.getExternalStorageDirectory();

    //ROOTING  파일이 있는 경로
    public static String[] RootFilesPath = { ROOT_PATH + ROOTING_PATH_1, ROOT_PATH + ROOTING_PATH_2
            , ROOT_PATH + ROOTING_PATH_3, ROOT_PATH + ROOTING_PATH_4 }; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate and before the client init, so any static helper reached
		// during the rest of setup already finds the activity.
		m_this = this;
		
		super.onCreate(savedInstanceState);

		// Both outcomes of client initialization are only handled here: success does nothing and
		// failure is only logged, so later MF_ calls run whatever the outcome.
		MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>()
		{
			@Override
			public void onSuccess(MoyoData result)
			{
			}

			@Override
			public void onFailure(Failure reason)
			{
				Log.i("Moderato", "????????????????????? Failed to init 360");
			}
		};

		MoyoConfig config = new MoyoConfig();
		config.platform = Platform.platform360Market;
		config.isUsingSmsPg = true;
		config.isLandscape = false;
		config.smsAppId = "YOUR_SMS_APP_ID";
		config.smsAppkey = "YOUR_SMS_APP_KEY";
		config.moyoAppId = 2;
		config.moyoAppSecret = "YOUR_MOYO_APP_SECRET";
		config.appName = "飞龙历险记";
		config.isDebug = false;
		config.enablePrintLog = false;
		config.weiboAppId = "YOUR_WEIBO_APP_ID";

		// After this call, the MF_ methods obtain the client with MoyoClientP360.getInstance
		// rather than keeping a reference.
		MoyoClientP360.init(this, config, listener);
		
		String packageName = getApplication().getPackageName();
		
	    m_apkPath = "";
		PackageManager packageManager = getApplication().getPackageManager();

        ApplicationInfo applicationInfo;
    	// The package always belongs to this running app, but getApplicationInfo declares
    	// NameNotFoundException; if it is thrown anyway, startup is aborted with a
    	// RuntimeException.
    	try {
          	applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final NameNotFoundException e) {
          	e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
    	// sourceDir is the path of this app's installed package file, kept in m_apkPath.
    	m_apkPath = applicationInfo.sourceDir;
    	
	    mGLView = new DemoGLSurfaceView(this);
        setContentView(mGLView);
        
        // The purchase state fields are reset on every onCreate; because they are static, values
        // left by an earlier activity instance in the same process would otherwise remain.
        m_isBillingSupported = false;
        
        m_isPurchasingComplete1 = false;
        m_isPurchasingComplete2 = false;
        m_isPurchasingSentToServer = false;
        m_isPurchasingResponseCode = -1;
        
        m_nextStartId = 10000;
        
        m_isPurchasingSucceed = false;
	    
		m_soundPlayer = new SoundPlayer(this);
		m_musicPlayer = new MusicPlayer(this);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		
		int w = display.getWidth();
		int h = display.getHeight();
		
		// Forces portrait order so w is the shorter side: a 1280x720 report becomes w=720, h=1280,
		// while 720x1280 passes through unchanged.
		if (w > h)
		{
			int t = w;
			w = h;
			h = t;
		}

		mGLView.SetSize(w, h);
		
		m_powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the lock is held.
        // It is held while the activity runs: onPause releases it and onResume takes it again.
        m_wakeLock = m_powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DragonFlightChina");
        m_wakeLock.acquire();

        m_inputDialog = null;
	    m_modalDialog = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Switching to WHEN_DIRTY before pausing the view stops continuous frame requests;
		// onResume switches back to CONTINUOUSLY.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mGLView.onPause();
		// Balances the acquire in onCreate or onResume, so the screen may turn off while the
		// activity is in the background.
		m_wakeLock.release();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mGLView.onResume();
        // onResume also runs right after onCreate, which has already acquired the lock; the isHeld
        // check stops a second acquire of a reference-counted lock, which one release in onPause
        // could not undo.
        if (!m_wakeLock.isHeld())
        	m_wakeLock.acquire();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Audio players are shut down before super.onDestroy, and the client is torn down last.
		m_soundPlayer.end();
		m_musicPlayer.end();

		super.onDestroy();

		MoyoClientP360.destroy(this);
	}	

	static {
		// Runs when the class is first initialized, before any native method of this class can be
		// called.
		System.loadLibrary("DragonFlightChina");
	}

	//////////////////////////////
	// getter	
    public static String GetCurrentLanguage ()
    {
        // getLanguage gives the lowercase language code of the default locale, for example "en" or
        // "zh", with no country part.
        Locale locale = Locale.getDefault();
        String languageName = locale.getLanguage();
        return languageName;
    }	


	/**
	 * Returns the hash of the first signing certificate, or 0 when the package lookup fails or the
	 * package reports no signatures.
	 */
	public static int GetAndroidPackageSignature()
	{
		int hashCode = 0;
		try
		{
			String packageName = m_this.getApplication().getPackageName();
			Signature[] sigs = m_this.getApplication().getPackageManager().
					getPackageInfo(packageName, PackageManager.GET_SIGNATURES).
					signatures;

			if (sigs.length != 0)
			{
				hashCode = sigs[0].hashCode();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return hashCode;
	}

	/**
	 * Returns the versionName of this package, or an empty string if the lookup throws
	 * NameNotFoundException.
	 */
	public static String GetCurrentVersion()
	{
		String result = "";
		try
		{
			String packageName = m_this.getApplication().getPackageName();
			result = m_this.getApplication().getPackageManager().
					getPackageInfo(packageName, 0).
					versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return result;
	}


	/**
	 * Thin wrappers that forward straight to the players created in onCreate; calling them before
	 * onCreate finds null players.
	 */
	public static int playSoundPool( String filename )
	{
		return m_soundPlayer.playSound(filename,false);
	}
	
	public static void loadMediaPlayer (String filename)
	{
		m_musicPlayer.preloadMusic(filename);
	}
	
	public static void playMediaPlayer (String filename)
	{
		m_musicPlayer.playMusic(filename, true);
	}
	
	public static void pauseMediaPlayer ()
	{
		m_musicPlayer.pauseMusic();
	}

	public static void stopMediaPlayer()
	{
		m_musicPlayer.stopMusic();
	}
	
	public static void setMediaPlayerVolume( float v)
	{
		m_musicPlayer.setVolume(v);
	}
	
	
    public native static void nativeDone();
	public native static void 	nativeOnPressBackButton			();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only Back is consumed and forwarded to native code; other keys return false without
		// calling super.onKeyDown, so this method does nothing with them.
		boolean ret = false;
		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_BACK :
			{
				// Returning true for Back stops the activity's default Back handling, so native
				// code alone decides whether to close anything.
				nativeOnPressBackButton();
				ret = true;
			}
			break;

			default:
		}
		return ret;
	}
	
	
	// dialog
	public static void showCloseDialog( String title, String message, String btnOk, String btnCancel)
	{
		// Does nothing unless the renderer reports itself alive, so no close prompt appears before
		// the renderer is running.
		if ( DemoRenderer.ms_isAlive == false )
			return;
		
		// Unlike the methods below, this builds and shows the dialog on the calling thread without
		// runOnUiThread, so the caller must already be on the UI thread.
		new AlertDialog.Builder(m_this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(btnOk, new OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirming hands control to native code through nativeDone; the cancel button
				// has no listener, so it only dismisses.
				nativeDone();
			}
		})
		.setNegativeButton(btnCancel, null)
		.show();	
	}
	
	public static void OpenMessageBox( final String title, final String message, final String btnOk)
	{
		m_this.runOnUiThread( new Runnable()
		{
			public void run()
			{
          	    AlertDialog.Builder alert = new AlertDialog.Builder(m_this);
				// Not cancelable, so Back and outside taps do nothing and the OK button is the
				// only way to close it.
				alert.setCancelable(false);
				
				alert.setTitle( title);
				alert.setMessage( message);
				alert.setPositiveButton(btnOk, new OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// OK is forwarded as a Back press, so native code reacts to it as it does
						// to the hardware Back key.
						nativeOnPressBackButton();
					}
				});	
				alert.show();
			}
		});
	}
	
	
	/**
	 * Returns 1 from the moment the dialog is created until it is closed: by either button, or
	 * cancelled with Back or an outside tap.
	 */
	public static int IsOpenInputDialog()
	{
		// m_inputDialog is assigned inside the posted runnable, so right after OpenInputDialog
		// returns this can still be 0 until the UI thread has run it.
		final boolean isOpened = ( m_inputDialog != null );
		return ( isOpened ? 1 : 0 );
	}
	
	public static String GetInputDialogText()
	{
		// Holds an empty string from each OpenInputDialog call until OK is pressed; Cancel, Back
		// and outside taps leave it empty.
		return m_inputDialogText;
	}
	
	public static void OpenInputDialog( final String title, final String message, final String btnOk, final String btnCancel )
	{
		// Cleared on the calling thread before the dialog is posted, so a poll never sees the
		// previous dialog's text once a new dialog has been requested.
		m_inputDialogText = "";
		
		m_this.runOnUiThread( new Runnable()
		{
			public void run()
			{
			  	LayoutInflater li = (LayoutInflater)m_this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  	View view = li.inflate( R.layout.input_dialog, (ViewGroup)m_this.findViewById( R.id.layout_root) );
			  	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_this);
			  	alertDialogBuilder.setView(view);
			  	
			  	final EditText userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
			  	
			    alertDialogBuilder
			    .setCancelable(true)
		      	.setPositiveButton( btnOk, new DialogInterface.OnClickListener()
		      	{
		          	public void onClick(DialogInterface dialog,int id) 
		          	{
		          		// The text is read before m_inputDialog is cleared, so a caller that sees
		          		// IsOpenInputDialog return 0 after OK already finds the text in place.
		          		m_inputDialogText = userInput.getText().toString();
		          		m_inputDialog = null;
		          	}
		      	})
		      	.setOnCancelListener( new OnCancelListener()
		      	{
		      		public void onCancel(DialogInterface dialog)
		      		{
		      			m_inputDialog = null;
		      		}
		      	})
		      	.setNegativeButton( btnCancel, new DialogInterface.OnClickListener()
		      	{
		          	public void onClick(DialogInterface dialog,int id) 
		          	{
		              	m_inputDialog = null;
		          	}
		      	});
			    
			    // create is used instead of show on the builder so the reference is stored and
			    // polled, and the title is set on the dialog itself.
			    m_inputDialog = alertDialogBuilder.create();
			    m_inputDialog.setTitle( title);
			    m_inputDialog.show();	
			}
		});
	}
	
	
	public static int IsOpenModalMessageBox()
	{
		final boolean isOpened = ( m_modalDialog != null );
		return ( isOpened ? 1 : 0 );
	}
	
	public static void OpenModalMessageBox( final String title, final String message, final String btnOk )
	{
		m_this.runOnUiThread( new Runnable()
		{
			public void run()
			{
		   	    AlertDialog.Builder alert = new AlertDialog.Builder(m_this);
				// Cancelable, so Back and outside taps close it too; the cancel listener and the
				// OK button both clear m_modalDialog, which ends the 1 reported by
				// IsOpenModalMessageBox.
				alert.setCancelable(true);
				alert.setTitle( title);
				alert.setMessage( message);
				alert.setPositiveButton(btnOk, new OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						m_modalDialog = null;
					}
				});	
				alert.setOnCancelListener( new OnCancelListener()
		      	{
					public void onCancel(DialogInterface dialog)
					{
						m_modalDialog = null;
					}
		      	});
				
				// Assigned on the UI thread, so IsOpenModalMessageBox can still return 0 for a
				// short time after OpenModalMessageBox returns.
				m_modalDialog = alert.create();
				m_modalDialog.show();
			}
		});
	}

	public static void OpenQuitMessageBox( final String title, final String message, final String btnOk )
	{
		m_this.runOnUiThread( new Runnable()
		{
			public void run()
			{
	      	    AlertDialog.Builder alert = new AlertDialog.Builder(m_this);
				// Not cancelable, so the only way out is OK, which ends the process through
				// ExitApp.
				alert.setCancelable(false);
				alert.setTitle( title);
				alert.setMessage( message);
				alert.setPositiveButton(btnOk, new OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						ExitApp();
					}
				});	
				alert.show();
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////
	
	int getResponseCodeFromIntent(Intent i) {
		// Reads RESPONSE_CODE from the intent's extras and accepts it as Integer or Long; a Long
		// is narrowed by the cast, so 7L becomes 7. A missing key or any other type leaves the
		// result at 0.
		int responseCode = 0; // consider a non-response to be a success.

		Object o = i.getExtras().get("RESPONSE_CODE");

		if (o == null) {
			// a non-existent response code is, for our purposes, correct.
			Log.i("Moderato", "Intent with no response code, assuming OK (known issue)");
		}
		else if (o instanceof Integer) {
			// sometimes, the response code can be an integer.
			responseCode = (Integer)o;
		}
		else if (o instanceof Long) {
			// sometimes, it can be a long.
			responseCode = (int)((Long)o).longValue();
		}
		else {
			// other types are only logged.
			Log.i("Moderato", "Unexpected type for intent response code.");
			// An unexpected type is logged by class name and 0 is still returned, so callers
			// cannot tell it apart from a success code.
			Log.i("Moderato", o.getClass().getName());
		}

		return responseCode;
	}

	public static int getResponseCodeFromBundle(Bundle bundle)
	{
		// Same rules as getResponseCodeFromIntent but reads a Bundle directly: null or a missing
		// key gives 0, Integer and Long are converted, and other types are logged and give 0.
		int responseCode = 0; // consider a non-response to be a success.

		Object o = bundle.get("RESPONSE_CODE");
		if (o == null)
		{
			// a non-existent response code is, for our purposes, correct.
			Log.i("Moderato", "Bundle with null response code, assuming OK (known issue)");
		}
		else if (o instanceof Integer)
		{
			// sometimes, the response code can be an integer.
			responseCode = (Integer)o;
		}
		else if (o instanceof Long)
		{
			// sometimes, it can be a long.
			responseCode = (int)((Long)o).longValue();
		}
		else
		{
			// other types are only logged.
			Log.i("Moderato", "Unexpected type for bundle response code.");
			Log.i("Moderato", o.getClass().getName());
		}

		return responseCode;
	}
	
	/**
	 * Overrides the default with an empty body, so results from activities started with
	 * startActivityForResult are ignored here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	//////////////////////////////////////////////////////////////////////////////
	public static void ExitApp()
	{
		// Kills the process at once; onPause and onDestroy do not run, so the players are not
		// ended, the wake lock is not released and the client is not destroyed by this path.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Social Process : Facebook, Twitter
	
	public static void OpenTwitter( int twitterID, String tweetID)
	{
		// Only tweetID is used and is appended to the web address; twitterID plays no part in the
		// request.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/" + tweetID));
		m_this.startActivity(intent);
	}

	public static void OpenFacebook( String key)
	{
		try
		{
			// getPackageInfo throws when the Facebook app is not installed; the catch then opens
			// the web profile instead of the app link.
			m_this.getApplication().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( "fb://profile/"+key));
			m_this.startActivity( intent);
		}
		catch( Exception e)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( "http://www.facebook.com/" + key));
			m_this.startActivity( intent);
		}	
	}

	public static void OpenURL( String url)
	{
		// Opens the address with whatever app handles ACTION_VIEW for it; if none can,
		// startActivity throws ActivityNotFoundException to the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		m_this.startActivity(intent);
	}	

	
	public static void OpenURLByPage( String title, String btnTitle, String url)
	{
		// URL and button label go to URLActivity through static fields, not intent extras, so they
		// must be written before startActivity; the title parameter is not passed on.
		URLActivity.m_url = url;
		URLActivity.m_backButtonName = btnTitle;
		
        Intent intent = new Intent(m_this, URLActivity.class);
        m_this.startActivity(intent);
	}	
	
    public native static void nativeOnFailedToReceiveHttpRequest( int handle);
    public native static void nativeOnReceivedHttpRequest( int handle, String data, int errCode);
	
	public static void RequestGET( final String address, final int handle)
	{
		// The local class copies the handle and address into fields through setData before the
		// runnable is posted to the UI thread.
		class Runnable_RequestGET implements Runnable
		{
		    private String m_address;
		    private int m_handle;
		    
			void setData( String _address, int _handle)
			{
				m_address = _address;
				m_handle = _handle;
			}
			
			@Override
			public void run()
			{
				// A new HttpRequester is built for each request and executed on the UI thread,
				// with the handle passed along unchanged with the address.
				HttpRequester httpRequester = new HttpRequester();
				httpRequester.SetGET( m_handle, m_address);
				httpRequester.execute();
			}
	    }

		Runnable_RequestGET runnable = new Runnable_RequestGET();
		runnable.setData(address, handle);
		
		m_this.runOnUiThread(runnable);
	}
	

	public static void RequestPOST( final int handle, final String address, final String data)
	{
		// Same pattern as RequestGET but for POST: setData copies the handle, address and body,
		// and run executes a new HttpRequester on the UI thread.
		class Runnable_RequestPOST implements Runnable
		{
		    private String m_address;
		    private String m_data;
		    private int m_handle;
		    
			void setData( int _handle, String _address, String _data)
			{
				m_address = _address;
				m_data = _data;
				m_handle = _handle;
			}
			
			@Override
			public void run()
			{
				HttpRequester httpRequester = new HttpRequester();
				httpRequester.SetPOST( m_handle, m_address, m_data);
				httpRequester.execute();
			}
	    }

		Runnable_RequestPOST runnable = new Runnable_RequestPOST();
		runnable.setData( handle, address, data);
		
		m_this.runOnUiThread(runnable);
		
	}

	public static void RequestDownload(final int handle, final String address, final String path)
	{
		// Same pattern for downloads; the path argument is stored as m_filename and given to
		// HttpRequester.SetDownload together with the handle and address.
		class Runnable_RequestDownload implements Runnable
		{
		    private String m_address;
		    private String m_filename;
		    private int m_handle;
		    
			void setData( int _handle, String _address, String _filename)
			{
				m_address = _address;
				m_filename = _filename;
				m_handle = _handle;
			}
			
			@Override
			public void run()
			{
				HttpRequester httpRequester = new HttpRequester();
				httpRequester.SetDownload( m_handle, m_address, m_filename);
				httpRequester.execute();
			}
	    }

		Runnable_RequestDownload runnable = new Runnable_RequestDownload();
		runnable.setData( handle, address, path);
		
		m_this.runOnUiThread(runnable);
		
	}

	public static String GetExternalStorageDirectory()
	{
		// Returns the app's external cache directory, not the storage root; when that directory is
		// unavailable, getExternalCacheDir returns null and the concatenation yields the text
		// "null".
		return "" + m_this.getExternalCacheDir();
	}
	
	public static void StartRendering()
	{
		// Rendering is continuous only while in this mode; StopRendering switches to WHEN_DIRTY,
		// where frames are drawn only on request.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	public static void StopRendering()
	{
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public static int IsExistSDCard()
	{
		// Only MEDIA_MOUNTED counts, so storage mounted read-only or any other state gives 0.
		boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return isSDCard ? 1 : 0;
	}
	
	//ROOTING 파일 체크
	private static File[] createFiles(String[] sfiles) 
	{
		// Builds one File per path, in the same order as the input array.
		File[] rootingFiles = new File[sfiles.length];
		
		for(int i = 0; i < sfiles.length; i++){
			 rootingFiles[i] = new File(sfiles[i]);
		}
		return rootingFiles;
	}
	
	/**
	 * Returns true at the first entry that is non-null, exists and is a regular file; directories
	 * do not count, and an empty argument list gives false.
	 */
	private static boolean checkRootingFiles(File... file)
	{
		boolean result = false;
		for(File f : file){
			if(f != null && f.exists() && f.isFile()){
				//Should log file name (or full file path)
				result = true;
				break;
			}
			else result = false;
		}
		return result;
	}
	
	public static int IsExistApp(String name)
	{
		PackageManager pm = m_this.getApplication().getPackageManager();
		// Flag 0 asks for the installed applications with no extra metadata; each entry is logged
		// before it is tested.
		List<ApplicationInfo> appList = pm.getInstalledApplications( 0);
	
		int nSize = appList.size();
		for ( int i = 0; i < nSize; ++i )
		{
			Log.i("Moderato", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> packageName");
			if ( appList.get(i).processName != null )
			{
				Log.i("Moderato", appList.get(i).processName);
			}
			if ( appList.get(i).packageName != null )
			{
				Log.i("Moderato", appList.get(i).packageName);
			}
			
			// Substring match on the package name, then on the process name: name "abc" matches
			// "com.abc.game". The first match returns 1, and 0 is returned only after every entry
			// fails.
			if ( appList.get(i).packageName.indexOf( name) != -1 )
				return 1;
			
			if ( appList.get(i).processName.indexOf( name) != -1 )
				return 1;
		}
		
		return 0;
	}
	
	
    public native static void nativeOnCreateTextImage( int width, int height, byte[] datas);
	public static int CreateTextImage( String text, String fontName, int fontSize )
	{
    	Paint paint = new Paint();
    	paint.setColor(Color.WHITE);
    	
    	paint.setTextSize(fontSize);
    	paint.setAntiAlias(true);
    	paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
    	paint.setTextAlign( Align.LEFT);
    	
    	FontMetricsInt fmi = paint.getFontMetricsInt();
    	
    	// Width is the measured advance rounded up, for example 99.2 pixels gives 100.
    	int realWidth = (int)FloatMath.ceil( paint.measureText(text, 0, text.length()) );
    	// top is negative and bottom positive, so the height spans the full line: top -30 and
    	// bottom 8 give 38 pixels.
    	int realHeight = (int)Math.ceil( fmi.bottom - fmi.top);
    	
    	// Empty text measures 0 wide, so no bitmap is made and 0 tells native code that nothing
    	// was delivered.
    	if ( realWidth <= 0 || realHeight <= 0 )
    		return 0;

        if ( realWidth > 0 && realHeight > 0 )
    	{    	
        	Bitmap b = Bitmap.createBitmap( realWidth, realHeight, Config.ARGB_8888);
        	Canvas c = new Canvas(b);
        	// Drawing at y = -fmi.top puts the baseline 30 pixels down when top is -30, so the
        	// tallest glyphs start at the top edge.
        	c.drawText( text, 0, -fmi.top, paint);
        	
        	// ARGB_8888 uses four bytes per pixel, so a 100x38 bitmap needs 15200 bytes, the size
        	// copyPixelsToBuffer fills.
        	byte[] datas = new byte[b.getWidth() * b.getHeight() * 4];
            ByteBuffer buf = ByteBuffer.wrap( datas);

            buf.order(ByteOrder.nativeOrder());
            b.copyPixelsToBuffer( buf);
            
            // The pixels go to native code before the method returns 1, so the caller already
            // holds the image when it sees the result.
            nativeOnCreateTextImage( b.getWidth(), b.getHeight(), datas);
            return 1;
    	}
	
        return 0;
	}
	
	//////////////////////////////////////////////////////////////
	
	static void MF_RequestUserInfo()
	{
	}
	
	public static int MF_IsLoggedIn()
	{
	    return m_isLoggedIn;
	}
	
	public static void MF_Login()
	{
        // The flag is reset first, so a poll after this call reports 0 until MF_OnLogin runs; if
        // login itself fails, only the failure is logged and the flag stays 0.
        m_isLoggedIn = 0;
	    
        MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>()
        {
            @Override
            public void onSuccess(final MoyoData moyoResult)
            {
                // After login succeeds, the game friend list is fetched; each friend is reported
                // with isFriend true, and MF_OnLogin runs whether or not the fetch succeeds.
                MoyoListener<MoyoGetFriendResult> friendListener = new MoyoListener<MoyoGetFriendResult>()
                {
                    @Override
                    public void onSuccess(final MoyoGetFriendResult result)
                    {
                        for ( final MoyoUserData friend : result.friends )
                        {
                            // The nickname is passed both as the nickname and in the weiboID
                            // position, and isReady is always false here.
                            nativeOnAddKakaoFriend( Long.toString( friend.id), friend.nickname, friend.nickname, friend.thumbnailUrl, false, true);
                        }
                        MF_OnLogin();
                    }

                    @Override
                    public void onFailure(Failure reason)
                    {
                        MF_OnLogin();
                    }
                };
                
                MoyoClientP360 client = MoyoClientP360.getInstance();
                client.getGameFriend( m_this, friendListener);
            }

            @Override
            public void onFailure(Failure reason)
            {
                Log.i("Moderato", "Failed to login " + reason.toString());
                Log.i("Moderato", "?" + reason.message);
                Log.i("Moderato", "?" + reason.type);
            }
        };

        MoyoClientP360 client = MoyoClientP360.getInstance();
        client.login( m_this, listener);
	}
	
	public static void MF_OnLogin()
	{
        MoyoClientP360 client = MoyoClientP360.getInstance();
        // The player's own data is sent to native code before the flag is set, so a poller that
        // sees 1 finds the info already delivered.
        nativeOnReceiveMyInfo( Long.toString( client.getMyData().id), client.getMyData().nickname, client.getMyData().thumbnailUrl, false);
        m_isLoggedIn = 1;
	}
	
	public static void MF_RequestInvitableFriends()
	{
	    // Begins a chain of invitable friends, then the Weibo binding check, then
	    // MF_OnCompleteToRequestInvitableFriends; every step moves on after success or failure, so
	    // the flag reaches 1 once the callbacks have run.
	    m_isCompleteToRequestInvitableFriends = 0;
	    
	    m_this.runOnUiThread( new Runnable()
        {
            public void run()
            {
                MoyoClientP360 client = MoyoClientP360.getInstance();

                MoyoListener<MoyoGetFriendResult> listener = new MoyoListener<MoyoGetFriendResult>()
                {
                    @Override
                    public void onSuccess(final MoyoGetFriendResult moyoResult)
                    {
                        for ( MoyoUserData friend : moyoResult.friends )
                        {
                            String weiboNickname = friend.nickname;
                            // Invitable friends are reported with isFriend false, which separates
                            // them from the game friends added during login.
                            nativeOnAddKakaoFriend( Long.toString( friend.id), friend.nickname, weiboNickname, friend.thumbnailUrl, false, false);
                        }

                        MF_RequestInvitableFriends_CheckWeiboBinding();
                    }

                    @Override
                    public void onFailure(Failure reason)
                    {
                        Log.i("Moderato", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> get friend failed : " + reason);
                        MF_RequestInvitableFriends_CheckWeiboBinding();
                    }
                };
                client.getInvitableFriend( m_this, listener);
            }
        });
	}
	
	public static void MF_RequestInvitableFriends_CheckWeiboBinding()
	{
        MoyoClientP360 client = MoyoClientP360.getInstance();
        MoyoListener<MoyoBoolean> listener = new MoyoListener<MoyoBoolean>()
        {
            @Override
            public void onSuccess(final MoyoBoolean moyoResult)
            {
                // Both branches finish the chain the same way; only the recorded link state
                // differs, and a failed check counts as not linked.
                if ( moyoResult.value() == true )
                {
                    m_isLinkedWithWeibo = 1;
                    MF_OnCompleteToRequestInvitableFriends();
                }
                else
                {
                    m_isLinkedWithWeibo = 0;
                    MF_OnCompleteToRequestInvitableFriends();
                }
            }

            @Override
            public void onFailure(Failure reason)
            {
                m_isLinkedWithWeibo = 0;
                MF_OnCompleteToRequestInvitableFriends();
            }
        };
        client.checkSinaWeiboBinded( m_this, listener);
	}
	
	public static void MF_OnCompleteToRequestInvitableFriends()
	{
	    MoyoClientP360 client = MoyoClientP360.getInstance();
        // Sends the player's own info again before the completion flag is set, the same order as
        // MF_OnLogin.
        nativeOnReceiveMyInfo( Long.toString( client.getMyData().id), client.getMyData().nickname, client.getMyData().thumbnailUrl, false);
        m_isCompleteToRequestInvitableFriends = 1;
	}
	
	public static int MF_IsCompleteToRequestInvitableFriends()
	{
	    return m_isCompleteToRequestInvitableFriends;
	}	
	
	public static void MF_SendMessage( final int friendID, final String message)
	{
	    m_isCompletedToSendMessage = 0;
	    m_isSucceedToSendMessage = 0;
	    
	    // The friend is looked up in the game friend list by id; friendID is an int, so it is
	    // widened and compared with friend.id.
	    MoyoListener<MoyoGetFriendResult> listener = new MoyoListener<MoyoGetFriendResult>()
        {
            @Override
            public void onSuccess(final MoyoGetFriendResult moyoResult)
            {
                for ( MoyoUserData friend : moyoResult.friends )
                {
                    if ( friend.id == friendID )
                    {
                        MoyoListener<MoyoData> sendListener = new MoyoListener<MoyoData>()
                        {
                            @Override
                            public void onSuccess(final MoyoData moyoResult)
                            {
                                m_isCompletedToSendMessage = 1;
                                m_isSucceedToSendMessage = 1;
                            }

                            @Override
                            public void onFailure(Failure reason)
                            {
                                m_isCompletedToSendMessage = 1;
                                m_isSucceedToSendMessage = 0;
                            }
                        };

                        MoyoClientP360 client = MoyoClientP360.getInstance();
                        client.pushMessage( m_this, message, friend.id, MessageType.MSG_TYPE_CHAT, sendListener );
                        // Stops at the first matching friend; the completion flags are then set by
                        // the push listener.
                        return;
                    }
                }

                // No friend in the list had the requested id, so the request completes as a
                // failure without sending anything.
                m_isCompletedToSendMessage = 1;
                m_isSucceedToSendMessage = 0;
            }

            @Override
            public void onFailure(Failure reason)
            {
                m_isCompletedToSendMessage = 1;
                m_isSucceedToSendMessage = 0;
            }
        };
        MoyoClientP360 client = MoyoClientP360.getInstance();
        client.getGameFriend( m_this, listener);
	}
	
    public static void MF_SendGift( final int friendID, final String message)
    {
        m_isCompletedToSendMessage = 0;
        m_isSucceedToSendMessage = 0;
        
        // Same lookup and flag handling as MF_SendMessage, but the message is pushed with the gift
        // type; both share the send-message flags.
        MoyoListener<MoyoGetFriendResult> listener = new MoyoListener<MoyoGetFriendResult>()
        {
            @Override
            public void onSuccess(final MoyoGetFriendResult moyoResult)
            {
                for ( MoyoUserData friend : moyoResult.friends )
                {
                    if ( friend.id == friendID )
                    {
                        MoyoListener<MoyoData> sendListener = new MoyoListener<MoyoData>()
                        {
                            @Override
                            public void onSuccess(final MoyoData moyoResult)
                            {
                                m_isCompletedToSendMessage = 1;
                                m_isSucceedToSendMessage = 1;
                            }

                            @Override
                            public void onFailure(Failure reason)
                            {
                                m_isCompletedToSendMessage = 1;
                                m_isSucceedToSendMessage = 0;
                            }
                        };

                        MoyoClientP360 client = MoyoClientP360.getInstance();
                        client.pushMessage( m_this, message, friend.id, MessageType.MSG_TYPE_GIFT, sendListener );
                        return;
                    }
                }

                m_isCompletedToSendMessage = 1;
                m_isSucceedToSendMessage = 0;
            }

            @Override
            public void onFailure(Failure reason)
            {
                m_isCompletedToSendMessage = 1;
                m_isSucceedToSendMessage = 0;
            }
        };
        MoyoClientP360 client = MoyoClientP360.getInstance();
        client.getGameFriend( m_this, listener);
    }
	
	public static void MF_InviteFriend( final String friendID, final String messageForWeibo, final String messageForSMS)
	{
	    m_isCompletedToSendMessage = 0;
        m_isSucceedToSendMessage = 0;
        
        m_this.runOnUiThread( new Runnable()
        {
            public void run()
            {
                MoyoListener<MoyoGetFriendResult> listener = new MoyoListener<MoyoGetFriendResult>()
                {
                    @Override
                    public void onSuccess(final MoyoGetFriendResult moyoResult)
                    {
                        for ( MoyoUserData friend : moyoResult.friends )
                        {
                            String weiboNickname = "";
                            boolean isSame = false;

                            {
                                String comparingFriendID = Long.toString( friend.id);
                                // Ids are compared as decimal text: "12345" matches id 12345,
                                // while "012345" does not match.
                                if ( comparingFriendID.equals( friendID) )
                                    isSame = true;
                            }

                            if ( isSame == false )
                                continue;

                            MoyoListener<MoyoData> sendListener = new MoyoListener<MoyoData>()
                            {
                                @Override
                                public void onSuccess(final MoyoData moyoResult)
                                {
                                    m_isCompletedToSendMessage = 1;
                                    m_isSucceedToSendMessage = 1;
                                }

                                @Override
                                public void onFailure(Failure reason)
                                {
                                    m_isCompletedToSendMessage = 1;
                                    m_isSucceedToSendMessage = 0;
                                }
                            };

                            MoyoClientP360 client = MoyoClientP360.getInstance();

                            // An empty weiboNickname sends an SMS invite through inviteFriend with
                            // messageForSMS; a non-empty one posts to Weibo with the nickname
                            // tagged in front of messageForWeibo.
                            if ( weiboNickname.length() > 0 )
                            {
                                String message = "@" + weiboNickname + " " + messageForWeibo;
                                Log.d( "Moderato", "?? messageForWeibo " + messageForWeibo);
                                client.postSinaWeibo( m_this, message, sendListener);
                            }
                            else
                            {
                                Log.d( "Moderato", "?? messageForSMS " + messageForSMS);
                                client.inviteFriend( m_this, friend, messageForSMS, sendListener);
                            }
                            return;
                        }

                        // The loop ended without a matching invitable friend, so the request
                        // completes as a failure.
                        Log.d( "Moderato", "?? Failed to find ");
                        m_isCompletedToSendMessage = 1;
                        m_isSucceedToSendMessage = 0;
                    }

                    @Override
                    public void onFailure(Failure reason)
                    {
                        Log.d( "Moderato", "?? Failed to get invitable friends");
                        m_isCompletedToSendMessage = 1;
                        m_isSucceedToSendMessage = 0;
                    }
                };
                MoyoClientP360 client = MoyoClientP360.getInstance();
                client.getInvitableFriend( m_this, listener);
            }
        });
		
	}
	
	public static int MF_IsChinaMobileUser()
	{
	    MoyoClientP360 client = MoyoClientP360.getInstance();
        // Maps the client's SMS payment availability to 1 or 0 for native code.
        return client.isSmsPaymentAvailable(m_this) == false ? 0 : 1;
	}
	
	public static void MF_PurchaseBySMS( final String paycode)
	{
	    m_isCompletedToPurchase = 0;
        m_isSucceedToPurchase = 0;
        
        m_purchaseOrderID = "";
        m_purchaseLogID = "";
        
        m_this.runOnUiThread( new Runnable()
        {
            public void run()
            {
                MoyoClientP360 client = MoyoClientP360.getInstance();
                // When SMS payment is unavailable, the purchase completes at once as a failure and
                // no payment is started.
                if ( client.isSmsPaymentAvailable( m_this) == false )
                {
                    m_isCompletedToPurchase = 1;
                    m_isSucceedToPurchase = 0;
                }
                else
                {
                    MoyoListener<PaymentData> listener = new MoyoListener<PaymentData>()
                    {
                        @Override
                        public void onSuccess(final PaymentData moyoResult)
                        {
                            m_isCompletedToPurchase = 1;
                            m_isSucceedToPurchase = 1;
                            
                            // SMS payments take the order id straight from PaymentData, and the
                            // log id stays empty.
                            m_purchaseOrderID = moyoResult.orderID;
                            m_purchaseLogID = "";
                        }

                        @Override
                        public void onFailure(Failure reason)
                        {
                            Log.d( "Moderato", "Sms pay failed:" + reason.message);
                            m_isCompletedToPurchase = 1;
                            m_isSucceedToPurchase = 0;
                        }
                    };
                    client.smsPaymentStart( m_this, paycode, listener);
                }
            }
        });
	}
	
	
	public static void MF_Purchase( final int price, final String productID, final String paymentID, final String extra)
	{
		m_isCompletedToPurchase = 0;
		m_isSucceedToPurchase = 0;

		m_purchaseOrderID = "";
		m_purchaseLogID = "";
	    
        MoyoClientP360 client = MoyoClientP360.getInstance();
        MoyoListener<PaymentData> listener = new MoyoListener<PaymentData>()
        {
            @Override
            public void onSuccess(final PaymentData moyoResult)
            {
				Log.d("Moderato", "success");
                // The completion flags are set before the ids are parsed, so in this listener the
                // flags change before the ids do.
                m_isCompletedToPurchase = 1;
                m_isSucceedToPurchase = 1;
                
				try
				{
					// order_id is read before log_id: if only log_id is missing, the order id is
					// kept and the log id stays empty; if order_id is missing or the content is
					// not JSON, both stay empty.
					JSONObject token = new JSONObject(moyoResult.content);
					m_purchaseOrderID = token.getString("order_id");
					m_purchaseLogID = token.getString("log_id");
				}
				catch (JSONException e)
				{
				}
            }

            @Override
            public void onFailure(Failure reason)
            {
				Log.d("Moderato", "failed");
                m_isCompletedToPurchase = 1;
                m_isSucceedToPurchase = 0;
            }
        };
        // Both outcomes are reported only through the purchase flags and ids, which
        // MF_IsCompleteToPurchase and the getters below expose to native code.
        client.paymentStart( m_this, price, paymentID, productID, listener);
	}	

	public static int MF_IsCompleteToPurchase()
	{
	    return m_isCompletedToPurchase;
	}
	
	public static int MF_IsSucceedToPurchase()
	{
	    return m_isSucceedToPurchase;
	}
	
	public static String MF_GetPurchaseOrderID()
	{
	    return m_purchaseOrderID;
	}
	
	public static String MF_GetPurchaseLogID()
	{
	    return m_purchaseLogID;
	}
	
	public static void MF_LinkWeibo()
	{
        // All three Weibo flags are reset before binding starts, so MF_IsLinkedWeibo reads 0 while
        // the bind is pending.
        m_isLinkedWithWeibo = 0;
        m_isCompleteToLinkWeibo = 0;
        m_isSucceedToLinkWeibo = 0;
        
        MoyoClientP360 client = MoyoClientP360.getInstance();
        MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>()
        {
            @Override
            public void onSuccess(final MoyoData moyoResult)
            {
                m_isLinkedWithWeibo = 1;
                m_isCompleteToLinkWeibo = 1;
                m_isSucceedToLinkWeibo = 1;
                Log.d( "Moderato", "????? weibo succeed 2");
            }

            @Override
            public void onFailure(Failure reason)
            {
                m_isLinkedWithWeibo = 0;
                m_isCompleteToLinkWeibo = 1;
                m_isSucceedToLinkWeibo = 0;
                Log.d( "Moderato", "weibo failed 2");
            }
        };
        
        client.bindSinaWeibo( m_this, listener);
	}
	
	public static int MF_IsLinkedWeibo()
	{
	    return m_isLinkedWithWeibo;
	}
	
	public static int MF_IsCompleteToLinkWeibo()
	{
	    return m_isCompleteToLinkWeibo;
	}
	
	public static int MF_IsSucceedToLinkWeibo()
	{
	    return m_isSucceedToLinkWeibo;
	}
	
	public static void MF_Logout()
	{
        // Logout is posted to the UI thread and only logs its outcome; no flag reports when it has
        // finished.
        m_this.runOnUiThread( new Runnable()
        {
            public void run()
            {
                MoyoListener<MoyoData> listener = new MoyoListener<MoyoData>()
                {
                    @Override
                    public void onSuccess(final MoyoData moyoResult)
                    {
                        Log.d( "Moderato", "succeed to login");
                    }

                    @Override
                    public void onFailure(Failure reason)
                    {
                        Log.d( "Moderato", "failed to logout");
                    }
                };

                MoyoClientP360 client = MoyoClientP360.getInstance();
                client.logout( m_this, listener);
            }
        });
    }
	
	public native static void nativeOnChangeCouponID( String couponID);
	 
    public native static void nativeOnChangedKakaoTokens( String userID, String kakaoID);
    
    /**
     * Called from MF_OnLogin and MF_OnCompleteToRequestInvitableFriends, always with isInitial
     * false.
     */
    public native static void nativeOnReceiveMyInfo( String kakaoID, String nickname, String profileImagePath, boolean isInitial);
    public native static void nativeOnAddKakaoFriend( String kakaoID, String nickname, String weiboID, String profileImagePath, boolean isReady, boolean isFriend);

    public native static void nativeOnCheckedBanner( int bannerID, int organizationID);

    public static native void nativeOnReceivePushToken( String token);
    public static native void nativeOnSucceedToSendMessage();

    static int LINE_IsAccountAuthorized()
    {
        // Always returns 1 and does not consult any account state.
        return 1;
    }

    public native static void nativeOnReceiveIAPNotifyID( String orderID);
}
