/*
 * Stand-in for the WeChat SDK and app: an installed WeChat that answers each request by starting
 * the app's wxapi.WXEntryActivity (WXPayEntryActivity for a payment) with the answer in the intent.
 * Sign-in succeeds with a fresh code, a share succeeds, a payment is billing and answers unpaid (-2).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	private static class StandInWXAPI implements IWXAPI {
		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean isWXAppInstalled() {
			return true;
		}

		public int getWXAppSupportAPI() {
			return 0x22000001;
		}

		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent().setClassName(pkg,
					pkg + (req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("wx_transaction", req.transaction);
			intent.putExtra("wx_errCode", req instanceof PayReq ? -2 : 0);
			if (req instanceof SendAuth.Req) {
				intent.putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""));
				intent.putExtra("wx_state", ((SendAuth.Req) req).state);
			}
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("wx_errCode"))
				return false;
			BaseResp resp;
			if (intent.hasExtra("wx_code")) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("wx_code");
				auth.state = intent.getStringExtra("wx_state");
				resp = auth;
			} else {
				resp = new BaseResp();
			}
			resp.errCode = intent.getIntExtra("wx_errCode", 0);
			resp.transaction = intent.getStringExtra("wx_transaction");
			handler.onResp(resp);
			return true;
		}
	}
}
