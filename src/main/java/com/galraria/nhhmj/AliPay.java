/*
 * Builds an Alipay order string and runs the blocking PayTask calls on worker threads. Their
 * results come back through mHandler on the thread that created this object. That thread must have
 * a Looper, because the Handler field is built there. Payment results go to Unity as method
 * Android_Cz_Alipay. The account check only updates isAccountValid, so that flag reads false until
 * the handler has run.
 */
package com.galraria.nhhmj;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPay
{
    /**
     * Must be an Activity, because both worker threads cast it for PayTask.
     */
    Context aContext = null;

    private static final int RQF_PAY = 1;
    private static final int RQF_PAY_CHECK_ACCOUNT = 2;

    public boolean isAccountValid = false;
    public AliPay(Context context)
    {
        aContext = context;
    }

    private void SendResultToUnity(final String msg)
    {
        new SendMessage("Android_Cz_Alipay", msg).execute();
    }

    /*
     *  支付宝支付
     */
    protected void StartAlipay(String strOrder){
        // Expects the signature before the first comma and the order text after it. With no comma,
        // infos[1] throws; parts after a second comma are dropped.
        String[] infos = strOrder.split(",");

        String info = infos[0];
        try {
            info = URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For abc,partner=1 this yields partner=1&sign="abc"&sign_type="RSA". If UTF-8 encoding
        // fails, the raw signature is used instead.
        info = infos[1] + "&sign=" + "\"" + info + "\"" + "&" + getSignType();

        final String orderInfo = info;
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) aContext);

                String result = alipay.pay(orderInfo);

                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        payThread.start();

    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case RQF_PAY:
                {
                    SendResultToUnity(msg.obj.toString());
                    MainActivity.PrintDebugMsgLog(msg.obj.toString());
                }
                    break;
                case RQF_PAY_CHECK_ACCOUNT:
                {
                    isAccountValid = ((Boolean)msg.obj).booleanValue();
                }
                default:
                    break;
            }
        };
    };

    public void IsAliPayAccountValid()
    {
        Thread payThread = new Thread()
        {
            @Override
            public void run()
            {
                PayTask payTask = new PayTask((Activity) aContext);
                boolean isAlipayExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = RQF_PAY_CHECK_ACCOUNT;
                msg.obj = isAlipayExist;
                mHandler.sendMessage(msg);
            }
        };
        payThread.start();
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
