package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fensatec.FNContext;
import com.fensatec.IFNHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinH5Pay extends Activity implements IFNHandler {
    /**
     * Log tag shared by every log call in this class, including the anonymous WebViewClient and
     * the worker-thread runnables.
     */
    private static String Tag=WeixinH5Pay.class.getSimpleName();
    private WebView webview;
    private ImageView yesBtn;
    /**
     * Static reference to the live activity; set in onCreate and cleared in finish.
     */
    static WeixinH5Pay instance = null;
    /**
     * Makes the script redirect used on Android 4.4.3/4.4.4 run once per activity, so the
     * redirect's own navigation back to the tenpay URL is not wrapped again.
     */
    private boolean firstVisitWXH5PayUrl=true;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        instance =this;

        setContentView(ResourceUtil.getResourcesIdByName(this,"layout","fn_h5pay"));

        webview = findViewById(ResourceUtil.getResourcesIdByName(this,"id","webview"));
        webview.getSettings().setJavaScriptEnabled(true);  //加载js
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                Log.d(Tag,"shouldOverrideUrlLoading:"+url);

                if(url.startsWith("weixin://"))
                {
                    try {
                        Log.d(Tag, "start_weixin:" + url);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch (Exception e){
                        ToastUtil.toast("手机没安装微信");
                    }
                    return true;
                }else  if(url.startsWith("http") || url.startsWith("https")){
                    String cgiPrefix=FNUtils.getApplicationMetaData("FN_CGI_PREFIX");
                    // The tenpay payment page is loaded with FN_CGI_PREFIX as its Referer, by one
                    // of two routes depending on the OS version.
                    if(url.contains("wx.tenpay.com")){
                        //这两个系统版本上不通过header设置referer,而是以FN_CGI_PREFIX为baseURL加载一段跳转脚本
                        if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE))
                        {
                            if( firstVisitWXH5PayUrl )
                            {
                                // Loads a one-line page whose base URL is FN_CGI_PREFIX and whose
                                // script jumps to the tenpay URL, so the navigation starts from a
                                // page under that prefix; JSONObject.quote turns the URL into an
                                // escaped, double-quoted JS string literal.
                                view.loadDataWithBaseURL(cgiPrefix,"<script>window.location.href="+JSONObject.quote(url)+";</script>","text/html","utf-8",null);
                                firstVisitWXH5PayUrl=false;
                            }
                            Log.d(Tag,"Build.VERSION.RELEASE:"+Build.VERSION.RELEASE);
                            // Returning false lets the WebView carry on with this URL itself.
                            return false;
                        }else {
                            // On other versions the original navigation is cancelled by returning
                            // true, and the same URL is reloaded with an explicit Referer header.
                            Map<String, String> extraHeaders = new HashMap<String, String>(1);
                            extraHeaders.put("Referer", cgiPrefix);
                            Log.d(Tag, "set refer:" + cgiPrefix);
                            view.loadUrl(url, extraHeaders);
                            return true;
                        }
                    }else {
                        Log.d(Tag,"load:"+url);
                        // Any other http(s) URL is reloaded directly, and the method falls through
                        // to return true.
                        view.loadUrl(url);
                    }
                }else {
                    // Unknown schemes are swallowed: returning true means the WebView never tries
                    // to load them.
                    Log.d(Tag,"other_schema");
                    return true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,Bitmap favicon){
                Log.d(Tag,"onPageStarted:"+url);
            }
        });

        yesBtn=findViewById(ResourceUtil.getResourcesIdByName(this,"id","confirm_yes_mask"));
    }



    /**
     * Builds an application/x-www-form-urlencoded body: URL-encoded key=value pairs joined by '&'
     * in the map's iteration order, then turned into UTF-8 bytes. For example, {"a":"1 2"} becomes
     * "a=1+2". Entries with a null key or value are skipped, and any exception is rethrown
     * unchecked, which the retry loops in order/orderStatus catch.
     */
    private byte[] encodePostParam(Map<String, String> params)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (String key : params.keySet())
            {
                if (sb.length() > 0)
                {
                    sb.append("&");
                }

                if (key == null)
                {
                    continue;
                }

                String value = params.get(key);
                if (value == null)
                {
                    continue;
                }

                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }

            String s = sb.toString();
            Log.d(Tag, "post params: "+ s);
            return s.getBytes("UTF-8");
        }
        catch (Throwable t)
        {
            throw new RuntimeException(t);
        }
    }
    /**
     * Takes a View so it can serve as a click handler. Disabling the button first stops repeated
     * taps from starting parallel order requests; onFail and the onResume status check turn it
     * back on.
     */
    public void onClickYes(View view){
        disableYes();
        order(this);
    }
    public void disableYes(){
        if(yesBtn!=null){
            yesBtn.setClickable(false);
        }
    }
    public  void enableYes(){
        if(yesBtn!=null) {
            yesBtn.setClickable(true);
        }
    }

    /**
     * Number of POST attempts made by order and orderStatus before giving up.
     */
    private int maxRetryTimes = 3;//错误请求的时候,重试的次数
    /**
     * Per-attempt timeouts in seconds, used for both connect and read: attempt 0 waits 2s, attempt
     * 1 waits 5s and attempt 2 waits 9s.
     */
    private int[] ConnectionTimeoutConfigs={2,5,9};//http请求超时时间
    /**
     * Runs on a new thread because Android does not allow network I/O on the main thread. Fields
     * come from the current app id, the user and role info, and the FNOrderResult order info and
     * ids. The callback always fires on the UI thread.
     */
    public void order(final IFNHandler handler ){
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                FNOrderInfo info = FNOrderResult.getInstance().info;
                FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();
                param.put("game_openid", FNUserinfo.getInstance().FnUid);
                param.put("zone_id", ""+roleinfo.ZoneId);
                param.put("role_id", ""+roleinfo.RoleId);
                param.put("model_id", info.MoldelId);
                param.put("price", "" + info.Amount);
                param.put("params", info.Params);
                param.put("title", info.Title);
                param.put("desc", info.Desc);
                param.put("pid", info.Pid);
                param.put("trade_type", "MWEB");
                param.put("pay_id", FNOrderResult.getInstance().payId);
                param.put("order_id", FNOrderResult.getInstance().orderid);

                // The base parameters are merged last, so any key they share with the order fields
                // replaces the order value.
                Map<String, String> base_param = FNMissions.createBaseParaMap();
                for (Map.Entry<String, String> entry : base_param.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }


                String post_url = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/v2/app_order";
                Log.d(Tag, "[FN][HTTP]post -> " + post_url);
                boolean success=false;
                //请求的结果
                String responseText=null;
                // The loop ends at the first HTTP 200. A non-200 status or an exception moves on
                // to the next attempt, and if all three attempts fail, responseText stays null.
                for (int index = 0; index < maxRetryTimes; index++) {
                    try {
                        URL url = new URL(post_url);
                        HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
                        urlconn.setRequestMethod("POST");

                        int current_connection_timeout=0;
                        // Indexes past the end of the timeout table fall back to 5 seconds; with
                        // maxRetryTimes at 3 this branch is never reached.
                        if(index < ConnectionTimeoutConfigs.length){
                            current_connection_timeout=ConnectionTimeoutConfigs[index];
                        }else{
                            current_connection_timeout=5;//默认超时设为5秒
                        }
                        urlconn.setConnectTimeout(current_connection_timeout*1000);

                        int current_read_timeout=0;
                        if(index < ConnectionTimeoutConfigs.length){
                            current_read_timeout=ConnectionTimeoutConfigs[index];
                        }else{
                            current_read_timeout=5;//默认超时设为5秒
                        }
                        urlconn.setReadTimeout(current_read_timeout*1000);

                        urlconn.setDoInput(true);
                        urlconn.setDoOutput(true);
                        urlconn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        urlconn.setRequestProperty("Cache-Control","no-cache");
                        urlconn.setInstanceFollowRedirects(true);
                        OutputStream outputStream = urlconn.getOutputStream();
                        outputStream.write(encodePostParam(param));
                        outputStream.flush();
                        int status_code = urlconn.getResponseCode();
                        if (status_code == 200) {
                            //读取响应信息
                            StringBuffer str = new StringBuffer();
                            InputStream responseStream = urlconn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                            String line = null;
                            // readLine drops line breaks, so a multi-line body is joined into one
                            // line before JSON parsing.
                            while ((line = reader.readLine()) != null) {
                                str.append(line);
                            }
                            success=true;
                            responseText=str.toString();
                            Log.d(Tag,"received: "+responseText);
                            break;
                        } else {
                            Log.d(Tag, "http request status code: " + status_code);
                            urlconn.disconnect();
                        }
                    } catch (Exception e) {
                        // 出错时记录日志,进入下一次重试
                        Log.d(Tag, e.getMessage(), e);
                    }
                }
                // The result is posted to the UI thread because the handler touches views and the
                // WebView. A null response becomes onFail(-1, "request failed", {}). A body that
                // is not valid JSON only prints a stack trace, and neither callback runs.
                if(handler!=null){
                    final String respTxt=responseText;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (respTxt == null) {
                                handler.onFail(-1, "request failed", new JSONObject());
                                return;
                            }
                            try {
                                JSONObject jsonObject=new JSONObject(respTxt);
                                handler.onSuccess(jsonObject);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the same parameters as order, with the same retry, timeout and UI-thread delivery, but
     * to /wxpay/site/qr_status, so the server can report whether the order recorded in
     * FNOrderResult has been paid.
     */
    public void orderStatus(final IFNHandler handler){
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                FNOrderInfo info = FNOrderResult.getInstance().info;
                FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();
                param.put("game_openid", FNUserinfo.getInstance().FnUid);
                param.put("zone_id", ""+roleinfo.ZoneId);
                param.put("role_id", ""+roleinfo.RoleId);
                param.put("model_id", info.MoldelId);
                param.put("price", "" + info.Amount);
                param.put("params", info.Params);
                param.put("title", info.Title);
                param.put("desc", info.Desc);
                param.put("pid", info.Pid);
                param.put("trade_type", "MWEB");
                param.put("pay_id",FNOrderResult.getInstance().payId);
                param.put("order_id", FNOrderResult.getInstance().orderid);

                Map<String, String> base_param = FNMissions.createBaseParaMap();
                for (Map.Entry<String, String> entry : base_param.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }


                String post_url = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/site/qr_status";
                Log.d(Tag, "[FN][HTTP]post -> " + post_url);
                //请求的结果
                String responseText=null;
                for (int index = 0; index < maxRetryTimes; index++) {
                    try {
                        URL url = new URL(post_url);
                        HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
                        urlconn.setRequestMethod("POST");

                        int current_connection_timeout=0;
                        if(index < ConnectionTimeoutConfigs.length){
                            current_connection_timeout=ConnectionTimeoutConfigs[index];
                        }else{
                            current_connection_timeout=5;//默认超时设为5秒
                        }
                        urlconn.setConnectTimeout(current_connection_timeout*1000);

                        int current_read_timeout=0;
                        if(index < ConnectionTimeoutConfigs.length){
                            current_read_timeout=ConnectionTimeoutConfigs[index];
                        }else{
                            current_read_timeout=5;//默认超时设为5秒
                        }
                        urlconn.setReadTimeout(current_read_timeout*1000);

                        urlconn.setDoInput(true);
                        urlconn.setDoOutput(true);
                        urlconn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        urlconn.setRequestProperty("Cache-Control","no-cache");
                        urlconn.setInstanceFollowRedirects(true);
                        OutputStream outputStream = urlconn.getOutputStream();
                        outputStream.write(encodePostParam(param));
                        outputStream.flush();
                        int status_code = urlconn.getResponseCode();
                        if (status_code == 200) {
                            //读取响应信息
                            StringBuffer str = new StringBuffer();
                            InputStream responseStream = urlconn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                str.append(line);
                            }
                            responseText=str.toString();
                            Log.d(Tag,"received: "+responseText);
                            break;
                        } else {
                            Log.d(Tag, "http request status code: " + status_code);
                            urlconn.disconnect();
                        }
                    } catch (Exception e) {
                        // 出错时记录日志,进入下一次重试
                        Log.d(Tag, e.getMessage(), e);
                    }
                }
                if(handler!=null){
                    final String respTxt=responseText;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (respTxt == null) {
                                handler.onFail(-1, "request failed", new JSONObject());
                                return;
                            }
                            try {
                                JSONObject jsonObject=new JSONObject(respTxt);
                                handler.onSuccess(jsonObject);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }).start();
    }


    @Override
    public void onFail(int ret, String msg,JSONObject jsonObject){
        Log.d(Tag,"onFail:"+ret+", msg:"+msg);
        FNOrderMgr.OrderStatus(false);
        enableYes();
    }

    @Override
    public void onSuccess(JSONObject jsonObject){
        try {
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                Log.d(Tag, "onSuccess:" + data.getString("mweb_url"));
                // Storing the server's order_id and pay_id here means the later orderStatus call
                // from onResume asks about this exact order.
                FNOrderResult.getInstance().setOrderid(data.getString("order_id"));
                FNOrderResult.getInstance().setPayId(data.getString("pay_id"));
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Matches the Referer that shouldOverrideUrlLoading sets for wx.tenpay.com pages.
                extraHeaders.put("Referer", FNUtils.getApplicationMetaData("FN_CGI_PREFIX"));
                FNOrderMgr.OrderStatus(ret == 0);
                webview.loadUrl(data.getString("mweb_url"), extraHeaders);
            } else {
                FNOrderMgr.OrderStatus(ret == 0);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Click handler that closes the payment screen; together with the empty onBackPressed, it is
     * the way out of the activity.
     */
    public void onClose(View view){
       finish();
    }

    @Override
    public void finish(){
        instance=null;
        super.finish();
        this.overridePendingTransition(0,0);
    }

    @Override
    public void onResume(){
        super.onResume();

        orderStatus(new IFNHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(Tag,"onResume->onSuccess:"+jsonObject.toString());

                try {
                    // getString throws if transaction_id is missing; the catch below then treats
                    // the order as unpaid and re-enables the button.
                    String transaction_id = jsonObject.getString("transaction_id");
                    if (TextUtils.isEmpty(transaction_id)) {
                        Log.d(Tag,"onResume->onSuccess is not pay Suc");
                        enableYes();
                    } else {
                        Log.d(Tag, "pay_success");
                        // On payment success this screen finishes, FNOrderMgr gets the successful
                        // result, and FNPayActivity is closed as well.
                        finish();
                        FNOrderMgr.PayResult(true,"");
                        FNPayActivity.close();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    enableYes();
                }
            }

            @Override
            public void onFail(int ret, String msg, JSONObject jsonObject) {
                enableYes();
                // The request path calls onFail with an empty JSONObject, so this logs "{}".
                Log.d(Tag,"onResume->onFail:"+jsonObject.toString());
            }
        });
    }

    @Override
    public void onBackPressed(){
        Log.d(Tag,"onBackPressed");
    }


}
