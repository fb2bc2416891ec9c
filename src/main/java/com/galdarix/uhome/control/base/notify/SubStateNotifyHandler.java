/*
 * Passes a sub device state notify's list of sub states straight to NotifyDispatcher, then logs
 * the same list. The instance is a lazily created singleton, like the other handlers.
 */
package com.galdarix.uhome.control.base.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.base.json.notify.SubDeviceStateNotify;

public class SubStateNotifyHandler extends BaseNotifyHandler {
    private static class InstanceHolder {

        /**
         * Created once, on the first getInstance call, through the holder class.
         */
        public static SubStateNotifyHandler instance = new SubStateNotifyHandler();
    }

    public static SubStateNotifyHandler getInstance() {
        return InstanceHolder.instance;
    }

    private SubStateNotifyHandler() {
    }
    @Override
    protected void handleNotify(BasicNotify notify) {
        // The cast assumes a SubDeviceStateNotify; any other type throws ClassCastException.
        SubDeviceStateNotify stateNotify = (SubDeviceStateNotify) notify;
        // The sub state list from the notify is passed on as is, with no copy or conversion.
        NotifyDispatcher.getInstance().notifySubState(stateNotify.getFrom(), stateNotify.getDevId(), stateNotify.getSubStates());
        Logger.log("notify sub device %s sub state msg %s", stateNotify.getDevId(), stateNotify.getSubStates());
    }
}
