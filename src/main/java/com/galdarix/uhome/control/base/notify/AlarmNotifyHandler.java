/*
 * Turns a device alarm notify into a list of DeviceAlarm objects and hands it to NotifyDispatcher,
 * which passes delivery to listeners through execute. handleNotify overrides BaseNotifyHandler's
 * hook for each incoming notify. The single instance is created lazily through a holder class.
 */
package com.galdarix.uhome.control.base.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.base.device2.DeviceAlarm;
import com.galdarix.uhome.control.base.json.Alarm;
import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;

import java.util.ArrayList;

public class AlarmNotifyHandler extends BaseNotifyHandler {

    /**
     * Maps each Alarm to a DeviceAlarm, carrying over only the name and the value.
     */
    public static Converter<Alarm, DeviceAlarm> alarmConverter = new Converter<Alarm, DeviceAlarm>() {
        @Override
        public DeviceAlarm convert(Alarm source) {
            return new DeviceAlarm(source.getName(), source.getValue());
        }
    };


    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, with no
     * explicit locking.
     */
    private static class InstanceHolder {

        public static AlarmNotifyHandler instance = new AlarmNotifyHandler();
    }

    public static AlarmNotifyHandler getInstance() {
        return InstanceHolder.instance;
    }

    private AlarmNotifyHandler() {
    }

    @Override
    protected void handleNotify(BasicNotify notify) {
        // The cast assumes the notify is a DeviceAlarmNotify; any other type throws
        // ClassCastException.
        DeviceAlarmNotify alarmNotify = (DeviceAlarmNotify) notify;
        ArrayList<DeviceAlarm> alarms = CollectionUtils.transformList(alarmNotify.getAlarms(), alarmConverter);
        // Source, device id and sub devices are copied from the notify unchanged.
        NotifyDispatcher.getInstance().notifyAlarm(alarmNotify.getFrom(), alarmNotify.getDevId(), alarms, alarmNotify.getSubDev());
        Logger.log("notify device %s alarm msg %s", alarmNotify.getDevId(), alarms);
    }

}
