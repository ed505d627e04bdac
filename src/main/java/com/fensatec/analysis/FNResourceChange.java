/*
 * Records one change in a held product's count and writes it as a JSON event tagged "goods", or as
 * a log line. It has the same fields and keys as the growth record, so only the event_type value
 * tells the two kinds of event apart.
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

public class FNResourceChange {
	public String Scene;
	public String ProductType;
	public String ProductId;
	public String ChangeType;
	public long BeforeNum;
	public long ChangeNum;
	public long AfterNum;
	public String Reason;
	
	
	public FNResourceChange(String scene, String product_type, String product_id, String change_type, long before_num,
			long change_num, long after_num, String reason) {
		Scene = scene;
		ProductType = product_type;
		ProductId = product_id;
		ChangeType = change_type;
		BeforeNum = before_num;
		ChangeNum = change_num;
		AfterNum = after_num;
		Reason = reason;
	}

	
	/**
	 * The counts are written as longs under the same three product_cnt keys that the growth record
	 * uses. A JSONException is printed and the partly filled object is still returned, so a caller
	 * can never tell whether the write failed.
	 */
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("scene", Scene);
			data.put("product_type", ProductType);
			data.put("product_id", ProductId);
			data.put("change_type", ChangeType);
			data.put("product_cnt_before", BeforeNum);
			data.put("product_cnt", ChangeNum);
			data.put("product_cnt_after", AfterNum);
			data.put("reason", Reason);
			data.put("event_type", "goods");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	@Override
	public String toString() {
		return String.format("Scene:%s, ProductType:%s, ProductId:%s, ChangeType:%s, BeforeNum:%d, " +
				"ChangeNum:%d, AfterNum:%d, Reason:%s \n", Scene, ProductType, ProductId, ChangeType,
				BeforeNum, ChangeNum, AfterNum, Reason);
	}
}
