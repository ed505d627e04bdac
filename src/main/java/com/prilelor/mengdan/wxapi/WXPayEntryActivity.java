package com.prilelor.mengdan.wxapi;

import com.fensatec.libweixinpay.WXPayBaseEntryActivity;

/**
 * Empty subclass placing WXPayBaseEntryActivity's WeChat pay handling in this wxapi package.
 */
public class WXPayEntryActivity extends WXPayBaseEntryActivity {

}
