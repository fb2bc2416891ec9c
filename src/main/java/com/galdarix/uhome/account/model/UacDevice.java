/*
 * Holds one device entry: an id and a name, nested attribute, type, module, location and address
 * objects, and a status flag, each with a JsonField name matching its field. Accessors store and
 * return values exactly as given, and only status has a starting value.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

public class UacDevice {

    @JsonField(name = "id")
    private String id;
    @JsonField(name = "name")
    private String name;
    @JsonField(name = "attrs")
    private UacDeviceAttribute attrs;
    @JsonField(name = "typeInfo")
    private UacDeviceTypeInfo typeInfo;
    @JsonField(name = "deviceModules")
    private UacDeviceModulesInfo[] deviceModules;
    @JsonField(name = "location")
    private UacDeviceLocation location;
    @JsonField(name = "address")
    private UacDeviceAddress address;
    @JsonField(name = "status")
    private Boolean status = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UacDeviceAttribute getAttrs() {
        return attrs;
    }

    public void setAttrs(UacDeviceAttribute attrs) {
        this.attrs = attrs;
    }

    public UacDeviceTypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(UacDeviceTypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }

    /**
     * Returns the stored array itself, so changes made through it reach this device.
     */
    public UacDeviceModulesInfo[] getDeviceModules() {
        return deviceModules;
    }

    public void setDeviceModules(UacDeviceModulesInfo[] deviceModules) {
        this.deviceModules = deviceModules;
    }

    public UacDeviceLocation getLocation() {
        return location;
    }

    public void setLocation(UacDeviceLocation location) {
        this.location = location;
    }
    public UacDeviceAddress getAddress() {
        return address;
    }

    public void setAddress(UacDeviceAddress address) {
        this.address = address;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
