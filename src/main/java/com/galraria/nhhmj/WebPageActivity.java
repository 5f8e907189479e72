/*
 * Shows a web page whose url, title text and back-button label come from the launching intent's
 * extras. Page script calls the object registered as control; its htmlCallBack stores the last
 * message, which GoBack sends as WebPageCallBack after finishing the activity. A message whose
 * first colon-separated part contains CloseWebWindow closes the page, and one containing SetTitle
 * replaces the title. The WebViewClient shows the LoadingBar when a load starts and hides it when
 * the load finishes.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebPageActivity extends Activity {

	 private WebView mWebView;
	 private TextView tvTitle;
	 /**
	  * Stays empty if the page never calls htmlCallBack, so GoBack then sends an empty string.
	  */
	 private String _message = "";
	 /**
	  * Kept so that SetTitle with no text, or with [empty], can restore the intent's title.
	  */
	 String  title = "";
	 
	 @SuppressLint("JavascriptInterface") @Override 
	 protected void onCreate(Bundle savedInstanceState) 
	 { 
	  super.onCreate(savedInstanceState);  
	  
	  setContentView(R.layout.webpage); 
	   
	  final Intent intent = getIntent();
	  
	  // getExtras has no null check, so the intent must carry extras.
	  String url = intent.getExtras().getString("url");
	  title = intent.getExtras().getString("title");
	  String btn = intent.getExtras().getString("btn");
	   
	  mWebView = (WebView) findViewById(R.id.webView2);
	  mWebView.getSettings().setSupportZoom(false);	//ZOOM
	  mWebView.getSettings().setBuiltInZoomControls(false);
	  mWebView.getSettings().setJavaScriptEnabled(true);
	  //Create a javascript interface named control 
	  mWebView.addJavascriptInterface(new JsInteraction(), "control"); 
	  mWebView.setWebChromeClient(new WebChromeClient() { 
	  });  
	  
	  
	  // 载入网页  
	  mWebView.loadUrl(url); 
	  mWebView.requestFocus();
	  ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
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
	  tvTitle = (TextView)findViewById(R.id.textView1);
	  tvTitle.setText(title);
	  
	  //Set Button Name and onclick
	  Button exit = (Button)findViewById(R.id.btnback2);
	  exit.setText(btn);
	  exit.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {GoBack();}   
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
			 // Example: "SetTitle:News" splits into two parts and the title becomes News, while
			 // "SetTitle" alone gives one part and restores the intent title.
			 String msgData[] = message.split(":");
			 new SendMessage("PrintDebugMsgLog","htmlCallBack:"+message + "msgDate.length" + msgData.length).execute();
			 
			 if(msgData.length>0)
			 {
				 // Both checks test the first part with contains, so one message can match both;
				 // in that case GoBack runs before the title is set.
				 if(msgData[0].contains("CloseWebWindow"))
					 GoBack();
				 if(msgData[0].contains("SetTitle"))
				 {
					 final String text;
					 if(msgData.length<2 || msgData[1].contains("[empty]")) text = title;
					 else text = msgData[1];
					 // JavaScript callbacks arrive off the UI thread
					 runOnUiThread(new Runnable() {
						 public void run() { tvTitle.setText(text); }
					 });
				 }
			 }
		 } 
	 } 
	 
	 @Override  
	 protected void onDestroy()  
	 {
		  super.onDestroy();  
	 }  
}
