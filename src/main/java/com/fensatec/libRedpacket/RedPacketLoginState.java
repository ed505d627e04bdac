package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fensatec.util.ResourceUtil;

/**
 * The red packet screen shown while no role has entered the game: it says to enter first.
 */
public class RedPacketLoginState extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_login_state"));
    }

    /**
     * Public and taking a View, the form a layout's onClick attribute calls.
     */
    public void onCloseBtnClick(View v) {
        finish();
    }
}
