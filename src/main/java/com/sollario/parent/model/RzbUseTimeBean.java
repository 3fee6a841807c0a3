/*
 * Gson target holding two durations from the "data" object, game and video, kept as the strings
 * the reply sends with no parsing here.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class RzbUseTimeBean extends ResponeBase {

	@SerializedName("data")
	public UseTimeData data = new UseTimeData();
	
	public class UseTimeData {
		@SerializedName("game_duration")
		public String game_duration;
		@SerializedName("video_duration")
		public String video_duration;
	}
	
}
