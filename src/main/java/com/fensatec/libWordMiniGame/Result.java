package com.fensatec.libWordMiniGame;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One grade of the quiz: the answer strings (such as "ABA") that lead to it, its title, gift code
 * and reward icons. An empty Result stands for "no grade matched".
 */
public class Result {
	public String giftCode = "";
	public String title = "";
	/**
	 * Each entry is one answer string with one letter per question, such as "ABA".
	 */
	public ArrayList<String> selOptionList = new ArrayList<>();
	public ArrayList<HashMap<String, String>> rewardsList = new ArrayList<>();
}
