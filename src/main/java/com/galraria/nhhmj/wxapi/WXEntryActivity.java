/*
 * Hands WeChat's callback intent to an API object made with the app id, and that object calls
 * onResp. A login response sends its code to WechatLoginResult, or "-" when errCode is nonzero.
 * Any other response sends its errCode to WxShareResult. Either way the screen then finishes.
 */
package com.galraria.nhhmj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.galraria.nhhmj.Constants;
import com.galraria.nhhmj.MainActivity;
import com.galraria.nhhmj.SendMessage;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat answers a login or a share here. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		MainActivity.isWxEntryActivityOn = true;
		if (resp instanceof SendAuth.Resp)
			new SendMessage("WechatLoginResult", resp.errCode == 0 ? ((SendAuth.Resp) resp).code : "-").execute();
		else
			new SendMessage("WxShareResult", resp.errCode + "").execute();
		finish();
	}
}
