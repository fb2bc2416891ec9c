/*
 * Records whether a device is a main device or a sub device. A main device owns a list of
 * ControlDevice attributes. A sub device instead points at its main device's BaseDeviceInfo and
 * carries a sub type and index. setMain and setSub switch between the two roles, and attrs exists
 * only after setMain.
 */
package com.galdarix.uhome.control.base.info;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.BaseDeviceInfo;
import com.galdarix.uhome.control.base.device2.ControlDevice;

import java.util.ArrayList;

public class SubDeviceInfo {
    private BaseDeviceInfo mainDevice ;//主设备
    private int subType;//子设备类型
    private int subIndex;//子设备id
    private ArrayList<ControlDevice>attrs ;//不同device属性集合, 仅主设备有
    public void setMain(){
        Logger.log( "This is a main device!!!");
        // Each call replaces the list, so attributes added earlier are dropped.
        this.attrs  = new ArrayList<>();
    }
    public void setSub(BaseDeviceInfo mainDevice,int subType,int subIndex){
        Logger.log( "This is a sub device!!!");
        this.mainDevice = mainDevice;
        this.subType = subType;
        this.subIndex = subIndex;
        // Sub devices keep no attribute list, so addAttr after setSub throws NullPointerException.
        this.attrs =null;
    }

    public  BaseDeviceInfo getMainDevice(){ return mainDevice;}
    public ArrayList<ControlDevice> getAttrs(){ return attrs;}
    /**
     * Requires a prior setMain call; before that attrs is null.
     */
    public void addAttr(ControlDevice attr){ this.attrs.add(attr);}

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    @Override
    public String toString() {
        // Prints only type and index, e.g. subType 3 and subIndex 1 give SubDeviceInfo{3-1}.
        return "SubDeviceInfo{" +subType+"-"+subIndex +
                '}';
    }
}
