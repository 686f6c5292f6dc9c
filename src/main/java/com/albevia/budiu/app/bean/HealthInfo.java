/*
 * Holds an activity summary for a device as strings. step_data is an array of DataStep
 * title/content pairs. The class has no behaviour.
 */
package com.albevia.budiu.app.bean;

public class HealthInfo {
	public String uid;
	public String mac;
	public String all_steps;
	public String firstdate;
	public String title1;
	public String exe_duration;
	public String distance;
	public String title2;
	public String date;
	public String exaust;
	public String rest_duration;
	public DataStep[] step_data;
}
