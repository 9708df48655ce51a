/*
 * Message posted on EventBus: an int type from the constants below, plus optional data and msg
 * fields set after construction.
 */
package com.talrator.tujun2.action;

public class EventBusModel<T> {
	public static final int TYPE_NOTIFICATION = 1;
	public static final int TYPE_INFO_CENTER = 2;
	public static final int TYPE_WARRING = 3;
	public static final int TYPE_REF_CAR_LIST = 4;
	public static final int TYPE_REF_FLOW_LIST = 5;

	public int type;
	public T data;
	public String msg;

	public EventBusModel(int type) {
		this.type = type;
	}
}
