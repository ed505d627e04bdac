/*
 * Gates game start behind a privacy page loaded into a WebView from the FN_PRIVACY_URL meta-data.
 * Agreeing records the read through FNMissions and fires the com.fensatec.action.START_GAME
 * intent, while refusing ends the process. If the account request has finished and
 * FNContext.isReadPrivacy is set, onCreate skips the page and starts the game at once. The static
 * instance lets toGame(), which PrivacyProvider calls when the account request finishes, start the
 * game later for a screen that is already open; finish() clears it.
 */
package com.fensatec.libprivacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;

public class FNPrivacyWebActivity extends Activity {

    private static String Tag = FNPrivacyWebActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in finish(); toGame() does nothing while it is null.
     */
    static FNPrivacyWebActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "FNPrivacyWebActivity onCreate");
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_privacy_portrait"));
        // Checked after setContentView but before any view is wired; onYes(false) starts the game
        // without adding a read-privacy mission, and the return leaves the buttons without
        // listeners.
        if (isReadPrivacy()) {
            Log.d(Tag, "onCreate is read privacy");
            onYes(false);
            return;
        }
        WebView webview = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "privacy_content"));
        ImageView back = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "back_icon"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one page back and hides the icon; onPageStarted shows it again if the page
                // reached is not the privacy URL.
                webview.goBack();
                back.setVisibility(View.INVISIBLE);
            }
        });
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Every link loads inside this WebView, so onPageStarted sees each navigation and
                // can update the back icon.
                webview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                Log.d(Tag, "onPageStarted:" + url);
                // An exact string comparison, so any URL that differs even slightly from the
                // meta-data value counts as another page and shows the back icon.
                if (!url.equals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"))) {
                    back.setVisibility(View.VISIBLE);
                } else {
                    back.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Loaded only after the client is set, so the first page also passes through
        // onPageStarted, which hides the icon.
        webview.loadUrl(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"));

        ImageView noBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "p_btn_no_bg"));
        noBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNo();
            }
        });
        TextView noTxt = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "btn_no_txt"));
        noTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNo();
            }
        });
        ImageView yesBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "p_btn_yes_bg"));
        yesBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onYes(true);
            }
        });
        TextView yestxt = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "btn_yes_txt"));
        yestxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onYes(true);
            }
        });
    }


    public void onNo() {
        finish();
        System.exit(0);
    }

    /**
     * isReportRead is true only from the two yes buttons; the automatic paths from onCreate and
     * toGame() pass false.
     */
    public void onYes(boolean isReportRead) {
        Log.d(Tag, "onYes");
        if (isReportRead) {
            FNMissions.addReadPrivacyMission();
        }
        // An implicit action intent: an activity that declares this action must exist, or
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent("com.fensatec.action.START_GAME");
        startActivity(intent);

        finish();
    }

    public void onBack() {
        WebView webview = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "privacy_content"));
        // Going back stops at the first page (wherever FN_PRIVACY_URL led), so that back never
        // leaves this screen.
        if (webview.canGoBack()) {
            webview.goBack();
        }
    }

    /**
     * Starts the game only when an open screen exists and isReadPrivacy() holds; the two earlier
     * checks only log which condition is missing.
     */
    public static void toGame() {
        Log.d(Tag, "toGame");
        if (instance == null) {
            Log.d(Tag, "instance is null");
        }
        if (!isReadPrivacy()) {
            Log.d(Tag, "is read privacy not finished");
        }
        if (instance != null && isReadPrivacy()) {
            instance.onYes(false);
        }
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed");
        onBack();
    }

    /**
     * Both flags must be true: the account request must have finished and FNContext must mark the
     * privacy page as read.
     */
    public static boolean isReadPrivacy() {
        return FNMissions.isAccountRequestFinished && FNContext.isReadPrivacy;
    }
}
