/*
 * Carries a device's attribute list from a notification and hands it to the AttrNotifyHandler
 * singleton through getNotifyHandler. The device ID and sub-devices are inherited.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.base.notify.AttrNotifyHandler;
import com.galdarix.uhome.control.base.json.Attr;

import java.util.List;

public class DeviceAttrNotify extends BasicDeviceNotify {


	@JsonField(name = "attrs")
	private List<Attr> attrs;// 属性列表，不可为空

	protected DeviceAttrNotify() {

	}

	public List<Attr> getAttrs() {
		return attrs;
	}

	/**
	 * Only null throws; an empty list is accepted, and an attrs field left unset stays null.
	 */
	public void setAttrs(List<Attr> attrs) {
		if (null == attrs) {
			throw new IllegalArgumentException("attrs should not be null");
		}
		this.attrs = attrs;
	}

	@Override
	protected NotifyHandler getNotifyHandler() {
		return AttrNotifyHandler.getInstance();
	}

	@Override
	public String toString() {
		// A null attrs prints as [] exactly like an empty list, and subDev is left out.
		return "DeviceAttrNotify{" +
				"devId=" + getDevId() +
				", attrs=" + (attrs == null ? "[]" : attrs.toString()) +
				'}';
	}


}
