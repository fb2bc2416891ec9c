package com.galdarix.TABcleanrobot;

import com.galdarix.stub.AppHost;
import com.galdarix.stub.CloudServer;
import com.galdarix.uhome.stub.NativeCore;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/**
 * What the screen tests share: the app on the start's host, with the cloud stand-in, driven by the
 * host's typed commands.
 */
abstract class AppScreens {

    static final String PHONE = "13800138000";
    AppHost host;
    CloudServer cloud;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        host.boot();
        cloud = host.cloud();
    }

    String run(String command) throws Exception {
        return host.command(command);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A robot of the native stand-in as the cloud lists it for a user. */
    static JSONObject robot(String id, String name, String authType) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("authType", authType)
                .put("typeInfo", new JSONObject().put("typeId", NativeCore.get().robot(id).uplusId));
    }

    /** Starts the app with saved credentials: the splash logs in and opens the device list. */
    String launch(String phone, String password) throws Exception {
        // clear() comes first so keys saved by an earlier launch don't carry over.
        HaierApplication.editor.clear().putString("loginId", phone).putString("password", password).commit();
        host.launch();
        // The wait lets the splash's login finish. The returned text is the screen shown
        // afterwards.
        return run("wait 2500");
    }
}
