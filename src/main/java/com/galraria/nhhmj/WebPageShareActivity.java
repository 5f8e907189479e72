/*
 * Shows a web page from the launching intent's extras, with a title, a back button and an added
 * share button. Besides url, title and btn, it reads a share title, content, link and byte array,
 * which the share button's listener uses after onCreate returns. Tapping share passes them, with
 * the number 1, to MainActivity.Instant().ShareToWxWithWebPage, but only when Instant() is not
 * null. Page script calling control.htmlCallBack stores the whole message. Any message containing
 * CloseWebWindow closes the page, and GoBack finishes the activity and sends the stored message as
 * WebPageCallBack.
 */
package com.galraria.nhhmj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebPageShareActivity extends Activity {

	 private WebView mWebView; 
	 /**
	  * Empty until htmlCallBack runs; GoBack sends whatever value it holds at that moment.
	  */
	 private String _message = "";
	 @SuppressLint("JavascriptInterface") @Override 
	 protected void onCreate(Bundle savedInstanceState) 
	 { 
	  super.onCreate(savedInstanceState);  
	  
	  setContentView(R.layout.webpageshare); 
	   
	  final Intent intent = getIntent();
	  
	  // getExtras has no null check, so the intent must carry extras.
	  String url = intent.getExtras().getString("url");
	  String title = intent.getExtras().getString("title");
	  String btn = intent.getExtras().getString("btn");
	  final String shareTitle = intent.getExtras().getString("shareTitle");
	  final String shareContent = intent.getExtras().getString("shareContent");
	  final String shareUrl = intent.getExtras().getString("shareUrl");
	  // getByteArray returns null when shareByte is absent, and that null reaches the share call
	  // unchanged.
	  final byte[] shareByte = intent.getExtras().getByteArray("shareByte");
	  
	  mWebView = (WebView) findViewById(R.id.webView2);
	  mWebView.getSettings().setSupportZoom(false);	//设置ZOOM
	  mWebView.getSettings().setBuiltInZoomControls(false);
	  WebSettings webSettings = mWebView.getSettings();  
	  webSettings.setJavaScriptEnabled(true);  // 设置支持javascript脚本  
	  //Create a javascript interface named control 
	  mWebView.addJavascriptInterface(new JsInteraction(), "control"); 
	  mWebView.setWebChromeClient(new WebChromeClient() { 
	  });  
	  
	  
	  // 载入网页  
	  mWebView.loadUrl(url); 
	  mWebView.requestFocus();
	  ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
	  // The client set just below shows this bar on each page start and hides it on each page
	  // finish.
	  final LoadingBar loadingBar = new LoadingBar(bar);
	  mWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Start
				loadingBar.Start();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Stop
				loadingBar.Stop();
			}
		});
	  
	  //Set Title
	  TextView tvTitle = (TextView)findViewById(R.id.textView1);
	  tvTitle.setText(title);
	  
	  //Set Button Name and onclick
	  Button exit = (Button)findViewById(R.id.btnback2);
	  exit.setText(btn);
	  exit.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {GoBack();}   
		 });  
	  
	  Button share = (Button)findViewById(R.id.btnshare);
	  // The share label is fixed in code, not taken from the extras.
	  share.setText("分享");
	  share.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
			  // Without a MainActivity instance, the tap does nothing.
			  if(MainActivity.Instant()!=null)
				  MainActivity.Instant().ShareToWxWithWebPage(shareUrl,shareTitle,shareContent,1,shareByte);
		  }
	  });  
		
	 }  
	 
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 { 
		 // The Back key goes through GoBack so the stored message is sent; the event still reaches
		 // the default handling.
		 if(keyCode == KeyEvent.KEYCODE_BACK) 
		 { 
			 GoBack();
		 } 
		 return super.onKeyDown(keyCode, event); 
	 }
	 
	 void GoBack()
	 {
		 this.finish();
		 new SendMessage("WebPageCallBack", _message).execute();
	 }
	 
     

	 public class JsInteraction 
	 { 
		 @JavascriptInterface
		 public void htmlCallBack(final String message) 
		 { 
			 _message = message;
			 // The whole message is searched without splitting, so CloseWebWindow anywhere in it
			 // closes the page; no SetTitle handling exists here.
			 if (_message.contains("CloseWebWindow")) GoBack();
		 } 
	 } 
	 
	 @Override  
	 protected void onDestroy()  
	 {
		  super.onDestroy();  
	 }  
}
