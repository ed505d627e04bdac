/*
 * Callback reporting a single boolean outcome.
 */
package com.fensatec.libWordMiniGame;

public interface IWordMiniGameHandler {
	void onCallBack(boolean success);
}
