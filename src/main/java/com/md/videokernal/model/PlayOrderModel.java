/*
 * Holds one play-order entry read from JSON. optInt gives 0 for a missing or non-numeric field, so
 * a partial entry still builds.
 */
package com.md.videokernal.model;

import org.json.JSONObject;

/**
 * One row of play_order, as the pull response's orders give it.
 */
public class PlayOrderModel {

	private int id;
	private int play_id;
	private int task_id;

	public PlayOrderModel(JSONObject json) {
		id = json.optInt("id");
		play_id = json.optInt("play_id");
		task_id = json.optInt("task_id");
	}

	public int getId() {
		return id;
	}

	public int getPaly_id() {
		return play_id;
	}

	public int getTask_id() {
		return task_id;
	}
}
