/*
 * Runs an XqtPay payment with the info extra from its intent and maps the answer to
 * GetUpmoPayResult: 1 for success, 0 for fail, -1 for anything else, with the match ignoring case.
 * The screen finishes only once the answer arrives, so it stays open while the payment runs.
 */
package com.galraria.nhhmj;

import android.app.Activity;
import android.os.Bundle;

import com.xqt.sdk.XqtPay;

public class XqtPayActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String info = getIntent().getStringExtra("info");

        XqtPay.pay(this, info, new XqtPay.PayListener() {
            @Override
            public void onPayResult(String result) {
                if ("success".equalsIgnoreCase(result))
                    new SendMessage("GetUpmoPayResult", "1").execute();
                else if ("fail".equalsIgnoreCase(result))
                    new SendMessage("GetUpmoPayResult", "0").execute();
                else
                    new SendMessage("GetUpmoPayResult", "-1").execute();
                finish();
            }
        });
    }
}
