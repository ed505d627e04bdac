package com.prilelor.mengdan.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The host game's activity. Its manifest entry carries FN_MAIN_ACTIVITY, so the SDK follows its
 * lifecycle, and the action com.fensatec.action.START_GAME, which the privacy screen starts.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain view is enough: the activity only needs to exist and run for the SDK.
        TextView text = new TextView(this);
        text.setText("game");
        setContentView(text);
    }
}
