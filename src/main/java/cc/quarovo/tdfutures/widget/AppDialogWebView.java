/*
 * Shows a web page inside a dialog with a title and a back button that dismisses it, plus a
 * progress bar that is hidden when a page finishes loading. Callers must set the URL with SetUrl
 * before calling show, because show loads mUrl only if it is non-null. Links the page follows load
 * inside the same WebView through the client. The Back key steps back through the page history
 * before falling through to the dialog's default behaviour.
 */
package cc.quarovo.tdfutures.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.quarovo.tdfutures.R;

public class AppDialogWebView extends Dialog implements View.OnClickListener {

	private View topLevelView;
	/**
	 * Stays null until SetUrl is called; while null, show opens the dialog without loading
	 * anything.
	 */
	String mUrl = null;
	private ProgressBar mProgressBar;
	private WebView mWebView;

	public AppDialogWebView(Context iContext) {
		this(iContext, R.style.TradeDialog_Style);
	}
	
	public AppDialogWebView(Context iContext, int style) {
		super(iContext, style);
		setContentView(R.layout.app_dialog_webview);

		// Must run after setContentView, because it looks up the back button in the inflated
		// layout.
		SetClickableObject();

		((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		topLevelView = this.findViewById(R.id.app_dialog_radio_top_layout);
		
		mProgressBar = (ProgressBar)this.findViewById(R.id.app_dialog_webviewProgressBar);
		mWebView = (WebView)findViewById(R.id.app_dialog_webview);

		// Enable javascript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("Android");

		// Without this client, onPageFinished never gets called.
		mWebView.setWebViewClient(new HelloWebViewClient());
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url)
		{     
			super.onPageFinished(view, url); 
			// Nothing in this class makes the bar visible again, so later page loads show no
			// progress.
			mProgressBar.setVisibility(View.GONE);
		} 
	}

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The canGoBack check lets Back dismiss the dialog once there is no earlier page to return
        // to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
        	mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // dialog behaviour
        return super.onKeyDown(keyCode, event);
    }	
	
	
	protected void SetClickableObject() {
		findViewById(R.id.dialog_BackBut).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_BackBut).setOnClickListener(this);
	}

	public void SetTitleText(int iStringId) {
		((TextView)this.findViewById(R.id.dialog_webViewTitle))
			.setText(iStringId);
	}
	
	public void SetUrl(String theUrl) {
		this.mUrl = theUrl;
	}

	@Override
	public void show () {
		super.show();
		if(mUrl!=null)
			mWebView.loadUrl(mUrl);
	}
	
	@Override
	public void onClick(View iViewObj) {
		switch (iViewObj.getId()) 
		{
			case R.id.dialog_BackBut:
				dismiss();
				break;
		}
	}
	

}
