/*
 * Covers the device list, adding a robot over Wi-Fi or from a share QR code, sharing an owned
 * robot, and editing timers. Each test seeds the user's cloud device map before launch and drives
 * the app with host commands. It then checks the screen text, the toast, and the cloud or robot
 * state the action should change. setTime writes the time picker's hour and minute directly
 * through its view.
 */
package com.galdarix.TABcleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TimePicker;

import com.galdarix.stub.AppHost;
import com.galdarix.stub.CloudServer;
import com.galdarix.uhome.stub.NativeCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The device screens (A11, A13-A16) from the app's launcher, against the cloud stand-in and the robots
 * of the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreensTest extends AppScreens {

    /**
     * The robot id most tests use; robot() reads its uplusId from the native core, so the native
     * core must know this id.
     */
    private static final String ROBOT = "C8934641A001";
    private CloudServer.User user;

    @Before
    public void addUser() throws Exception {
        user = cloud.addUser(PHONE, "secret1");
    }

    @Test
    public void a11_listShowsBoundAndLanRobotsRefreshesAndUnbinds() throws Exception {
        user.devices.put(ROBOT, robot(ROBOT, "hall robot", "owner"));
        String list = launch(PHONE, "secret1");
        assertTrue(list, list.contains("\"hall robot\""));
        // Besides the bound robot, the list shows a second entry, named by the app, that the cloud
        // map never held.
        assertTrue(list, list.contains("\"扫地机器人1\""));
        list = run("wait 4000");
        assertTrue(list, list.contains("item_tv_status TextView \"本地就绪\""));

        user.devices.put("C8934641A002", robot("C8934641A002", "bedroom robot", "owner"));
        // Pull-to-refresh must fetch the robot that was added to the cloud after launch.
        run("pull swipeLayout");
        assertTrue(run("wait 1500").contains("\"bedroom robot\""));

        // A long press on the first entry opens the unbind dialog, button1 confirms it, and the
        // robot must then leave the cloud map.
        run("long devicelist_lv_device 0");
        run("tap button1");
        assertEquals("解绑成功", toast());
        assertFalse(user.devices.containsKey(ROBOT));
    }

    @Test
    public void a13_aRobotIsAddedByWifiAndBound() throws Exception {
        launch(PHONE, "secret1");
        run("tap devicelist_ll_add");
        run("tap adddevice_rl_t230s");
        // The Wi-Fi field comes prefilled with the host's SSID.
        assertTrue(run("tap addset_btn_next").contains("wifiadd_et_wifi EditText \"" + AppHost.WIFI_SSID + "\""));
        run("type wifiadd_et_password wifipass");
        run("tap wifiadd_btn_connect");
        String list = run("wait 4000");
        assertTrue(list, list.startsWith("== DeviceListActivity"));
        assertTrue(list, list.contains("\"TAB-T320S\""));
        // The user started with no devices, so the only key in the map is the newly bound robot,
        // and its stored SSID must match.
        String added = user.devices.keySet().iterator().next();
        assertEquals(AppHost.WIFI_SSID, NativeCore.get().robot(added).wifiSsid());
    }

    @Test
    public void a14_aSharedRobotIsAddedByItsQrCode() throws Exception {
        CloudServer.User owner = cloud.addUser("13900139000", "secret2");
        owner.devices.put(ROBOT, robot(ROBOT, "hall robot", "owner"));
        launch(PHONE, "secret1");
        run("open AddDeviceActivity");
        run("tap adddevice_ll_qr");
        // A QR text that is not a share code shows an error, and back leaves that screen.
        assertTrue(run("qr not a share code").contains("请扫描正确的二维码"));
        run("back");
        // The share code is JSON with a deviceInfo array of name, device id and uplusID; binding
        // it adds the robot to this user as shared, under the name taken from the code.
        run("qr {\"deviceInfo\":[{\"deviceName\":\"客厅机器人\",\"deviceID\":\"" + ROBOT + "\",\"uplusID\":\""
                + NativeCore.get().robot(ROBOT).uplusId + "\"}]}");
        String list = run("tap title_right_tv");
        assertTrue(list, list.startsWith("== DeviceListActivity"));
        assertEquals("share", user.devices.get(ROBOT).getString("authType"));
        assertEquals("客厅机器人", user.devices.get(ROBOT).getString("name"));
    }

    @Test
    public void a15_theOwnerSharesARobotByScanningTheOtherUsersQr() throws Exception {
        CloudServer.User friend = cloud.addUser("13900139000", "secret2");
        user.devices.put(ROBOT, robot(ROBOT, "hall robot", "owner"));
        user.devices.put("C8934641A002", robot("C8934641A002", "lent robot", "share"));
        launch(PHONE, "secret1");
        run("tap title_left");
        run("tap setting_rl_deviceshare");
        // Index 1 is the robot held by share, which cannot be shared on; index 0, which is owned,
        // opens the scanner.
        run("tap share_lv_device 1");
        assertEquals("您不是该设备的管理者，无法分享此设备", toast());
        assertTrue(run("tap share_lv_device 0").startsWith("== MipcaActivityCapture"));
        // Scanning the friend's openId shares the owned robot with them, with authType share.
        run("qr " + friend.openId);
        assertEquals("分享成功", toast());
        assertEquals("share", friend.devices.get(ROBOT).getString("authType"));
    }

    @Test
    public void a15_aUserWithNoRobotsIsOfferedToAddOneOnTheShareList() throws Exception {
        launch(PHONE, "secret1");
        run("tap title_left");
        run("tap setting_rl_deviceshare");
        // With no robots, the share list offers an add entry instead of rows.
        assertTrue(run("wait 1500").contains("deviceshare_rl_add RelativeLayout"));
    }

    @Test
    public void a16_timersAreAddedEditedCheckedAndDeleted() throws Exception {
        user.devices.put(ROBOT, robot(ROBOT, "hall robot", "owner"));
        launch(PHONE, "secret1");
        run("wait 3000");
        run("tap devicelist_lv_device 0");
        run("tap control_iv_reservation");
        run("tap title_right");
        setTime(8, 30);
        run("tap timesetting_btn_mon");
        // Saving a day with no cleaning mode is refused with a toast.
        run("tap title_right_tv");
        assertEquals("请设置清扫模式.", toast());
        run("tap timesetting_btn_random");
        String list = run("tap title_right_tv");
        assertEquals("预约成功", toast());
        assertTrue(list, list.contains("time_lv_time SilderListView [1 items]"));
        assertTrue(list, list.contains("\"08:30\""));

        run("tap title_right");
        // A timer with the same time and day is refused as a duplicate even with a different mode,
        // so the list keeps one entry.
        setTime(8, 30);
        run("tap timesetting_btn_mon");
        run("tap timesetting_btn_plan");
        run("tap title_right_tv");
        assertEquals("请忽重复添加！", toast());
        run("back");

        // Opening the saved timer and switching it to the border mode updates its row in place.
        run("tap time_lv_time 0");
        run("tap timesetting_btn_border");
        list = run("tap title_right_tv");
        assertEquals("修改成功", toast());
        assertTrue(list, list.contains("\"沿边式\""));

        run("tap item_iv_delete");
        list = run("tap button1");
        assertTrue(list, list.contains("time_lv_time SilderListView [0 items]"));
    }

    private void setTime(int hour, int minute) {
        TimePicker picker = (TimePicker) host.view("timesetting_tp_time");
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }
}
