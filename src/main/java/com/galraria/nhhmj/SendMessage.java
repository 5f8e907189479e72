/*
 * Delivers one Unity message. A background loop probes GameWorld with UnityMethodEnable until the
 * native library stops throwing UnsatisfiedLinkError. Then onPostExecute, on the UI thread, sends
 * the stored method name and text to GameWorld.
 */
package com.galraria.nhhmj;

import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SendMessage extends AsyncTask<Void,Void,Void>
{
    public static String UNITY_GAMEOBJECT = "GameWorld";
    String msg = "";
    String methodName = "";
    
    public SendMessage(String methodnames, String message)
    {
    	msg = message;
    	methodName = methodnames;
    }
    
	@Override
	protected Void doInBackground(Void... params) {
		
		// Retry until Unity's native libraries are loaded
		boolean loading = true;
		// Retries every 300 ms with no limit. Interrupts are swallowed, so the loop ends only when
		// the probe succeeds.
		while (loading)
		{
			try {
				UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT, "UnityMethodEnable", "-");
				loading = false;
			} catch (UnsatisfiedLinkError e) {
                Log.d("galraria", "Unity is loading native libraries");
                try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
				}
            }
		}  
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT, methodName, msg);
	}

}
