/*
 * Shows the page whose URL arrives in the "url" intent extra, in a WebView with JavaScript
 * enabled. A close button finishes the screen, and the back key steps through the page history
 * before leaving. The static instance is set in onCreate and cleared in finish.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fensatec.util.ResourceUtil;

public class FNWebActivity extends Activity {
	private static String Tag = FNWebActivity.class.getSimpleName();
	static FNWebActivity instance = null;
	
	private String urlStr="";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FNWebActivity.instance =this;
		Intent intent = getIntent();
		urlStr = intent.getStringExtra("url");
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_web"));
		
		WebView webview = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "webview"));
		//开启js交互  
		webview.getSettings().setJavaScriptEnabled(true);  
          
        //加载网页  
		webview.setWebViewClient(new WebViewClient());
		// Because a plain WebViewClient is set just above, links the page follows load in this
		// WebView rather than opening an external browser.
		webview.loadUrl(urlStr);
		
		ImageView close = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_web_close"));
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The close button only finishes; unlike the back key below, it does not call
				// FNLoginActivity.enableBtn.
				finish();
			}
		});
	}
	
    @Override  
    public void finish() {  
    	FNWebActivity.instance =null;
        super.finish();  
        // Zero animation ids turn off the close transition.
        overridePendingTransition(0, 0);  
    }  
    
    @Override 
    public void onBackPressed() {
    	Log.d(Tag, "onBackPressed");
		WebView web = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "webview"));
		// Back walks the page history until the first page is reached (wherever its URL led), then
		// re-enables the login buttons and closes.
		if(web.canGoBack()){
			web.goBack();
		}else{
			FNLoginActivity.enableBtn();
			super.onBackPressed();
		}
    }
}
