/*
 * Exercises uAccount against a local CloudServer that lives for the whole JVM, with every HTTP
 * call sent to it through the ServerRedirect system property. Each request goes through call,
 * which hands the application context and a fresh Outcome to a lambda, then polls until one of the
 * three listener methods has fired. The tests share the uAccount singleton's login state and the
 * server's user record, so their name order matters. Later tests use the login made in a, device
 * A001 bound in c, and so on.
 */
package com.galdarix.uhome.account;

import static com.galdarix.uhome.usdk.api.SdkTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galdarix.library.http.ServerRedirect;
import com.galdarix.stub.CloudServer;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.UacDevice;
import com.galdarix.uhome.account.model.UacUserBase;
import com.galdarix.uhome.account.model.uwsmodel.FamilyInfo;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.function.BiConsumer;

/**
 * The account API (S14) through uAccount against the cloud stand-in. One user is registered by
 * the first test and used by the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UAccountTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "secret1";
    private static CloudServer server;

    /** What a call answered: "ok", "failed" or "http", with its payload. */
    static class Outcome implements IAccountListener<Object> {
        /**
         * kind is written after value in every callback, and both are volatile, so once the
         * polling thread sees a non-null kind the payload written before it is visible too.
         */
        volatile String kind;
        volatile Object value;

        @Override
        public void onResponseSuccess(Object response) {
            value = response;
            kind = "ok";
        }

        @Override
        public void onResponseFailed(RespCommonModel response) {
            value = response;
            kind = "failed";
        }

        @Override
        public void onHttpError(RespCommonModel response) {
            value = response;
            kind = "http";
        }

        /**
         * The cast assumes the payload is a RespCommonModel, which the listener receives for the
         * failed and http kinds; a success payload of another type would throw ClassCastException.
         */
        String code() {
            return ((RespCommonModel) value).getRetCode();
        }
    }

    private final uAccount account = uAccount.getSingleInstance();
    private Context context;

    @Before
    public void cloud() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The field is static, so the first test starts the server and the rest reuse it. The
        // property is reset before every test, which also undoes the closed-port redirect set in
        // h.
        if (server == null) {
            server = new CloudServer("MB-CLEANROBOT-0000", "5dfca8714eb26e3a776e58a8273c8752");
            server.start();
        }
        System.setProperty(ServerRedirect.PROPERTY, server.url());
    }

    /**
     * Blocks through SdkTestSupport.until, which idles the main looper every 10 ms and fails the
     * test after 20 seconds without an answer.
     */
    private static Outcome call(BiConsumer<Context, Outcome> request) {
        Outcome outcome = new Outcome();
        request.accept(RuntimeEnvironment.getApplication(), outcome);
        until(() -> outcome.kind != null);
        return outcome;
    }

    private static void ok(Outcome outcome) {
        // The payload is the assertion message, so a failed or http outcome shows the response it
        // got.
        assertEquals(String.valueOf(outcome.value), "ok", outcome.kind);
    }

    @Test
    public void a_registerLogsInAndLaterCallsCarryTheToken() {
        // server.code reads back the code the server holds for that number, which this activation
        // request asks for, so it must come first.
        ok(call((c, o) -> account.applyActivationCode(c, PHONE, o)));
        Outcome registered = call((c, o) -> account.registerAndLogin(c, PASSWORD, server.code(PHONE), o));
        ok(registered);
        // The success payload of registerAndLogin is expected to be the user's openId as the
        // server stored it.
        assertEquals(server.user(PHONE).openId, registered.value);
        String firstToken = account.getAccessToken();

        ok(call((c, o) -> account.logout(c, o)));
        // logout leaves the token as an empty string, and a user-info request without a token is
        // answered as a failure rather than an HTTP error.
        assertEquals("", account.getAccessToken());
        assertEquals("failed", call((c, o) -> account.getUserInfo(c, o)).kind);

        Outcome login = call((c, o) -> account.login(c, PHONE, PASSWORD, o));
        ok(login);
        // A fresh login must give a non-empty token different from the one registration gave.
        assertTrue(!account.getAccessToken().isEmpty() && !account.getAccessToken().equals(firstToken));
        Outcome info = call((c, o) -> account.getUserInfo(c, o));
        ok(info);
        assertEquals(PHONE, ((UacUserBase) info.value).getLoginName());
    }

    @Test
    public void b_userInfoShowsANewlyBoundMobile() {
        // Runs on the login left by test a; the email passed with the code request is expected
        // back in the user info with the new mobile.
        ok(call((c, o) -> account.sendBindMobileCode(c, "user@mail.invalid", "13900000002", o)));
        ok(call((c, o) -> account.bindMobile(c, server.code("13900000002"), o)));
        Outcome info = call((c, o) -> account.getUserInfo(c, o));
        assertEquals("13900000002", ((UacUserBase) info.value).getMobile());
        assertEquals("user@mail.invalid", ((UacUserBase) info.value).getEmail());
    }

    @Test
    public void c_devicesAreBoundQueriedRenamedAndUnbound() {
        ok(call((c, o) -> account.bindDevice(c, "C8934641A001", "robot", "00c0100000000000000000000000a001", o)));
        // A second bind of the same id answers with the ids concerned as a String array, one
        // element here; only the payload is checked, not the kind.
        Outcome again = call((c, o) -> account.bindDevice(c, "C8934641A001", "robot", "00c0100000000000000000000000a001", o));
        assertArrayEquals(new String[] {"C8934641A001"}, (String[]) again.value);
        ok(call((c, o) -> account.bindDeviceSafe(c, "C8934641A002", "second", "00c0100000000000000000000000a002", "key", o)));
        ok(call((c, o) -> account.updateDeviceNickname(c, "C8934641A001", "kitchen", o)));

        // Querying with null as the first filter and A001's type id finds only A001, carrying the
        // nickname set just before.
        Outcome query = call((c, o) -> account.queryDevices(c, null, "00c0100000000000000000000000a001", o));
        UacDevice[] devices = (UacDevice[]) query.value;
        assertEquals(1, devices.length);
        assertEquals("kitchen", devices[0].getName());

        ok(call((c, o) -> account.unbindDeviceSafe(c, "C8934641A002", o)));
        // After the safe unbind, a plain unbind of A002 is answered as a failure, as it is no
        // longer bound.
        assertEquals("failed", call((c, o) -> account.unbindDevice(c, "C8934641A002", o)).kind);
    }

    @Test
    public void d_familiesAndMembers() {
        Outcome created = call((c, o) -> account.createFamily(c, "my home", o));
        // The success payload is a FamilyInfo whose id is used by each following family call.
        String familyId = ((FamilyInfo) created.value).getFamilyId();
        ok(call((c, o) -> account.addFamilyMember(c, "u2", "grandma", familyId, o)));
        ok(call((c, o) -> account.deleteFamilyMember(c, familyId, "u2", o)));
        // Deleting a member that is already gone is a failure.
        assertEquals("failed", call((c, o) -> account.deleteFamilyMember(c, familyId, "u2", o)).kind);
        ok(call((c, o) -> account.removeAllFamilyMembers(c, familyId, o)));
        // families[0] assumes the family made here is this user's first created family.
        FamilyInfo[] families = (FamilyInfo[]) call((c, o) -> account.getCreatedFamilies(c, o)).value;
        assertEquals("my home", families[0].getFamilyName());
        ok(call((c, o) -> account.deleteFamily(c, familyId, o)));
    }

    @Test
    public void e_aBoundDeviceIsSharedWithAFamilyAndTheShareCancelled() {
        // Uses device A001, which test c left bound under the nickname kitchen.
        String familyId = ((FamilyInfo) call((c, o) -> account.createFamily(c, "flat", o)).value).getFamilyId();
        ok(call((c, o) -> account.shareDevice(c, "C8934641A001", "kitchen", familyId, o)));
        ok(call((c, o) -> account.cancelShareDevice(c, "C8934641A001", familyId, o)));
        // Cancelling the same share again fails, as no share is left.
        assertEquals("failed", call((c, o) -> account.cancelShareDevice(c, "C8934641A001", familyId, o)).kind);
    }

    @Test
    public void f_udsBindDataIsStoredAndRemoved() {
        ok(call((c, o) -> account.bindDeviceData(c, "C8934641A001", "kitchen", "bind:data", o)));
        // The server keeps the user's devices in a map by id, each a JSON entry holding the bound
        // data under data.
        assertEquals("bind:data", server.user(PHONE).devices.get("C8934641A001").optString("data"));
        ok(call((c, o) -> account.unbindDeviceByUds(c, "C8934641A001", o)));
        // optString answers "" for a missing key as well, so this passes whether the data is
        // cleared or removed. The device entry itself must still be present, or get would return
        // null.
        assertEquals("", server.user(PHONE).devices.get("C8934641A001").optString("data"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void g_customRequestAnswersTheRawReply() {
        // Calls uAccount directly, not through call, because the listener goes through a raw
        // IAccountListener cast whose unchecked warning is suppressed on the method.
        Outcome outcome = new Outcome();
        account.postCustomRequest(context, "/openapi/v2/user/getBase",
                Collections.<String, Object>singletonMap("accessToken", account.getAccessToken()),
                (IAccountListener) outcome);
        until(() -> outcome.kind != null);
        // The payload is the reply body as a String, searched for the login name in its JSON.
        assertTrue(((String) outcome.value).contains("\"loginName\":\"" + PHONE + "\""));
    }

    @Test
    public void h_errorsAreReportedByKind() throws Exception {
        Outcome badPhone = call((c, o) -> account.applyActivationCode(c, "12345", o));
        // An activation request for a five-digit number is refused with this code, compared as the
        // server returns it.
        assertEquals("B00002-00002", badPhone.code());
        ok(call((c, o) -> account.applyActivationCode(c, "13800000009", o)));
        Outcome badPassword = call((c, o) -> account.registerAndLogin(c, "12", server.code("13800000009"), o));
        // A two-character password is refused with the server's password-length message in
        // retInfo.
        assertEquals("密码长度为6~20位", ((RespCommonModel) badPassword.value).getRetInfo());

        Outcome wrongPassword = call((c, o) -> account.login(c, PHONE, "not-it", o));
        // A wrong password is a failure with its own code, not an HTTP error.
        assertEquals("failed", wrongPassword.kind);
        assertEquals("B00002-00010", wrongPassword.code());

        int closedPort;
        // Port 0 makes the system pick a free port; the socket closes at the end of the try block,
        // so nothing listens there when the request is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:" + closedPort);
        Outcome noServer = call((c, o) -> account.getUserInfo(c, o));
        // With no server to reach, the listener's onHttpError is the one called.
        assertEquals("http", noServer.kind);
    }
}
