/*
 * Holds the quiz state as static fields shared with WordMiniGameActivity and loads it from the
 * server. init queues an HTTP request. On a reply with ret 0 it parses texts, questions and
 * results, launches the activity and resets the answer state; any failure reports false to the
 * stored callback instead. During play the activity reads the current question, records answers as
 * bits in progress and as letters in selOptionList, and getResult matches those letters against
 * each result's accepted strings.
 */
package com.fensatec.libWordMiniGame;

import android.content.Intent;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordMiniGameManager {

	private static String Tag = WordMiniGameManager.class.getSimpleName();
	/**
	 * Default texts, used until parseActivityData overwrites all four.
	 */
	public static String activityTitle = "答题有礼";
	public static String activityDes = "回答3个测试题目即可获得专属礼包码哦~";
	public static String resultTitle = "测试成功";
	public static String resultDes = "测试结果";

	/**
	 * 1-based number of the question on screen; 0 before the first one is shown.
	 */
	public static Integer curQuestionIndex = 0;
	/**
	 * Bit set of chosen options, two bits per question, set by setFlag.
	 */
	public static Integer progress = 0;
	public static ArrayList<Question> questionsList = new ArrayList<>();
	public static ArrayList<Result> resultsList = new ArrayList<>();
	/**
	 * Letters chosen so far, one per answered question; emptied after a successful fetch.
	 */
	public static String selOptionList = "ABA";
	/**
	 * One-shot: callBackHandler calls it once and then clears it.
	 */
	public static IWordMiniGameHandler finishCallBack = null;
	
	/**
	 * Keeps whatever callback was stored before.
	 */
	public static void init() {
		fetchActivityData();	
	}

	public static void init(IWordMiniGameHandler finishHandler){
		finishCallBack = finishHandler;
		fetchActivityData();
	}

	public static void saveSelOption(String option){
		selOptionList += option;
	}

	public static void setFlag(int flag){
		// Java uses only the low five bits of the shift count, so flag 32 sets bit 0 and flag 33
		// sets bit 1 again.
		progress = progress | (1 << flag);
	}

	public static boolean checkFlag(int flag){
		return (progress & (1 << flag)) != 0;
	}

	public static Question getQuestion(){
		// Callers raise curQuestionIndex to at least 1 first; an index past the list gives a new
		// Question instead.
		if(curQuestionIndex <= questionsList.toArray().length) {
			return questionsList.get(curQuestionIndex - 1);
		}
		return new Question();
	}

	public static Result getResult(){
		// The first result in server order whose grade_opt list holds the exact letter string
		// wins; with no match a new Result is returned.
		for(int i = 0;i < resultsList.toArray().length;i += 1){
			Result temp = resultsList.get(i);
			for(int n = 0;n < temp.selOptionList.toArray().length;n += 1){
				String option = temp.selOptionList.get(n);
				if (option.equals(selOptionList)){
					return temp;
				}
			}
		}
		return new Result();
	}

	public static void stopBgAudio(){
		// Lets the host stop the music; it acts only once the activity has been created.
		if(WordMiniGameActivity.instance != null) {
			WordMiniGameActivity.instance.playBgAudio(false);
		}
	}

	private static void fetchActivityData(){
		addWordMiniGameInfoMission(new FNResponseHandler() {
			@Override
			public void onResponse(boolean isSuccess, String response) throws JSONException {

				if (isSuccess) {
					try {
						Log.d("WordNiniGameData", response);
						JSONObject json = new JSONObject(response);

						int ret = json.getInt("ret");
						// ret 0 marks success; any other value reports false, and the screen is
						// not opened.
						if (0 == ret) {
							JSONObject data = json.getJSONObject("data");
							JSONObject textGame = data.getJSONObject("text_game");
							parseActivityData(textGame);
							show();
							// Clears answers from any earlier round, including the "ABA" default,
							// so selOptionList holds only this round's letters.
							progress = 0;
							curQuestionIndex = 0;
							selOptionList = "";

						} else {
							callBackHandler(false);
						}
					}catch (Throwable t) {
						// Any parse error, such as a missing key or a non-string grade option,
						// reports false; by then parseActivityData may already have replaced some
						// texts or lists.
						callBackHandler(false);
						Log.d(Tag, t.getMessage(), t);
					}
				}
				 else {
					callBackHandler(false);
				}
			}
		});
	}

	public static void callBackHandler(boolean isSuccess) {
		if(finishCallBack != null){
			finishCallBack.onCallBack(isSuccess);
			// Cleared after the call, so later calls do nothing until init stores a new handler.
			finishCallBack = null;
		}
	}

	public static void addWordMiniGameInfoMission(final FNResponseHandler handler) {
		FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/app/account", 5) {
				@Override
				public void onPrepareParam(Map<String, String> paraMap) {
					Log.d("WordMiniGameInfoMission", paraMap.toString());
				}

				@Override
				protected void onResult(boolean isSuccess, String responseText) {
					super.onResult(isSuccess, responseText);

					// onResponse already catches errors in its success branch; this catch only
					// prints a JSONException that escapes it.
					try {
						handler.onResponse(isSuccess, responseText);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}


		);
	}

	/**
	 * Expects desc with title, desc, result_title and result; questions with index, question,
	 * option_a and option_b; and answers with gift_code, grade_opt, grade_desc and icons.
	 */
	private static void parseActivityData(JSONObject response) throws JSONException {
		JSONObject desc = response.getJSONObject("desc");
		activityTitle = desc.getString("title");
		activityDes = desc.getString("desc");
		resultTitle = desc.getString("result_title");
		resultDes = desc.getString("result");
		questionsList.clear();
		JSONArray questions = response.getJSONArray("questions");
		for(int x = 0;x < questions.length();x++) {
			Question question = new Question();
			JSONObject info = (JSONObject) questions.get(x);
			// index is stored, but getQuestion uses list order, so questions appear in array
			// order.
			question.index = info.getInt("index");
			question.describe = info.getString("question");
			question.answerA = info.getString("option_a");
			question.answerB = info.getString("option_b");
			questionsList.add(question);
		}
		resultsList.clear();
		JSONArray answers = response.getJSONArray("answers");
		for(int y = 0;y < answers.length();y += 1){
			JSONObject answer = (JSONObject) answers.get(y);
			Result result = new Result();
			result.giftCode = answer.getString("gift_code");
			JSONArray gradeOpts = answer.getJSONArray("grade_opt");
			result.selOptionList.clear();
			for(int z = 0;z < gradeOpts.length();z += 1){
				// Each grade_opt entry is a full answer string such as "ABA", which getResult
				// compares with selOptionList.
				result.selOptionList.add((String) gradeOpts.get(z));
			}

			result.title = answer.getString("grade_desc");
			JSONArray rewards = answer.getJSONArray("icons");
			result.rewardsList.clear();
			for(int n = 0;n < rewards.length();n += 1){
				HashMap<String, String> map = new HashMap<>();
				// Each icon URL is wrapped in a map under iconUrl, the key showRewards reads.
				String url =  (String) rewards.get(n);
				map.put("iconUrl", url);
				result.rewardsList.add(map);
			}
			resultsList.add(result);
		}

	}

	private static void show(){
		// Started from the host game's activity, so the quiz opens over it.
		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), WordMiniGameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		FNContext.getInstance().getGameActivity().startActivity(intent);
	}

}
