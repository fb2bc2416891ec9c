/*
 * Drives one robot's control screen through the app: opening it from the device list, starting
 * cleaning, and switching mode, wind and direction. It then sends the robot to recharge, renames
 * it and raises an alarm. Each step checks both the rendered screen text and the attribute values
 * the robot received, so the UI and the device state are verified together.
 */
package com.galdarix.TABcleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.stub.CloudServer;
import com.galdarix.uhome.stub.NativeCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The control screen (A12) from the app's launcher, against the cloud stand-in and the robots of
 * the native stand-in. It has a class, and so a process, of its own: the SDK's state outlives an
 * app restart within one process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceControlScreenTest extends AppScreens {

    private static final String ROBOT = "C8934641A001";
    private CloudServer.User user;

    @Before
    public void addUser() throws Exception {
        user = cloud.addUser(PHONE, "secret1");
    }

    @Test
    public void a12_controlStartsSteersAndDocksTheRobot() throws Exception {
        user.devices.put(ROBOT, robot(ROBOT, "hall robot", "owner"));
        // A second robot gives the list an entry at index 1, and tapping it shows the
        // not-connected toast instead of opening the control screen.
        user.devices.put("C8934641A004", robot("C8934641A004", "far robot", "owner"));
        launch(PHONE, "secret1");
        // The extra wait lets the device list settle before the first tap.
        run("wait 3000");
        run("tap devicelist_lv_device 1");
        assertEquals("设备未连接!", toast());

        String screen = run("tap devicelist_lv_device 0");
        assertTrue(screen, screen.startsWith("== DeviceControlActivity"));
        assertTrue(screen, screen.contains("control_tv_work TextView \"待机中\""));
        run("tap control_iv_center");
        screen = run("wait 1000");
        assertTrue(screen, screen.contains("control_tv_work TextView \"清扫中\""));
        // Attribute values are compared as the exact strings the robot stored after the tap.
        assertEquals("314003", NativeCore.get().robot(ROBOT).attrs.get("6140b1"));

        run("tap control_iv_planning");
        run("tap control_iv_wind");
        run("tap control_iv_down");
        screen = run("wait 1000");
        assertTrue(screen, screen.contains("control_tv_mode TextView \"规划清扫\""));
        assertTrue(screen.contains("control_tv_wind TextView \"强力\""));
        assertEquals("314004", NativeCore.get().robot(ROBOT).attrs.get("2140b4"));
        // The planning, wind and down taps each set a separate attribute, and each is checked
        // here.
        assertEquals("314002", NativeCore.get().robot(ROBOT).attrs.get("2140b3"));
        assertEquals("314002", NativeCore.get().robot(ROBOT).attrs.get("2140b5"));

        run("tap control_iv_Recharge");
        assertTrue(run("wait 1000").contains("control_tv_work TextView \"回充中\""));

        run("tap control_tv_title");
        run("type dialog_edit kitchen robot");
        // On this dialog dialog_negative saves the name, which must then show in the title and in
        // the user's cloud record.
        run("tap dialog_negative");
        assertTrue(run("wait 1000").contains("control_tv_title TextView \"kitchen robot\""));
        assertEquals("kitchen robot", user.devices.get(ROBOT).getString("name"));

        NativeCore.get().raiseAlarm(ROBOT, "514006");
        screen = run("wait 1000");
        assertTrue(screen, screen.contains("碰撞开关异常"));

        // once the screen is left, its alarm dialog no longer opens over the list
        run("tap button1");
        assertTrue(run("back").startsWith("== DeviceListActivity"));
        NativeCore.get().raiseAlarm(ROBOT, "514006");
        screen = run("wait 1000");
        assertTrue(screen, screen.startsWith("== DeviceListActivity") && !screen.contains("碰撞开关异常"));
    }
}
