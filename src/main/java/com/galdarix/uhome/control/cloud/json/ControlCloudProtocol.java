/*
 * Hands each of the five cloud notify names from ProtocolConst, paired with its notify class, to
 * ProtocolProcessor.registerProtocol. CloudControlService's constructor calls register, and that
 * singleton is built once, so the pairings are set before the service is used. Adding a notify
 * type needs a name in ProtocolConst and a line here.
 */
package com.galdarix.uhome.control.cloud.json;

import com.galdarix.uhome.base.json.ProtocolProcessor;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;

public class ControlCloudProtocol {

	public static void register() {
		ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_CLOUD_BUSINESS, CloudBusinessNotify.class);
		ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_CLOUD_STATE, CloudStateNotify.class);
		ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_BIND, DeviceBindNotify.class);
		ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_UNBIND, DeviceUnbindNotify.class);
		ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_INVALID_TOKEN, InvalidTokenNotify.class);
	}
}
