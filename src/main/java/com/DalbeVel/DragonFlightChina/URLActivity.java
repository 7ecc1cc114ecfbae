package com.DalbeVel.DragonFlightChina;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the page at m_url, with a back button labelled m_backButtonName that closes it. Both are
 * set by MainActivity.OpenURLByPage before it starts this screen.
 */
public class URLActivity extends Activity
{
	public static String m_url;
	public static String m_backButtonName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button backButton = new Button(this);
		backButton.setText(m_backButtonName);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		layout.addView(backButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(this);
		// Links and redirects stay in this page.
		webView.setWebViewClient(new WebViewClient());
		layout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		webView.loadUrl(m_url);

		setContentView(layout);
	}
}
