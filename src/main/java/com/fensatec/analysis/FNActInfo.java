/*
 * Holds one activity event's scene, id, action and progress as text, and turns them into a JSON
 * object for reporting or into a one-line log string.
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

public class FNActInfo {
	
	public String Scene;
	public String ActivityId;
	public String Action;
	public String Progress;
	
	public FNActInfo(String scene, String activity_id, String action, String progress) {
		Scene = scene;
		ActivityId = activity_id;
		Action = action;
		Progress = progress;
	}
	
	/**
	 * The key names differ from the field names, for example Action is written as
	 * "activity_action". In org.json a null value removes the key, so null fields are left out. A
	 * JSONException is only printed, and the object is still returned.
	 */
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("scene", Scene);
			data.put("activity_id", ActivityId);
			data.put("activity_action", Action);
			data.put("progress", Progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	@Override
	public String toString() {
		return String.format("Scene:%s, ActivityId:%s, Action:%s, Progress:%s \n",
				Scene, ActivityId, Action, Progress);
	}
}
