/*
 * Runs the quiz screen of a mini game whose texts, questions and results sit in static fields of
 * WordMiniGameManager. Three overlaid layouts (start, answer, result) share the screen and are
 * switched only by visibility. The start button opens the answer screen after a short delay. Each
 * option click records a letter and bit in the manager and moves on through showNext, and after
 * the last question showResult shows the result matching the chosen letters. The result screen
 * shows a copyable gift code, loads reward icons over HTTP on background threads and closes itself
 * after a countdown. Closing stops the music and timers and reports success through the manager's
 * one-shot callback.
 */
package com.fensatec.libWordMiniGame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.FNContext;
import com.fensatec.util.ResourceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class WordMiniGameActivity extends AppCompatActivity {
	
	private static String Tag = WordMiniGameActivity.class.getSimpleName();
	/**
	 * Set in onCreate; lets the timer and countdown callbacks and WordMiniGameManager.stopBgAudio
	 * reach the current screen.
	 */
	static WordMiniGameActivity instance = null;
	
	/**
	 * showStart, showAnswer and showResult each make one of these VISIBLE and the other two
	 * INVISIBLE.
	 */
	private ConstraintLayout startLayout;
	private ConstraintLayout answerLayout;
	private ConstraintLayout resultLayout;
	private LinearLayout rewardList;

	private TextView questionDes;
	private TextView answerA;
	private TextView answerB;
	private TextView activityTitle;
	private TextView activityDes;
	private TextView result;
	private TextView rewardCode;
	private TextView closeTimer;
	private TextView serial;
	private TextView resultTitle;
	private TextView resultDes;
	private TextView copyTips;

	private MediaPlayer bgMedia;
	/**
	 * Both timers are cancelled in close; copyTipsTimer is replaced on each copy.
	 */
	private CountDownTimer closeCountDownTimer;
	private Timer copyTipsTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and ids are resolved by name through ResourceUtil rather than generated
		// constants, so these strings must match the resource names exactly.
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "word_mini_game"));

		instance = WordMiniGameActivity.this;
		startLayout = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_start_layout"));
		answerLayout = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_answer_layout"));
		resultLayout = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout"));

		rewardList = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout_reward_list"));
		questionDes = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_answer_layout_describe"));
		answerA = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_answer_layout_option_a"));
		answerB = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_answer_layout_option_b"));
		activityDes = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_start_layout_describe"));
		result = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout_result"));
		rewardCode = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout_code"));
		closeTimer = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout_count_down"));
		activityTitle = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_start_layout_title"));
		serial = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_answer_layout_serial"));
		resultTitle = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout_title"));
		resultDes = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout_result_text"));
		copyTips = findViewById(ResourceUtil.getResourcesIdByName(this,"id","word_mini_game_result_layout_copy_tips"));

		// Music starts before the start screen appears and plays until close or
		// WordMiniGameManager.stopBgAudio stops it.
		playBgAudio(true);
		this.showStart();
	}

	public void onStartBtnClick(View v){
		// The switch to the answer screen waits 250 ms so the button animation and click sound can
		// start first. MyTimerTask posts the callback to the main thread, where it changes views.
		MyTimerTask task = new MyTimerTask();
		Timer timer = new Timer();
		task.handler = new IWordMiniGameHandler() {
			@Override
			public void onCallBack(boolean success) {
				// The one task has run: the Timer's thread ends.
				timer.cancel();
				instance.showAnswer();
			}
		};
		timer.schedule(task, 250);
		this.scale(v);
		this.playBtnAudio();
	}

	public void onSeLBtnAClick(View v){
		this.scale(v);
		this.playBtnAudio();
		// each question owns two bits: option A uses the odd one, option B the even one
		Integer flag = WordMiniGameManager.curQuestionIndex * 2 - 1;
		// For question 2, A uses bit 3 and B bit 4; a set bit means this option was already taken,
		// so the click only animates and plays its sound.
		if(!WordMiniGameManager.checkFlag(flag)){
			WordMiniGameManager.setFlag(flag);
			// Letters are appended in answer order, so answering A, B, A gives "ABA" for getResult
			// to match.
			WordMiniGameManager.saveSelOption("A");
			this.showNext();
		}
	}

	public void onSeLBtnBClick(View v){
		this.playBtnAudio();
		this.scale(v);
		Integer flag = WordMiniGameManager.curQuestionIndex * 2;
		if(!WordMiniGameManager.checkFlag(flag)){
			WordMiniGameManager.setFlag(flag);
			WordMiniGameManager.saveSelOption("B");
			this.showNext();
		}
	}

	public void onSureBtnClick(View v){
		this.playBtnAudio();
		this.close();
	}

	public void onCopyBtnClick(View v){
		this.playBtnAudio();
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the text rewardCode currently shows, which setResultCode filled from the matched
		// result.
		ClipData mClipData = ClipData.newPlainText("Label", rewardCode.getText());
		cm.setPrimaryClip(mClipData);
		this.showCopyTips();
	}

	/**
	 * When play is true, this creates a new player each time. When false, it stops the existing
	 * player if one exists. Failures are only logged. The player is released when the screen is
	 * destroyed.
	 */
	public void playBgAudio(boolean play){
		try
		{
			if(play){
				AssetManager am = getAssets();
				// openFd needs the asset stored uncompressed; otherwise it throws and the catch
				// below only logs.
				AssetFileDescriptor afd = am.openFd("word_mini_game_audio_bg.mp3");
				bgMedia = new MediaPlayer();
				bgMedia.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor can be closed once setDataSource has returned, as the player
				// keeps its own reference.
				afd.close();
				// prepare blocks until the player is ready, here on the main thread.
				bgMedia.prepare();
				bgMedia.start();
			}else {
				if(bgMedia != null) {
					bgMedia.stop();
				}
			}
		}catch (Exception e){
			Log.d(Tag, e.getMessage());
		}
	}

	private void showNext(){
		// With 3 questions, showAnswer raises the index from 0 to 1 and each answer raises it by
		// one; after question 3, the check 3 < 3 fails and the result opens. With no questions the
		// result screen comes at once.
		if(WordMiniGameManager.curQuestionIndex < WordMiniGameManager.questionsList.toArray().length){
			WordMiniGameManager.curQuestionIndex += 1;
			// The index is raised before getQuestion reads it, because getQuestion uses position
			// curQuestionIndex - 1.
			this.setQuestionSerial();
			Question info = WordMiniGameManager.getQuestion();
			questionDes.setText(info.describe);
			answerA.setText(String.format("A:%s", info.answerA));
			answerB.setText(String.format("B:%s", info.answerB));
		}else {
			this.showResult();
		}
	}

	private void setResultFont(){
		Typeface tf =Typeface.createFromAsset(getAssets(), "fonts/title.TTF");
		result.setTypeface(tf);
	}
	private void setResultTitle(Result result){
		this.result.setText(result.title);
	}
	private void setResultCode(Result result){
		rewardCode.setText(result.giftCode);
	}

	private void showStart(){
		startLayout.setVisibility(View.VISIBLE);
		answerLayout.setVisibility(View.INVISIBLE);
		resultLayout.setVisibility(View.INVISIBLE);
		this.setActivityTitle();
		this.setActivityDes();
	}

	private void showAnswer(){
		startLayout.setVisibility(View.INVISIBLE);
		answerLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.INVISIBLE);
		this.showNext();
	}

	private void showResult(){
		startLayout.setVisibility(View.INVISIBLE);
		answerLayout.setVisibility(View.INVISIBLE);
		resultLayout.setVisibility(View.VISIBLE);
		copyTips.setVisibility(View.INVISIBLE);
		// getResult compares the letters in selOptionList with each result's accepted strings.
		Result result = WordMiniGameManager.getResult();
		this.showCountDown();
		// The two overloads fill different views: this one sets the result text view from the
		// matched result, the one without an argument sets the screen heading from the manager.
		this.setResultTitle(result);
		this.setResultCode(result);
		this.showRewards(result);
		this.setResultTitle();
		this.setResultDes();
		// The title font asset is applied to the result text view only.
		this.setResultFont();
	}

	private void setQuestionSerial(){
		// Shows the 1-based position, e.g. 2/3 on the second of three questions.
		serial.setText(String.format("%d/%d", WordMiniGameManager.curQuestionIndex, WordMiniGameManager.questionsList.toArray().length));
	}

	private void showRewards(Result result){

		ArrayList<HashMap<String, String>> list =  result.rewardsList;
		// One item layout is appended per reward; attachToRoot true adds it straight to
		// rewardList.
		for(int i = 0;i < list.toArray().length; i += 1) {
			LayoutInflater.from(this).inflate(ResourceUtil.getResourcesIdByName(this, "layout", "item"), rewardList, true);
		}
		// Child m is paired with reward m, which lines up while rewardList had no children before
		// this call.
		for(int m = 0;m < rewardList.getChildCount(); m += 1) {
			View item = this.rewardList.getChildAt(m);
			ImageView icon = item.findViewById(ResourceUtil.getResourcesIdByName(this, "id", "icon"));
			this.requestImage(list.get(m).get("iconUrl"), icon);
		}
	}

	private void setResultTitle(){
		resultTitle.setText(WordMiniGameManager.resultTitle);
	}

	private void setResultDes(){
		resultDes.setText(String.format("%s:", WordMiniGameManager.resultDes));
	}

	private void setActivityTitle(){
		activityTitle.setText(WordMiniGameManager.activityTitle);
	}

	private void setActivityDes(){
		activityDes.setText(WordMiniGameManager.activityDes);
	}

	private void scale(View v){
		// Grows from 60% width and 50% height back to full size around the view's centre in 150
		// ms, giving a brief press effect.
		Animation animationScale = new ScaleAnimation(0.6f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationScale.setInterpolator(this, android.R.anim.accelerate_interpolator);
		animationScale.setDuration(150);
		animationScale.setFillAfter(false);//fillAfter为true,动画播放后会停留在动画结束时
		v.startAnimation(animationScale);
	}

	/**
	 * Each click creates a new MediaPlayer from the asset, released when it has played. Missing
	 * audio is logged and does not block the button's action.
	 */
	private void playBtnAudio(){
		try
		{
			AssetManager am = getAssets();
			AssetFileDescriptor afd = am.openFd("word_mini_game_audio_click.mp3");
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// Each per-click player frees itself once its sound has played.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.prepare();
			mp.start();
		}catch (Exception e){
			Log.d(Tag, e.getMessage());
		}
	}

	private void requestImage(final String url, final ImageView imageView){
		new Thread(){
			@Override
			public void run(){
				try{
					URL fileUrl = null;
					try {
						fileUrl = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					// A malformed URL leaves fileUrl null, so openConnection throws, the outer
					// catch prints it and the icon stays unchanged.
					HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
					conn.setRequestMethod("GET");
					// Connecting and reading each time out after 5 seconds.
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					conn.setRequestProperty("charset", "UTF-8");
					int code = conn.getResponseCode();
					// Only a 200 response sets the icon; any other code leaves it as it was.
					if (code == 200) {
						Log.d("requestImage", String.valueOf(imageView));
						InputStream inputStream = conn.getInputStream();
						// decodeStream yields null for data it cannot decode.
						final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						// Views may only be changed on the main thread, so the bitmap is handed
						// over through the UI thread handler.
						FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
					conn.disconnect();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}.start();

	}

	private void showCountDown(){
		// 11 s in 1 s steps: the first tick comes at once with just under 11000 ms left, so
		// integer division shows 10 first, and onFinish then closes the screen.
		this.closeCountDownTimer = new CountDownTimer(11000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				instance.closeTimer.setText(String.format("%d秒后自动关闭", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				instance.close();
			}
		};
		this.closeCountDownTimer.start();

	}

	private void close(){
		// finish only schedules the end of the screen, so the cleanup below still runs; both the
		// confirm button and the countdown end here.
		finish();
		if(bgMedia != null){
			bgMedia.stop();
		}
		if(closeCountDownTimer != null){
			closeCountDownTimer.cancel();
		}
		if(copyTipsTimer != null){
			copyTipsTimer.cancel();
		}
		// Reports success; callBackHandler clears the handler after calling it, so later calls do
		// nothing.
		WordMiniGameManager.callBackHandler(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bgMedia != null){
			// close only stops playback; the player's resources are freed here.
			bgMedia.release();
		}
	}

	private void showCopyTips(){
		copyTips.setVisibility(View.VISIBLE);
		// Cancelling the earlier timer makes each copy restart the 2 second window, so an older
		// timer cannot hide the new tip early.
		if(this.copyTipsTimer != null){
			this.copyTipsTimer.cancel();
		}
		this.copyTipsTimer = new Timer();
		MyTimerTask task = new MyTimerTask();
		task.handler = new IWordMiniGameHandler() {
			@Override
			public void onCallBack(boolean success) {
				instance.copyTips.setVisibility(View.INVISIBLE);
			}
		};
		copyTipsTimer.schedule(task, 2000);

	}
	
}
