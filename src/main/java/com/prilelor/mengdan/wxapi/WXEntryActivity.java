package com.prilelor.mengdan.wxapi;

import com.fensatec.libweixinpay.WXBaseEntryActivity;

/**
 * Empty subclass placing WXBaseEntryActivity's WeChat handling in this wxapi package.
 */
public class WXEntryActivity extends WXBaseEntryActivity {
}
