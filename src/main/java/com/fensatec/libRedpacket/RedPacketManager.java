/*
 * Keeps one process-wide copy of a red-packet activity's state in static fields and opens the
 * activity's screens over the game activity. initActivityInfo asks the server through FNMissions
 * for the activity data, copies its stats, user info and lists into those fields, and then passes
 * the outcome to a caller's handler. init uses that outcome to show the floating RoundView, and
 * show uses it to open the login or the in-game screen. getTaskReward, cashOut and bindWX send
 * further missions, and the first two refresh parts of the same fields, so screens read fresh
 * values only after those callbacks have run. The test methods send fixed level and pay reports or
 * append sample cash-out rows.
 */
package com.fensatec.libRedpacket;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.floats.roundview.ui.RoundView;
import com.fensatec.FNContext;
import com.fensatec.IFNHandler;
import com.fensatec.libweixinpay.FNLogin;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketManager {
    private static String Tag = RedPacketManager.class.getSimpleName();
    /**
     * One shared instance whose fields are overwritten in place by initActivityInfo, getTaskReward
     * and cashOut, so any holder of this reference sees the updates.
     */
    public static RedPacketUserInfo userInfo = new RedPacketUserInfo();
    /**
     * These counters keep their initial values until the first successful initActivityInfo
     * replaces them, and remainTime then holds the server's act_end_time.
     */
    public static long remainNum = 0L;
    public static long giveOutNum = 1111L;
    public static long joinNum = 222222L;
    public static long remainTime = 28800;
    public static String getRewardNum;
    /**
     * Each list holds string-keyed maps, and every init method below assigns a new list instead of
     * clearing the old one, so a reference taken earlier keeps the old rows.
     */
    public static ArrayList<HashMap<String,String>> taskDetailList = new ArrayList<HashMap<String,String>>();
    public static ArrayList<HashMap<String,String>> cashOutDetailList = new ArrayList<HashMap<String,String>>();
    public static ArrayList<HashMap<String,String>> broadCastList = new ArrayList<HashMap<String,String>>();
    /**
     * Null until initCashOutLimit first runs.
     */
    public static ArrayList<Integer> cashOutLimit;

    /*
         仅初始化角标icon
     */
    public static void init(){
        // The handler is reached only after initActivityInfo has parsed msg and read "ret", so
        // parsing it again here does not throw. On success the floating view is shown over the
        // game activity, and otherwise the raw message is toasted.
        RedPacketManager.initActivityInfo(new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String msg) throws JSONException {
                // 初始化红包活动
                JSONObject msgObject = new JSONObject(msg);
                int retCode = msgObject.getInt("ret");
                if(isSuccess && retCode == 0){
                    RoundView.getInstance().showRoundView(FNContext.getInstance().getGameActivity());
                }else{
                    ToastUtil.toast("初始化活动悬浮球：" + msg) ;
                }
            }
        });
    }

    // 初始化活动
    public static void initActivityInfo(FNResponseHandler handler){
        // The role's OpenZoneTime is sent with the request.
        long openZoneTime = FNUserinfo.getRoleinfo().OpenZoneTime;
        FNMissions.addRedPacketInfoMission(openZoneTime, new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String msg) throws JSONException {
                Log.d("initPacketResponse", String.valueOf(msg))	;
                // Parsing runs before the success check, so no answer (msg null), a non-JSON body
                // or one without "ret" throws JSONException even when isSuccess is false.
                JSONObject msgObject = new JSONObject(String.valueOf(msg));
                int retCode = msgObject.getInt("ret");
                boolean newSuc = false;
                // newSuc stays false when isSuccess is false or ret is not 0, and in that case
                // none of the fields below change.
                if(isSuccess && retCode == 0){
                    newSuc = true;
                    // Every get call below throws JSONException when its key is missing or has the
                    // wrong type. That exception leaves onResponse, so the handler is not called,
                    // and fields assigned before the throw keep their new values.
                    JSONObject dataObject = msgObject.getJSONObject("data");
                    JSONObject statsObject = dataObject.getJSONObject("stats");
                    giveOutNum = statsObject.getLong("total_withdraw_amount");
                    joinNum = statsObject.getLong("participants");
                    remainNum = statsObject.getLong("collectable_amount");

                    JSONObject infoObject = dataObject.getJSONObject("info");
                    remainTime = infoObject.getLong("act_end_time");
                    userInfo.isBindWx = infoObject.getBoolean("is_bind_wx");
                    userInfo.redPacket = infoObject.getLong("total_amount");
                    userInfo.cashOut = infoObject.getLong("withdraw_amount");

                    JSONArray taskDetailsArray = dataObject.getJSONArray("task_details");
                    initTaskDetails(taskDetailsArray);
                    JSONArray cashOutDetailsArray = dataObject.getJSONArray("withdraw_details");
                    initCashOutDetails(cashOutDetailsArray);
                    JSONArray broadcastArray = dataObject.getJSONArray("broadcasts");
                    initBroadCastsInfo(broadcastArray);
                    JSONArray cashOutLimitArray = dataObject.getJSONArray("withdraw_gear");
                    initCashOutLimit(cashOutLimitArray);
                }
                // A null handler is allowed. The handler gets the raw msg together with the
                // combined success flag.
                if(handler != null){
                    handler.onResponse(newSuc, msg);
                }
            }
        });
    }

    public static void show()
    {
        Log.d("RedPacketManager","show") ;
        RedPacketManager.initActivityInfo(new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String msg) throws JSONException {
                // 初始化红包活动
                JSONObject msgObject = new JSONObject(msg);
                int retCode = msgObject.getInt("ret");
                if(isSuccess && retCode == 0){
                    // A null or empty role id opens the login screen, and a set role id opens the
                    // in-game screen.
                    if(!TextUtils.isEmpty(FNUserinfo.getRoleinfo().getRoleId())){
                        RedPacketManager.showInGameState();
                    }
                    else{
                        RedPacketManager.showLoginState();
                    }
                }else{
                    ToastUtil.toast("初始化活动失败：" + msg) ;
                }
            }
        });
    }

    public static void showLoginState(){
        // Returns without starting anything when the login screen is already the top activity, so
        // repeated calls do not stack copies of it.
        if (RedPacketManager.isActivityTop(RedPacketLoginState.class, FNContext.getInstance().getApplicationContext())){
            return;
        }
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketLoginState.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public static void showInGameState(){
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketInGameState.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public static void showRule(){
        if (RedPacketManager.isActivityTop(RedPacketRule.class, FNContext.getInstance().getApplicationContext())){
            return;
        }
        Intent ruleIntent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketRule.class);
        ruleIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(ruleIntent);
    }

    /**
     * Rebuilds taskDetailList from the server array and turns numbers into strings; for example,
     * status 1 and amount 50 are stored as "1" and "50". An entry missing any of the four keys is
     * logged and skipped, and the remaining entries are still added.
     */
    public static void initTaskDetails(JSONArray detailsArray){
        taskDetailList = new ArrayList<HashMap<String,String>>();
        for (int i=0;i<detailsArray.length();i++) {
            try {
                JSONObject detailItem = detailsArray.getJSONObject(i);
                HashMap<String,String> itemMap = new HashMap<String,String>();
                itemMap.put("task_id", detailItem.getString("task_id"));
                itemMap.put("desc", detailItem.getString("desc"));
                itemMap.put("status", Integer.toString(detailItem.getInt("status")));
                itemMap.put("amount", Integer.toString(detailItem.getInt("amount")));
                taskDetailList.add(itemMap);
            } catch (Exception ex) {
                Log.d("Exception", ex.getMessage());
            }
        }
    }

    /**
     * Each row stores the server's withdraw_time under the key "time" and the amount as a string.
     * A malformed entry is logged and skipped.
     */
    public static void initCashOutDetails(JSONArray detailsArray){
        Log.d("initCashOutDetails", detailsArray.toString())	;
        cashOutDetailList = new ArrayList<HashMap<String,String>>();
        for (int i=0;i<detailsArray.length();i++) {
            try {
                JSONObject detailItem = detailsArray.getJSONObject(i);
                HashMap<String,String> itemMap = new HashMap<String,String>();
                itemMap.put("time", detailItem.getString("withdraw_time"));
                itemMap.put("amount", Integer.toString(detailItem.getInt("amount")));
                cashOutDetailList.add(itemMap);
            } catch (Exception ex) {
                Log.d("Exception", ex.getMessage());
            }
        }
    }

    /**
     * Claims the reward for task_id. On success only the total and the local task row are changed,
     * and the activity data is not fetched again.
     */
    public static void getTaskReward(final String task_id, final FNResponseHandler handler){
        FNMissions.addRedPacketGetTaskRewardMission(task_id, new FNResponseHandler() {
            public void onResponse(boolean isSuccess, String msg) throws JSONException {
                Log.d("getTaskReward", String.valueOf(msg))	;
                JSONObject msgObject;
                try {
                    // msg is null when no answer came, which fails here as a body that is not
                    // JSON does; the handler hears of that failure as of a refused claim.
                    msgObject = new JSONObject(String.valueOf(msg));
                } catch (JSONException e) {
                    handler.onResponse(false, msg);
                    return;
                }
                // getInt sits outside the try, so a JSON body without "ret" throws out of
                // onResponse and the handler is not called.
                int retCode = msgObject.getInt("ret");
                if(isSuccess && retCode == 0){
                    JSONObject dataObject = msgObject.getJSONObject("data");
                    JSONObject infoObject = dataObject.getJSONObject("info");
                    userInfo.redPacket = infoObject.getLong("total_amount");
                    // The local row is marked before the handler runs, so a screen redrawn from
                    // the handler already sees the new status.
                    updateTaskDetails(task_id);
                    handler.onResponse(isSuccess, msg);
                } else {
                    handler.onResponse(false, msg);
                }
            }
        });
    }

    /**
     * Sets "status" to "2" on the first row whose task_id matches, editing the map in place.
     * TextUtils.equals treats two nulls as equal, so a null task_id matches the first row that has
     * no id. If no row matches, nothing changes.
     */
    public static void updateTaskDetails(String task_id){
        for (int i=0;i< RedPacketManager.taskDetailList.toArray().length;i++) {
            try {
                HashMap<String,String> detailMap = RedPacketManager.taskDetailList.get(i);
                String detailTaskID = detailMap.get("task_id");
                if(TextUtils.equals(detailTaskID, task_id)) {
                    detailMap.put("status","2");
                    break;
                }
            } catch (Exception ex) {
                Log.d("Exception", ex.getMessage());
            }
        }
    }

    /**
     * The server's "id" is stored under the key "uid", and the amount is stored as a string.
     */
    public static void initBroadCastsInfo(JSONArray broadcastsArray){
        broadCastList = new ArrayList<HashMap<String,String>>();
        for (int i=0;i<broadcastsArray.length();i++) {
            try {
                JSONObject broadcastItem = broadcastsArray.getJSONObject(i);
                HashMap<String,String> itemMap = new HashMap<String,String>();
                itemMap.put("uid", broadcastItem.getString("id"));
                itemMap.put("amount", Integer.toString(broadcastItem.getInt("amount")));
                broadCastList.add(itemMap);
            } catch (Exception ex) {
                Log.d("Exception", ex.getMessage());
            }
        }
    }
    /**
     * Each entry must already be a boxed Integer. Any other value, such as a decimal or a string,
     * fails the cast and is logged and left out, so the list can be shorter than the array.
     */
    public static void initCashOutLimit(JSONArray cashoutArray){
        cashOutLimit = new ArrayList<Integer>();
        for (int i=0;i<cashoutArray.length();i++) {
            try {
                int item = (Integer)cashoutArray.get(i);
                cashOutLimit.add( item );
            } catch (Exception ex) {
                Log.d("Exception", ex.getMessage());
            }
        }
    }
    /**
     * Runs in two stages: FNLogin first supplies an auth_code, and only then is the bind mission
     * sent. The handler hears only from that mission.
     */
    public static void bindWX(final FNResponseHandler handler){
        FNLogin.onBindWx(new IFNHandler() {
            @Override
            public void onSuccess(JSONObject message)  {
                try{
                    String authCode = message.getString("auth_code");
                    // The role's Uid, not its RoleId, is sent as the role id.
                    final String roleID = FNUserinfo.getRoleinfo().Uid;
                    FNMissions.addRedPacketBindWXMission(authCode, roleID, new FNResponseHandler() {
                        public void onResponse(boolean isSuccess, String msg) throws JSONException {
                            handler.onResponse(isSuccess, msg);
                        }
                    });
                }
                catch(Exception ex){
                    Log.d("bindWX Exception", ex.getMessage());
                }
            }

            @Override
            public void onFail(int code, String msg, JSONObject message)  {
                // A failed bind only shows a toast, and the handler is not called.
                ToastUtil.toast("微信绑定失败 " + code + "," + msg);
            }
        });
    }

    /**
     * Requests a withdrawal of value for roleId. On success the totals, the cash-out list and the
     * broadcasts are refreshed, but remainNum and the task list are not.
     */
    public static void cashOut(final String value, final String roleId, final FNResponseHandler handler){
        FNMissions.addRedPackCashOutMission(value, roleId, new FNResponseHandler() {
            public void onResponse(boolean isSuccess, String msg) throws JSONException {
                JSONObject msgObject;
                try {
                    // msg is null when no answer came, which fails here as a body that is not
                    // JSON does: the handler hears of a failure with no message to show.
                    msgObject = new JSONObject(String.valueOf(msg));
                } catch (JSONException e) {
                    handler.onResponse(false, "");
                    return;
                }
                int retCode = msgObject.getInt("ret");
                if(isSuccess && retCode == 0){
                    JSONObject dataObject = msgObject.getJSONObject("data");
                    JSONObject statsObject = dataObject.getJSONObject("stats");
                    // The values are read with getInt here, while initActivityInfo reads the same
                    // keys with getLong.
                    giveOutNum = statsObject.getInt("total_withdraw_amount");
                    joinNum = statsObject.getInt("participants");
                    JSONObject infoObject = dataObject.getJSONObject("info");
                    userInfo.redPacket = infoObject.getLong("total_amount");
                    userInfo.cashOut = infoObject.getLong("withdraw_amount");

                    JSONArray cashOutDetailsArray = dataObject.getJSONArray("withdraw_details");
                    initCashOutDetails(cashOutDetailsArray);

                    JSONArray broadcastArray = dataObject.getJSONArray("broadcasts");
                    initBroadCastsInfo(broadcastArray);
                    handler.onResponse(isSuccess, msg);
                } else{
                    // The handler runs before the toast, and it always gets an empty message on
                    // failure. The toast shows the server's "msg" field, and if that field is
                    // missing, getString throws after the handler has already run.
                    handler.onResponse(false, "");
                    ToastUtil.toast(msgObject.getString("msg"));
                    Log.d("cashOut error", String.valueOf(retCode));
                }
            }
        });
    }

    public static void showGetRewardConfirm(){
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketGetRewardConfirm.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * Compares the fully qualified class name of the top activity in the most recent task with
     * cls.getName(), for example "com.fensatec.libRedpacket.RedPacketRule". get(0) throws if
     * getRunningTasks returns an empty list.
     */
    public static boolean isActivityTop(Class cls, Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cname =  am.getRunningTasks(1).get(0).topActivity;
        String name = cname.getClassName();
        return name.equals(cls.getName());
    }

    // 角色升级通知活动接口：发
    public static void testReportLevelUp(){
        String roleId = FNUserinfo.getRoleinfo().Uid;
        // Sends one level-up report for every level from 1 to 100 for the current Uid, so 100
        // missions are queued, and their responses are only logged.
        for (int i=1; i<=100; i++) {
            String levelValue = String.valueOf(i);
            FNMissions.addRedPacketLevelUpMission(roleId, levelValue, new FNResponseHandler() {
                public void onResponse(boolean isSuccess, String msg) {
                    Log.d("testReportLevelUp", "msg:"+ msg );
                }
            });
        }
    }

    // 角色充值通知活动接口：发
    public static void testPay(){
        // Sends one pay report with the fixed extra data "10000", and the reply is only logged.
        String extraData = "10000";
        FNMissions.addRedPacketPayReportMission(extraData, new FNResponseHandler() {
            public void onResponse(boolean isSuccess, String msg)throws JSONException  {
                Log.d("testPay", "msg:"+ msg );
            }
        });

    }

    public static void testMakeData(){
        // Appends ten rows with amounts from 100 (i = 0) to 1000 (i = 9) to whatever
        // cashOutDetailList already holds, without clearing it first.
        for (int i=0; i<10; i++) {
            try {
                HashMap<String,String> itemMap = new HashMap<String,String>();
                itemMap.put("time", "2022/04/27 17:37:34");
                itemMap.put("amount", "" + (i+1)*100 );
                cashOutDetailList.add(itemMap);
            } catch (Exception ex) {
                Log.d("Exception", ex.getMessage());
            }
        }
    }
}
