/*
 * Pairs a title with a content string. HealthInfo holds an array of these as step_data.
 */
package com.albevia.budiu.app.bean;

public class DataStep {
	public String title;
	public String content;
}
