// Stand-in for the float ball library's RoundView (not served here; see README): a small round
// view over the activity's content; tapping it opens the SDK's red packet screens.
package com.floats.roundview.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fensatec.libRedpacket.RedPacketManager;

public class RoundView {
    private static RoundView instance;

    public static RoundView getInstance() {
        if (instance == null) {
            instance = new RoundView();
        }
        return instance;
    }

    /**
     * Adds the ball once per activity, at the left edge of its content.
     */
    public void showRoundView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.findViewWithTag(RoundView.class) != null) {
            return;
        }
        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setColor(Color.rgb(230, 60, 50));
        View view = new View(activity);
        view.setTag(RoundView.class);
        view.setBackground(ball);
        view.setOnClickListener(v -> RedPacketManager.show());
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        content.addView(view, params);
    }
}
