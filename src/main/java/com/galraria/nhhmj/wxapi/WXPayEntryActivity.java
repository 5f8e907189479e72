/*
 * The inherited onCreate delivers the response here, and every response sends its errCode to
 * WxPayResult whatever its type.
 */
package com.galraria.nhhmj.wxapi;

import com.galraria.nhhmj.MainActivity;
import com.galraria.nhhmj.SendMessage;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat answers a payment here. */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		MainActivity.isPayWxEntryActivityOn = true;
		new SendMessage("WxPayResult", resp.errCode + "").execute();
		finish();
	}
}
