/*
 * User plugin that maps the framework's IUserPlugin hooks onto the ProxyPluginSDK singleton.
 * Application setup, SDK init, login, role events, activity results, permissions and most activity
 * lifecycle calls are forwarded one-to-one. Tips, update checks, floats, marquee, push,
 * certification, ID-check, configuration and saved-state hooks do nothing. Each forwarded call
 * fetches the singleton anew, so the plugin holds no state of its own. Call order is whatever the
 * host drives.
 */
package com.prilelor.mengdan.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obnetia.framework.plugin.IUserPlugin;
import com.prilelor.mengdan.ProxyPluginSDK;

import org.json.JSONObject;

public class ProxyUserPlugin extends IUserPlugin {

    /**
     * This runs at the application's base-context stage, before applicationOnCreate, so the SDK
     * gets the context early.
     */
    @Override
    public void attachBaseContext(Context paramContext) {
        ProxyPluginSDK.getInstance().attachBaseContext(paramContext);
    }

    @Override
    public void applicationOnCreate(Context paramContext) {
        ProxyPluginSDK.getInstance().applicationOnCreate(paramContext);
    }

    @Override
    public void IninSDK() {
        // The hook keeps the name as declared but calls the SDK's initSDK.
        ProxyPluginSDK.getInstance().initSDK();
    }

    @Override
    public void initChannelSDK() {
        ProxyPluginSDK.getInstance().initChannelSDK();
    }

    @Override
    public void login() {
        ProxyPluginSDK.getInstance().login();
    }

    @Override
    public void logout() {
        ProxyPluginSDK.getInstance().logout();
    }

    @Override
    public void createRole() {
        ProxyPluginSDK.getInstance().createRole();
    }

    @Override
    public void enterGame() {
        ProxyPluginSDK.getInstance().enterGame();
    }

    @Override
    public void roleUpLevel() {
        ProxyPluginSDK.getInstance().roleUpLevel();
    }

    /**
     * Empty hooks like this one mean the matching framework events have no effect for this plugin.
     */
    @Override
    public void showTips(boolean isShowTips) {

    }

    @Override
    public void CheckUpdateStart() {
    }

    @Override
    public void CheckUpdateFinish() {

    }

    @Override
    public void ClickEnterGameButton() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProxyPluginSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void arriveRole() {

    }
    @Override
    public void closeFloat() {
    }

    /**
     * Only the event is forwarded; the savedInstanceState bundle is dropped, so the SDK cannot
     * restore from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ProxyPluginSDK.getInstance().onCreate();
    }

    @Override
    public void onStart() {
        ProxyPluginSDK.getInstance().onStart();

    }

    @Override
    public void onPause() {
        ProxyPluginSDK.getInstance().onPause();
    }

    @Override
    public void onResume() {
        ProxyPluginSDK.getInstance().onResume();
    }

    @Override
    public void onRestart() {
        ProxyPluginSDK.getInstance().onRestart();
    }

    /**
     * Configuration changes reach nothing in the SDK.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Saved state is not handed to the SDK.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent newIntent) {
        ProxyPluginSDK.getInstance().onNewIntent(newIntent);
    }

    @Override
    public void onStop() {
        ProxyPluginSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        ProxyPluginSDK.getInstance().onDestroy();
    }

    /**
     * The SDK's boolean is returned unchanged, so the SDK alone decides whether the back press
     * counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        return ProxyPluginSDK.getInstance().onBackPressed();
    }

    @Override
    public void showFloat() {

    }

    @Override
    public void getCertificationInfo() {
    }

    @Override
    public void showMarqueeView(JSONObject jsonObject) {
    }

    @Override
    public void initPushSDK(Context context) {

    }

    /**
     * The request code, permissions and grant results are passed unchanged, in matching order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ProxyPluginSDK.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void openIdCheck() {
    }

}
