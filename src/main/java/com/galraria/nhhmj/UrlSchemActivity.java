/*
 * Activity whose creation only sends a PrintDebugMsgLog debug message through SendMessage; it sets
 * no content view.
 */
package com.galraria.nhhmj;

import android.app.Activity;
import android.os.Bundle;

public class UrlSchemActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SendMessage("PrintDebugMsgLog",
		                "UrlSchemActivity onCreate").execute();
	}
}
