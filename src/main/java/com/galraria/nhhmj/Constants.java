/*
 * Shared integer codes for init and bill completion and for the Alipay, WeChat and UnionPay
 * channels, plus app IDs read by AppRegister and QQLogin.
 */
package com.galraria.nhhmj;

public class Constants {
	// APP_ID 替换为你的应用从官方网站申请到的合法appID

	public static final int INIT_FINISH	= 0x2710;
	public static final int BILL_FINISH	= 0x2711;

    public static final int CZ_ALIPAY	= 0x0001;
    public static final int CZ_WXPAY    = 0x0002;

    public static final int CZ_UPMPPAY	= 0x0007;

    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String QQLogin_APP_ID = "YOUR_QQ_APP_ID";
    
}
