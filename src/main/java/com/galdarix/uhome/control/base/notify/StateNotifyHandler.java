/*
 * Converts a device state notify's state string to a DeviceStatus with DeviceStatus.fromString. It
 * then passes that status, the error number and the sub devices to NotifyDispatcher. The instance
 * is a lazily created singleton, like the other handlers.
 */
package com.galdarix.uhome.control.base.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.base.device2.DeviceStatus;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;

public class StateNotifyHandler extends BaseNotifyHandler {

    private static class InstanceHolder {

        /**
         * Holder idiom: the handler is created once, on the first getInstance call.
         */
        public static StateNotifyHandler instance = new StateNotifyHandler();
    }

    public static StateNotifyHandler getInstance() {
        return InstanceHolder.instance;
    }

    private StateNotifyHandler() {
    }

    @Override
    protected void handleNotify(BasicNotify notify) {
        // The cast assumes a DeviceStateNotify; any other type throws ClassCastException.
        DeviceStateNotify stateNotify = (DeviceStateNotify) notify;
        // How fromString treats an unknown string decides the status that listeners receive.
        DeviceStatus status = DeviceStatus.fromString(stateNotify.getState());
        NotifyDispatcher.getInstance().notifyState(stateNotify.getFrom(), stateNotify.getDevId(), status, stateNotify.getErrNo(), stateNotify.getSubDev());
        Logger.log("notify device %s state msg %s", stateNotify.getDevId(), status);
    }


}
