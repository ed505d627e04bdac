/*
 * Shows the activity rules by loading a fixed web page into a WebView that has JavaScript enabled.
 * A static field points at the open screen until it closes.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensatec.util.ResourceUtil;

public class RedPacketRule extends Activity {
    private static String Tag = RedPacketRule.class.getSimpleName();
    /**
     * Holds the open instance; it is cleared by the back button and when the screen is destroyed.
     */
    static RedPacketRule instance = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_rule"));
        WebView webView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketRuleWebView"));
        webView.getSettings().setJavaScriptEnabled(true);
        //设置不用系统浏览器打开,直接显示在当前Webview
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://activity.example/html/agreement/activity.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points at this screen, so a newer copy opened before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    public void onBackBtnClick(View view) {
        instance = null;
        super.finish();
        // Passing 0 for both animations closes the screen without a transition animation.
        overridePendingTransition(0, 0);
    }
}
