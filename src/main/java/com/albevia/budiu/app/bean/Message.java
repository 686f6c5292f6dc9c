/*
 * Holds one message record as strings, with a key=value toString for logging.
 */
package com.albevia.budiu.app.bean;

public class Message {
	public String msg_id;
	public String phone;
	public String mac;
	public String title;
	public String content;
	public String create_time;
	public String states;
	public String icon;
	public String point;
	
	@Override
	public String toString() {
		// All nine fields appear in declaration order, and a null field prints as null.
		return "{" + "msg_id=" + msg_id + ";" + "phone=" + phone + ";" + 
	"mac=" + mac + ";" + "title=" + title + ";" + "content=" + content + ";" + "create_time=" + create_time + ";" + "states=" + states + ";" + "icon=" + icon +";"+"point="+point+"}";
	}
}
