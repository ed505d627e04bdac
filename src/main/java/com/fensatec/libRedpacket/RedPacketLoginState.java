package com.fensatec.libRedpacket;

import android.app.Activity;

/**
 * The red packet screen shown while no role has entered the game.
 */
public class RedPacketLoginState extends Activity {
}
