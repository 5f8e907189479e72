/*
 * Activity that starts the UnionPay plugin with the tn and mode extras it was launched with. It
 * then reads pay_result from the returned Intent and reports it to Unity method GetUpmoPayResult:
 * success as 1, fail as 0 and cancel as -1, finishing after each.
 */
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
        Intent intent = this.getIntent();
        // The launching Intent must carry extras; otherwise getExtras returns null and this line
        // throws.
        String tn = intent.getExtras().getString("tn");
        String mode  = intent.getExtras().getString("mode");

        Upmppay(tn, mode);
    }

    public void Upmppay(final String tn, final String mode)
    {
        doStartUnionPayPlugin(this, tn, mode);
    }

    public void doStartUnionPayPlugin(final Activity activity, final String tn, final String mode)
    {
        // Called from onCreate on the UI thread, so the Runnable runs at once.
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
        // With no result Intent, nothing is reported and the activity stays open.
        if( data==null)
        {
            MainActivity.PrintDebugMsgLog("银联支付 ：Intent ==null!!!!!!!!!!!");
            return;
        }

        String str = data.getExtras().getString("pay_result");
        // A null or unrecognised pay_result also reports nothing and leaves the activity open.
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
