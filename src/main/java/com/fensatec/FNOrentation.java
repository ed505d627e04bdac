/*
 * Holds one orientation value for the whole process; it is -1 until setOrientation stores the
 * caller's value.
 */
package com.fensatec;

import android.util.Log;

public class FNOrentation {
    public static int orientation = -1;


    public static void setOrientation(int ori){
        Log.d("[FNOrentation]","setOrientation:0");
        orientation = ori;
    }
}
