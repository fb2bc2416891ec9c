/*
 * Carries, for one device ID, a list of sub-device state groups and routes it to the
 * SubStateNotifyHandler singleton. Each SubStates entry pairs an int type with a list of Ids, and
 * each Ids entry pairs a sub-device id with an int state. The two nested classes are static, so
 * they can be built without an outer instance.
 */
package com.galdarix.uhome.control.base.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.base.notify.SubStateNotifyHandler;

import java.util.ArrayList;

public class SubDeviceStateNotify extends BasicNotify {
	
	@JsonField(name = "devId")
	private String devId;		// 设备 ID，不可为空
	
	@JsonField(name = "subStates")
	private ArrayList<SubStates> subStates;
	
	protected SubDeviceStateNotify() {
		
	}
	
	@Override
	protected NotifyHandler getNotifyHandler() {
		return SubStateNotifyHandler.getInstance();
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		if (TextUtils.isEmpty(devId)) {
			throw new IllegalArgumentException("devId should not be null");
		}
		this.devId = devId;
	}

	public ArrayList<SubStates> getSubStates() {
		return subStates;
	}

	/**
	 * Not null-checked, so getSubStates can return null and callers that iterate it must check
	 * first.
	 */
	public void setSubStates(ArrayList<SubStates> subStates) {
		this.subStates = subStates;
	}

	@Override
	public String toString() {
		// The list prints through SubStates.toString and Ids.toString, which nests their braces; a
		// null list prints "null".
		return "SubDeviceStateNotify{" +
				"devId=" + devId +
				", subStates=" + subStates +
				'}';
	}

	/**
	 * One sub-device entry; subid and state are plain ints and stay 0 when not set.
	 */
	public static class Ids {
		
		@JsonField(name = "subid")
		private int subid;
		
		@JsonField(name = "state")
		private int state;

		public int getSubid() {
			return subid;
		}

		public void setSubid(int subid) {
			this.subid = subid;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		@Override
		public String toString() {
			return "Ids{" +
					"subid=" + subid +
					", state=" + state +
					'}';
		}
		
	}
	
	/**
	 * Groups sub-device entries under one int type; ids is not checked and may be null.
	 */
	public static class SubStates {

		@JsonField(name = "type")
		private int type;
		
		@JsonField(name = "ids")
		private ArrayList<Ids> ids;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public ArrayList<Ids> getIds() {
			return ids;
		}

		public void setIds(ArrayList<Ids> ids) {
			this.ids = ids;
		}

		@Override
		public String toString() {
			return "SubStates{" +
					"type=" + type +
					", ids=" + ids +
					'}';
		}
	}
}
