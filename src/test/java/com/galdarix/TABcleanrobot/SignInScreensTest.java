/*
 * Exercises login, registration, password recovery and change, settings and the personal center,
 * the user's QR code, cache clearing, chat, and token entry. Two further tests cover network
 * failures. launchToLogin clears the saved preferences so the splash falls through to login. login
 * fills both fields, taps the button and returns the screen that follows, and loggedIn chains
 * these with a fresh cloud user. The failure tests point the app's server address elsewhere
 * through a system property and restore the cloud's address in finally, so later tests reach the
 * cloud again.
 */
package com.galdarix.TABcleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galdarix.TABcleanrobot.util.AES256;
import com.galdarix.library.http.ServerRedirect;
import com.galdarix.TABcleanrobot.util.SHA256;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The sign-in and account screens (A1-A10, A17) from the app's launcher, against the cloud, chat
 * and native stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInScreensTest extends AppScreens {

    /** Starts the app with nothing saved: the splash gives way to the login screen. */
    private String launchToLogin() throws Exception {
        // Clearing the editor leaves no saved login id or password for the splash to use.
        HaierApplication.editor.clear().commit();
        host.launch();
        return run("wait 2500");
    }

    private String login(String phone, String password) throws Exception {
        run("type login_et_phone " + phone);
        run("type login_et_password " + password);
        return run("tap main_btn_login");
    }

    private static String last(String text, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(text);
        String found = null;
        while (m.find()) {
            found = m.group(1);
        }
        return found;
    }

    @Test
    public void a1_savedCredentialsLogInFromTheSplashAndNoneLeadToLogin() throws Exception {
        // The first launch, with nothing saved, must stop at login; after credentials are saved, a
        // second launch must go straight to the device list.
        assertTrue(launchToLogin().startsWith("== LoginActivity"));
        cloud.addUser(PHONE, "secret1");
        HaierApplication.editor.putString("loginId", PHONE).putString("password", "secret1").commit();
        host.launch();
        String screen = run("wait 2000");
        assertTrue(screen, screen.startsWith("== DeviceListActivity"));
        // The login must also store the cloud user's openId on the application class.
        assertEquals(cloud.user(PHONE).openId, HaierApplication.openId);
    }

    @Test
    public void a2_loginChecksInputAsksForACaptchaAfterFailuresAndReachesTheDeviceList() throws Exception {
        cloud.addUser(PHONE, "secret1");
        launchToLogin();
        login("12345", "secret1");
        // 12345 fails the phone check; with a valid phone, 12345 as the password fails the
        // password check.
        assertEquals("请输入正确的手机号码！", toast());
        login(PHONE, "12345");
        assertEquals("请输入正确的密码！", toast());

        // Two wrong passwords make the next login ask for a captcha, even with the right password,
        // and show the captcha field.
        login(PHONE, "wrong-1");
        assertEquals("用户名或密码错误", toast());
        login(PHONE, "wrong-2");
        String screen = login(PHONE, "secret1");
        assertEquals("请输入验证码再次登录", toast());
        assertTrue(screen.contains("login_et_pic_ver"));

        // The captcha answer comes from the cloud; with it the login reaches the device list, and
        // the chat client is signed in under the phone number.
        run("type login_et_pic_ver " + cloud.captchaAnswer());
        screen = run("tap main_btn_login");
        assertTrue(screen, screen.startsWith("== DeviceListActivity"));
        assertEquals(PHONE, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void a3_registerWithCaptchaAndSmsCode() throws Exception {
        launchToLogin();
        run("tap main_tv_register");
        run("type register_et_phone " + PHONE);
        run("type register_et_pic_ver " + cloud.captchaAnswer());
        String screen = run("tap register_btn_ver");
        // Requesting the SMS code starts a countdown on the button, which shows 59s right after
        // the tap.
        assertTrue(screen.contains("register_btn_ver Button \"59s\""));
        // Typing a password brings register_ll_pswd into the screen dump.
        assertTrue(run("type register_et_password abc123!X").contains("register_ll_pswd"));

        // The repeated password is checked before the SMS code: the mismatch is reported first,
        // then the wrong code 000000.
        run("type register_et_repassword abc123");
        run("tap register_btn_next");
        assertEquals("两次输入的密码不同", toast());
        run("type register_et_repassword abc123!X");
        run("type register_et_ver 000000");
        run("tap register_btn_next");
        assertEquals("短信验证码错误", toast());

        run("type register_et_ver " + cloud.code(PHONE));
        screen = run("tap register_btn_next");
        assertEquals("注册成功", toast());
        assertTrue(screen.startsWith("== LoginActivity"));
        // The new account must then log in with the password it was registered with.
        assertTrue(login(PHONE, "abc123!X").startsWith("== DeviceListActivity"));
    }

    @Test
    public void a4_registerAndLoginBySmsCodeOpensTheFirstRunPrompt() throws Exception {
        launchToLogin();
        // Register2Activity is opened directly with the phone and password given in the open
        // command, skipping the first step.
        run("open Register2Activity phone=" + PHONE + " password=secret1");
        run("type register2_et_Verification " + cloud.code(PHONE));
        String screen = run("tap register2_btn_next");
        // A new account's first screen is the first-run add-device prompt, and the cloud must now
        // hold the user.
        assertTrue(screen, screen.startsWith("== FirstAddDeviceActivity"));
        assertNotNull(cloud.user(PHONE));
    }

    @Test
    public void a5_recoverThePasswordBySms() throws Exception {
        cloud.addUser(PHONE, "secret1");
        launchToLogin();
        run("tap main_tv_forgetpwd");
        // An unknown number stops at the first step with 用户不存在 (user does not exist).
        run("type backpassword_et_phone 13900000000");
        run("tap backpasswrod_btn_next");
        assertEquals("用户不存在", toast());
        run("type backpassword_et_phone " + PHONE);
        assertTrue(run("tap backpasswrod_btn_next").startsWith("== BackPassword2Activity"));
        run("type backpassword2_et_verification " + cloud.code(PHONE));
        run("type backpassword2_et_password newpass1");
        run("type backpassword2_et_repassword newpass1");
        String screen = run("tap backpassword2_btn_next");
        assertEquals("密码重置成功", toast());
        assertTrue(screen.startsWith("== LoginActivity"));
        assertEquals("newpass1", cloud.user(PHONE).password);
    }

    private void loggedIn() throws Exception {
        cloud.addUser(PHONE, "secret1");
        launchToLogin();
        assertTrue(login(PHONE, "secret1").startsWith("== DeviceListActivity"));
    }

    @Test
    public void a6_changeThePasswordFromThePersonalCenter() throws Exception {
        loggedIn();
        run("tap title_left");
        run("tap setting_rl_personalcenter");
        run("tap personal_rl_password");
        // The field named revisepassword_et_phone takes the old password here, and a wrong one
        // blocks the change.
        run("type revisepassword_et_phone wrong-old");
        run("type revisepassword_et_password newpass1");
        run("type revisepassword_et_repassword newpass1");
        run("tap revisepassword_btn_update");
        assertEquals("原密码错误", toast());
        run("type revisepassword_et_phone secret1");
        run("tap revisepassword_btn_update");
        assertEquals("修改成功", toast());
        assertEquals("newpass1", cloud.user(PHONE).password);
    }

    @Test
    public void a7_settingsShowTheNicknameAndLogOutToLogin() throws Exception {
        loggedIn();
        // The nickname is changed in the cloud after login, so the settings screen must fetch it
        // when it opens.
        cloud.user(PHONE).nickname = "robot fan";
        assertTrue(run("tap title_left").contains("setting_tv_name TextView \"robot fan\""));
        String center = run("tap setting_rl_personalcenter");
        assertTrue(center, center.contains("personal_tv_name TextView \"robot fan\""));
        run("tap personal_rl_name");
        run("type username_et_name cleaner");
        assertTrue(run("tap title_right_tv").contains("personal_tv_name TextView \"cleaner\""));
        run("back");
        assertTrue(run("tap setting_rl_aftersaleservice").startsWith("== AfterSalesActivity"));
        run("back");
        assertTrue(run("tap setting_rl_deviceshare").startsWith("== ShareListActivity"));
        run("back");
        String login = run("tap setting_btn_out");
        assertTrue(login, login.startsWith("== LoginActivity"));
        // Logging out clears isLogin, and the default of true makes this check fail if the key
        // were missing.
        assertEquals(false, HaierApplication.mySharedPreferences.getBoolean("isLogin", true));
    }

    @Test
    public void a8_myQrCodeHoldsTheUserIdAndClosesWhenADeviceIsShared() throws Exception {
        loggedIn();
        run("tap title_left");
        run("tap setting_rl_qr");
        run("back");
        cloud.user(PHONE).devices.put("C8934641A001", new org.json.JSONObject().put("id", "C8934641A001")
                .put("name", "shared").put("authType", "share"));
        // While settings is in front, a newly shared device leaves that screen in place.
        String left = run("wait 4000");
        assertTrue(left, left.startsWith("== SettingActivity"));
        run("tap setting_rl_qr");
        // The QR bitmap is read from the ImageView and decoded with QRCodeReader, and its text
        // must be the user's openId.
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.view("ps_iv_qr")).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(cloud.user(PHONE).openId, text);

        cloud.user(PHONE).devices.put("C8934641A002", new org.json.JSONObject().put("id", "C8934641A002")
                .put("name", "shared").put("authType", "share"));
        // With the QR screen open, the next shared device closes it and brings back the device
        // list.
        String screen = run("wait 4000");
        assertTrue(screen, screen.startsWith("== DeviceListActivity"));
    }

    @Test
    public void a9_aboutClearsTheCache() throws Exception {
        loggedIn();
        // A 2048-byte file in the external cache shows as 2.00KB, since 2048 / 1024 = 2.0 shown to
        // two places.
        java.io.File cache = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalCacheDir(), "big");
        java.nio.file.Files.write(cache.toPath(), new byte[2048]);
        run("tap title_left");
        String about = run("tap setting_rl_about");
        assertTrue(about, about.contains("about_tv_cache TextView \"2.00KB\""));
        run("tap about_rl_cache");
        about = run("wait 1000");
        // Once the cache is cleared the label reads 0.00B.
        assertTrue(about, about.contains("about_tv_cache TextView \"0.00B\""));
        assertTrue(run("tap about_rl_version").startsWith("== APPVersionsActivity"));
    }

    @Test
    public void a10_customerServiceChat() throws Exception {
        loggedIn();
        run("tap title_right");
        run("type tatahome_et_message hello");
        String screen = run("tap tatahome_btn_send");
        // The sent message shows with the sender's phone and a full-width colon in front.
        assertTrue(screen, screen.contains(PHONE + "：hello"));
    }

    @Test
    public void a17_tokenEntryLogsInAndTheSdkLoginScreenOpens() throws Exception {
        loggedIn();
        // The login's userToken is encrypted by AES256.encrypt with a Base64 key from
        // SHA256.getkey of the app key and "0", and the result goes to AuthEntryActivity in the
        // open command.
        String oauthToken = HaierApplication.userToken;
        // The access token is cleared first, so its being set afterwards shows that the token
        // entry logged in.
        HaierApplication.accessToken = null;
        String sign = AES256.encrypt(oauthToken, Base64.encodeBase64String(SHA256.getkey(HaierApplication.APP_KEY, "0")));
        run("open AuthEntryActivity token=" + sign);
        assertNotNull(HaierApplication.accessToken);
        assertTrue(run("open LoginSDKActivity").startsWith("== LoginSDKActivity"));
    }

    @Test
    public void a18_aLoginThatCantReachTheServerSaysSoAndFreesTheClientsThread() throws Exception {
        launchToLogin();
        int closed;
        // Port 0 lets the OS pick a free port, and closing the socket at once leaves nothing
        // listening there, so the login's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:" + closed);
        try {
            login(PHONE, "secret1");
            run("wait 1000");
            assertEquals("网络异常", toast());
            // No call may still be running on the HTTP client's dispatcher once the failure is
            // shown.
            assertEquals(0, HaierApplication.sClient.getDispatcher().getRunningCallCount());
        } finally {
            System.setProperty(ServerRedirect.PROPERTY, cloud.url());
        }
    }

    @Test
    public void a19_anErrorPageInsteadOfJsonLeadsToTheLoginScreenAndEndsTheLoginWait() throws Exception {
        // A local server answers every path with a 502 status and an HTML body instead of JSON.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:" + gateway.getAddress().getPort());
        try {
            // With saved credentials, the splash's login fails on the error page and falls back to
            // the login screen.
            String screen = launch(PHONE, "secret1");
            assertTrue(screen, screen.startsWith("== LoginActivity"));
            login(PHONE, "secret1");
            screen = run("wait 1000");
            // The loading text must be gone, showing that the wait ended, and the failure toast
            // must be shown.
            assertTrue(screen, !screen.contains("Loading..."));
            assertEquals("登录失败", toast());
        } finally {
            System.setProperty(ServerRedirect.PROPERTY, cloud.url());
            // A delay of 0 stops the server at once.
            gateway.stop(0);
        }
    }
}
