/*
 * Plain holder whose five fields carry the same names as the keys onNotifyMessageOpened writes
 * into its JSON, each with a getter and setter and no validation. rom_type is a boxed Byte, and
 * every field starts null until set, so readers must handle null.
 */
package com.lantelor.xiaozaokjmain.framework.jpush.bean;

import com.lantelor.xiaozaokjmain.module.PayMarker;

public class PushMessageBean implements PayMarker {
	private String n_content;
	private Object n_extras;
	private String n_title;
	private Byte rom_type;
	private String msg_id;

	public String getN_content() {
		return this.n_content;
	}

	public Object getN_extras() {
		return this.n_extras;
	}

	public String getN_title() {
		return this.n_title;
	}

	public Byte getRom_type() {
		return this.rom_type;
	}

	public void setN_content(String n_content) {
		this.n_content = n_content;
	}

	public void setN_extras(Object n_extras) {
		this.n_extras = n_extras;
	}

	public void setN_title(String n_title) {
		this.n_title = n_title;
	}

	public void setRom_type(Byte rom_type) {
		this.rom_type = rom_type;
	}

	public String getMsg_id() {
		return this.msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
}
