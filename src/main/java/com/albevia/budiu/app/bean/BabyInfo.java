/*
 * Holds one bound child record as plain strings, with a field-by-field copy into another instance
 * and a semicolon-separated key=value text form.
 */
package com.albevia.budiu.app.bean;

public class BabyInfo {
	public String uid;
	public String mac;
	public String baby_nickname;
	public String baby_icon;
	public String baby_gender;
	public String baby_age;
	public String baby_birthday;
	public String baby_height;
	public String baby_weight;
	public String bind_time;
	public String role;
	public String role_icon;
	public String phone;
	public String status;
	public String bluetooth;
	public String gsm;
	public String num;
	public String admin;
	public String sos_id;
	public String safe;
	
	/**
	 * Copies each of the twenty fields into dest by reference, overwriting whatever dest held, so
	 * dest must not be null. Strings are immutable, so later changes to either object do not show
	 * in the other. A field added to the class must also be added here and in toString, or it is
	 * silently dropped.
	 */
	public void copy(BabyInfo dest) {
		dest.uid = uid;
		dest.mac = mac;
		dest.baby_nickname = baby_nickname;
		dest.baby_icon = baby_icon;
		dest.baby_gender = baby_gender;
		dest.baby_age = baby_age;
		dest.baby_birthday = baby_birthday;
		dest.baby_height = baby_height;
		dest.baby_weight = baby_weight;
		dest.bind_time = bind_time;
		dest.role = role;
		dest.role_icon = role_icon;
		dest.phone = phone;
		dest.status = status;
		dest.bluetooth = bluetooth;
		dest.gsm = gsm;
		dest.num = num;
		dest.admin = admin;
		dest.sos_id = sos_id;
		dest.safe = safe;
	}
	
	@Override
	public String toString() {
		// Produces key=value pairs joined by semicolons inside braces, not JSON. Concatenation
		// turns a null field into the word null, so unset fields stay visible in the output.
		return "{" + "uid=" + uid + ";" + "mac=" + mac + ";" + "baby_nickname=" + baby_nickname + ";" + "baby_icon=" +
				baby_icon + ";" + "baby_gender=" + baby_gender + ";" + "baby_age=" + baby_age + ";" + "baby_birthday=" +
				baby_birthday + ";" + "baby_height=" + baby_height + ";" + "baby_weight=" + baby_weight + ";" +
				"bind_time=" + bind_time + ";" + "role=" + role + ";" + "role_icon=" + role_icon + ";" + "phone=" + phone +
				";" + "status=" + status + ";" + "bluetooth=" + bluetooth + ";" + "gsm=" + gsm + ";" + "num=" + num + ";" +
				"admin=" + admin + ";" + "sos_id=" + sos_id + ";" + "safe=" + safe + "}";
	}
}
