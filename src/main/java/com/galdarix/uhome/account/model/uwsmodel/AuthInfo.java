package com.galdarix.uhome.account.model.uwsmodel;

import com.galdarix.library.json.annotation.JsonField;

/**
 * Three boxed Boolean flags, view, set and control, each null until it is set.
 */
public class AuthInfo {

    @JsonField(name = "view")
    private Boolean view;
    @JsonField(name = "set")
    private Boolean set;
    @JsonField(name = "control")
    private Boolean control;

    /**
     * These getters return Boolean, so an unset flag comes back null. Using it directly in a
     * condition unboxes it and throws NullPointerException.
     */
    public Boolean getView() {
        return view;
    }

    public void setView(Boolean view) {
        this.view = view;
    }

    public Boolean getSet() {
        return set;
    }

    public void setSet(Boolean set) {
        this.set = set;
    }

    public Boolean getControl() {
        return control;
    }

    public void setControl(Boolean control) {
        this.control = control;
    }
}
