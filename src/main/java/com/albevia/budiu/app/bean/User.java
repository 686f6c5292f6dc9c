/*
 * Holds a user record tied to one device and child as string fields, with a semicolon-separated
 * key=value text form.
 */
package com.albevia.budiu.app.bean;

public class User {
	public String id;
	public String uid;
	public String mac;
	public String baby_nickname;
	public String baby_icon;
	public String gender;
	public String baby_age;
	public String bind_time;
	public String role;
	public String phone;
	public String status;
	public String create_time;
	public String update_time;
	public String hicon;
	
	@Override
	public String toString() {
		// Covers all fourteen fields in declaration order. A null field prints as the word null,
		// not as an empty value.
		return "{" + "id=" + id + ";" + "uid=" + uid + ";" + "mac=" + mac + ";" + "baby_nickname=" + baby_nickname + ";" +
				"baby_icon=" + baby_icon + ";" + "gender=" + gender + ";" + "baby_age=" + baby_age + ";" +
				"bind_time=" + bind_time + ";" + "role=" + role + ";" + "phone=" + phone + ";" + "status=" + status 
				+ ";" + "create_time=" + create_time + ";" + "update_time=" + update_time + ";" + "hicon=" + hicon + "}";
	}
}
