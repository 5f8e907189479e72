/*
 * Shows the page named by the url extra and routes every navigation through
 * shouldOverrideUrlLoading, which loads the page itself and watches the path for markers.
 * isCanGoBack is false while a page loads, and GoBack refuses to close until it is true again.
 * Closing happens through the back key, the btnback button or a CallbackApi.do link. On close it
 * reports 1 to Unity method GetUpmoPayResult if a marker was seen, and 0 otherwise.
 */
package com.galraria.nhhmj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewActivity extends Activity {
	Boolean isCanGoBack = true;
	/**
	 * Empty until a marker path is seen; any non-empty value reports 1.
	 */
	String success = "";
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Intent intent = this.getIntent();
        String url = intent.getExtras().getString("url");
        success = "";
        isCanGoBack = true;
        
        mWebView = (WebView) findViewById(R.id.webView1);
        
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mWebView.loadUrl(url);

		// 激活WebView为活跃状态，能正常执行网页的响应
		mWebView.requestFocus();

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the part before ? is checked. Example: .../pay/success.htm?x=1 sets the
				// marker and loads the full URL, while a CallbackApi.do path closes instead of
				// loading.
				int k = url.indexOf("?");
				if(k<0)
					k = url.length();
				// URLs containing tel: and URLs starting with ? are not loaded at all.
				if(url.indexOf("tel:")<0&&k>0)
				{
					String msg = url.substring(0,k);
					if(msg.contains("CallbackApi.do"))
					{
						success = "CallbackApi.do";
						GoBack();
					}
					else if(msg.contains("success"))
					{
						success = "success";
						view.loadUrl(url);
					}
					else
					{
				        view.loadUrl(url);
					}
				}
				MainActivity.PrintDebugMsgLog("shouldOverrideUrlLoading:"+url);

				// Returning true keeps the WebView from loading on its own; the loadUrl calls
				// above do the loading.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 该方法是在页面加载完成后调用
				MainActivity.PrintDebugMsgLog("onPageFinished:"+url);
				isCanGoBack = true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				MainActivity.PrintDebugMsgLog("onPageStarted:"+url);
				isCanGoBack = false;
			}
		});
		Button exit=(Button)findViewById(R.id.btnback);  
		 exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GoBack();
				}
			});
	}
	
	String GetEncodedUrl(String url)
	{
		String ret = "";
		try {
			ret = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			MainActivity.PrintDebugMsgLog("GetEncodedUrl~~:"+e.toString());
		}
		// Returns an empty string if UTF-8 encoding is unsupported.
		return ret;
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果是返回键
			GoBack();
			// Back is consumed even when GoBack refuses to close.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	void GoBack()
	{
		if(isCanGoBack==false)
		{
			MainActivity.PrintDebugMsgLog("易宝支付正在支付中请稍后推出！");
		}
		else
		{
			int k = 0;
			if(success.equals(""))
				k = 0;
			else
				k = 1;
			
			new SendMessage("GetUpmoPayResult",k+"").execute();
			finish();
			// finish does not end this method, so the reset still runs.
			success = "";
		}
	}
	class Handler {
		@JavascriptInterface
		public void show(String data) {
			MainActivity.PrintDebugMsgLog("Handler:"+data);
		}
	}
	
	@Override
	protected void onDestroy() {
		success = "";
		super.onDestroy();
	}
}
