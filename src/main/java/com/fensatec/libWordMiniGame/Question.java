/*
 * Plain holder: an index, a description and two answers.
 */
package com.fensatec.libWordMiniGame;

public class Question {
	public int index;
	public String describe = "";
	public String answerA = "";
	public String answerB = "";
}
