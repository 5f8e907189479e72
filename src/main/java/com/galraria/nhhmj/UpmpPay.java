package com.galraria.nhhmj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UpmpPay extends Activity
{
    public static final String LOG_TAG = "galraria";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent gi = this.getIntent();
        String tn = gi.getExtras().getString("tn");
        String mMode  = gi.getExtras().getString("mode");

        Upmppay(tn, mMode);
    }

    public void Upmppay(final String tn, final String mMode)
    {
        doStartUnionPayPlugin(this, tn, mMode);
    }

    public void doStartUnionPayPlugin(final Activity activity, final String tn, final String mode)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
                        tn, mode);
            };
        }) ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GetUpmpPayResult(data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void GetUpmpPayResult(Intent data)
    {
        if( data==null)
        {
            MainActivity.PrintDebugMsgLog("银联支付 ：Intent ==null!!!!!!!!!!!");
            return;
        }

        String str = data.getExtras().getString("pay_result");
        if (str != null)
        {
            if (str.equalsIgnoreCase("success"))
            {
                new SendMessage("GetUpmoPayResult", "1").execute();
                finish();
            }
            else if (str.equalsIgnoreCase("fail"))
            {
                new SendMessage("GetUpmoPayResult", "0").execute();
                finish();
            }
            else if (str.equalsIgnoreCase("cancel"))
            {
                new SendMessage("GetUpmoPayResult", "-1").execute();
                finish();
            }
        }
    }
}
