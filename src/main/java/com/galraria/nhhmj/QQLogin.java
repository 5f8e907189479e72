/*
 * Logs in to QQ and assembles one result for Unity method getQQLoginInfoForAndroid. The login
 * listener posts the auth response to mQQHandler as what 2 and then calls updateUserInfo. The
 * profile listener posts what 0 with the nickname and, from a worker thread, what 1 with the
 * avatar URL. mQQHandler stores these in hashMap and counts them in index; once index passes 2 it
 * sends the joined fields and resets the count. Cancellation and errors send "-" instead.
 */
package com.galraria.nhhmj;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin 
{
	public static QQAuth mQQAuth;
    public Context mcontext = null;
    public static String qqAppid;
    private Tencent mTencent;
    private UserInfo mInfo;
    private int index = 0;
    HashMap<String,String> hashMap = new HashMap<String,String>();
    
    /**
     * qqcontext feeds QQAuth and context feeds Tencent. mcontext must be the MainActivity, since
     * the login and SSO checks cast it.
     */
    public QQLogin(Context context,Context qqcontext) 
    {
        mcontext = context;
        qqAppid = Constants.QQLogin_APP_ID;
        mQQAuth = QQAuth.createInstance(qqAppid, qqcontext);
        mTencent = Tencent.createInstance(qqAppid, context);
       
    }

    public boolean IsSuportSSoLogin()
    {
        return mTencent.isSupportSSOLogin((Activity)mcontext);
    }
    
    public boolean isApkInstalled(Context context, String packageName) 
    {
        try {
        	// Any installed entry counts, including one flagged as uninstalled with its data kept;
        	// only NameNotFoundException yields false.
        	context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    

    
    /**
     * True only when a QQAuth exists, its session is valid and its token has an openid.
     */
    public static boolean ready(Context context)
	{
		if (mQQAuth == null) {
			return false;
		}
		
		boolean ready = mQQAuth.isSessionValid()
				&& mQQAuth.getQQToken().getOpenId() != null;
		
		return ready;
	}
    
    public void onQQlogin()
    {
    	index = 0;
    	

    	// Logging out both objects first clears the session, so the login branch below normally
    	// runs and a fresh token is fetched.
    	mQQAuth.logout(mcontext);
    	mTencent.logout(mcontext);

        if (!mQQAuth.isSessionValid())
        {
        	
        	IUiListener listener = new BaseUiListener()
            {
				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
				
				@Override
				public void onCancel() {
					super.onCancel();
					new SendMessage("getQQLoginInfoForAndroid","-").execute();
				}
				
				@Override
				public void onError(UiError e) {
					super.onError(e);
					
					MainActivity.PrintDebugMsgLog("IUiListener.isSessioon   onError") ;
					new SendMessage("getQQLoginInfoForAndroid","-").execute();
				}
            	
            };
            // The same listener serves both logins, so each completion posts its own what 2 and
            // triggers its own updateUserInfo.
            mQQAuth.login((MainActivity)mcontext , "all", listener);
            mTencent.login((MainActivity)mcontext, "all", listener);
        }
        else
        {
        	 updateUserInfo();
        }
    }

private class BaseUiListener implements IUiListener 
{
    @Override
    public void onComplete(Object response)
    {
    	try 
        {
            // A response that is not valid JSON is only printed, so neither what 2 nor doComplete
            // happens for it.
            JSONObject jsonObject = new JSONObject(response.toString());
            Message msg = new Message();
            msg.what = 2;
            msg.obj = jsonObject;
            mQQHandler.sendMessage(msg);
            doComplete(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }   
    protected void doComplete(JSONObject values) {  
    }   
    @Override  
    public void onError(UiError e) {
    } 
    @Override  
    public void onCancel() {
    }   
}


private void updateUserInfo()
 {	
    // Does nothing without a valid session, so no profile messages are posted.
    if (mQQAuth != null && mQQAuth.isSessionValid())
    {
        IUiListener listener = new IUiListener()
        {
            public void onError(UiError e) {
            	new SendMessage("getQQLoginInfoForAndroid","-").execute();
            }
            public void onComplete(final Object response) 
            { 
        		Message msg_0 = new Message();
        		// The handler casts obj to JSONObject, so the SDK response must be one.
        		msg_0.obj = response;
        		msg_0.what = 0;
        		mQQHandler.sendMessage(msg_0); 
            	
            	new Thread()
	            {
	            @Override
	            public void run()	
	            {
	            	JSONObject json = (JSONObject)response;	
	                // No what 1 is posted when figureurl is absent, so the handler gets one
	                // message fewer toward its count.
	                if(json.has("figureurl"))
	                {	
	                  try 
	                  {	
	                	  Message msg = new Message();
                		  msg.obj = json;
	                	  msg.what = 1;	
	                	  mQQHandler.sendMessage(msg);	                	  
	                	  MainActivity.PrintDebugMsgLog("url="+json.getString("figureurl_qq_2"));
	                  } catch (JSONException e) 
	                  {	
	                    	MainActivity.PrintDebugMsgLog("updateUserInfo:"+e.toString());
	                   }	
	                }   
	            	
	            }
            }.start();
        }    	
            public void onCancel() {	
            }
        };
        mInfo = new UserInfo(mcontext, mQQAuth.getQQToken());
        mInfo.getUserInfo(listener);	
    }
}
// ------------QQ登录部分代码------------

Handler mQQHandler = new Handler()
{	
	// Runs on the thread that built this object. index counts handled messages, not distinct keys.
	// hashMap keeps entries from earlier logins, and any key never stored is appended as the text
	// null.
	public void handleMessage(Message msg)
	{	
		JSONObject response = (JSONObject)msg.obj;
		if(msg.what == 0)
		{
			if (response.has("nickname"))
			{
				try {
					hashMap.put("nickname", response.getString("nickname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Counted even when nickname is missing.
			index++;
		}
		else if (msg.what == 1)
		{
			try {
				hashMap.put("logourl", response.getString("figureurl_qq_2"));
			} catch (Exception e)
			{
			}
			// Counted even if figureurl_qq_2 cannot be read.
			index++;
		}
		else if(msg.what == 2)
		{
			try {
				hashMap.put("openid", response.getString("openid"));
				hashMap.put("access_token", response.getString("access_token"));
				hashMap.put("expires_in", response.getString("expires_in"));
				// Counted only after all three auth fields are stored.
				index++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		Log.d("galraria", "index="+index);
		if(index>2)
		{
			// Example: openid A, token T, expiry E, avatar U and nickname N give A;T;E;U;N.
			StringBuffer buffer = new StringBuffer();
			buffer.append(hashMap.get("openid")).append(";");
			buffer.append(hashMap.get("access_token")).append(";");
			buffer.append(hashMap.get("expires_in")).append(";");
			buffer.append(hashMap.get("logourl")).append(";");
			buffer.append(hashMap.get("nickname"));
			new SendMessage("getQQLoginInfoForAndroid", buffer.toString()).execute();
			index = 0;
		}
	}	
};
}
