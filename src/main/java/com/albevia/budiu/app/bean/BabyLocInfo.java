/*
 * Holds one child location record as public string fields, with no behaviour.
 */
package com.albevia.budiu.app.bean;

public class BabyLocInfo {
	public String uid;
	public String lnglat;
	public String r;
	public String role;
	public String baby_nickname;
	public String ctime;
	public String address;
}
