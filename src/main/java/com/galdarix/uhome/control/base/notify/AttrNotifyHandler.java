/*
 * Turns a device attribute notify into a list of DeviceAttribute objects and hands it to
 * NotifyDispatcher for delivery to listeners. handleNotify overrides BaseNotifyHandler's hook for
 * each incoming notify. The single instance is created lazily through a holder class.
 */
package com.galdarix.uhome.control.base.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.base.device2.DeviceAttribute;
import com.galdarix.uhome.control.base.json.Attr;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;

import java.util.ArrayList;

public class AttrNotifyHandler extends BaseNotifyHandler {

    /**
     * Holder idiom: the instance is built once, on the first getInstance call.
     */
    private static class InstanceHolder {

        public static AttrNotifyHandler instance = new AttrNotifyHandler();
    }

    public static AttrNotifyHandler getInstance() {
        return InstanceHolder.instance;
    }

    private AttrNotifyHandler() {
    }

    /**
     * This static field is initialized when the class loads, which happens before InstanceHolder
     * creates the instance. Its place after the constructor does not matter.
     */
    public static Converter<Attr, DeviceAttribute> attrConverter = new Converter<Attr, DeviceAttribute>() {
        @Override
        public DeviceAttribute convert(Attr source) {
            return new DeviceAttribute(source.getName(), source.getValue());
        }
    };

    @Override
    protected void handleNotify(BasicNotify notify) {
        // The cast assumes a DeviceAttrNotify; any other type throws ClassCastException.
        DeviceAttrNotify attrNotify = (DeviceAttrNotify) notify;
        ArrayList<DeviceAttribute> attrs = CollectionUtils.transformList(attrNotify.getAttrs(), attrConverter);
        NotifyDispatcher.getInstance().notifyAttr(attrNotify.getFrom(), attrNotify.getDevId(), attrs, attrNotify.getSubDev());
        Logger.log("notify device %s attr msg %s", attrNotify.getDevId(), attrs);
    }
}
