/*
 * Checks RequestExecutor, ProtocolProcessor and ResultCode without a device. Each request's native
 * sender is replaced by a lambda, and answers are fed back through ConfigNative.callback, whose
 * receiver is the NativeReceiver singleton. execute sends a request and blocks until a response
 * with the same sn arrives or the wait runs out; either way it returns an object of the response
 * class.
 */
package com.galdarix.uhome.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.json.ProtocolProcessor;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.RequestExecutor;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.config.json.req.SmartLinkErrInfoGetReq;
import com.galdarix.uhome.config.json.resp.SmartLinkErrInfoGetResp;
import com.galdarix.uhome.config.service.ConfigNative;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestExecutorTest {

    private final ConfigNative nativeModule = new ConfigNative();

    @Before
    public void register() {
        // Run before every test: wires the receiver, maps the response JSON name to its class, and
        // pairs the request class with its response class.
        nativeModule.setReceiver(NativeReceiver.getInstance());
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SMARTLINK_ERRINFO_GET, SmartLinkErrInfoGetResp.class);
        ProtocolProcessor.registerProtocolChecker(SmartLinkErrInfoGetReq.class, SmartLinkErrInfoGetResp.class);
    }

    @Test
    public void responseWithTheRequestSnComesBackThroughCallback() {
        SmartLinkErrInfoGetReq req = new SmartLinkErrInfoGetReq();
        req.setNativeSender(json -> {
            // The request JSON contains "sn":N, and the greedy regex replaces the whole string
            // with that number; for {"req":{"sn":12,"x":1}} it yields 12.
            final int sn = Integer.parseInt(json.replaceAll(".*\"sn\":(\\d+).*", "$1"));
            // The answers come from another thread, so they reach the executor while execute is
            // blocked waiting, after the sender has returned 0 for a successful send.
            new Thread(() -> {
                // an answer for another request first, then the one this request waits for
                nativeModule.callback("{\"smartlink_errinfo_get_resp\":{\"sn\":" + (sn + 1000) + ",\"errNo\":0}}");
                nativeModule.callback("{\"smartlink_errinfo_get_resp\":{\"sn\":" + sn + ",\"errNo\":0,\"smartlinkErrNo\":7}}");
            }).start();
            return 0;
        });

        // The second argument is the wait for an answer; the timeout test passes 1 so it runs out.
        SmartLinkErrInfoGetResp resp = (SmartLinkErrInfoGetResp) RequestExecutor.getInstance().execute(req, 5);

        // The reply with sn+1000 is skipped; only the matching one, the only one with
        // smartlinkErrNo 7, is returned.
        assertEquals(req.getSn(), resp.getSn());
        assertEquals(0, resp.getErrNo());
        assertEquals(7, resp.getSmartlinkErrNo());
    }

    @Test
    public void unansweredOrRefusedRequestsReturnTheirTypedResponseWithTheCode() {
        SmartLinkErrInfoGetReq req = new SmartLinkErrInfoGetReq();
        // The send succeeds but nothing answers, so execute returns a typed response carrying the
        // timeout code rather than null.
        req.setNativeSender(json -> 0);
        Object timedOut = RequestExecutor.getInstance().execute(req, 1);
        assertTrue(timedOut instanceof SmartLinkErrInfoGetResp);
        assertEquals(ResultCode.ERR_USDK_TIMEOUT.getCode(), ((SmartLinkErrInfoGetResp) timedOut).getErrNo());

        // A nonzero return from the sender is taken as a refused send, and that code becomes errNo
        // as it is.
        req.setNativeSender(json -> 3);
        Object refused = RequestExecutor.getInstance().execute(req, 1);
        assertTrue(refused instanceof SmartLinkErrInfoGetResp);
        assertEquals(3, ((SmartLinkErrInfoGetResp) refused).getErrNo());
    }

    @Test
    public void anUnmappedNativeCodeGivesTheInternalErrorAndLeavesItsCode() {
        assertEquals(ResultCode.ERR_INTERNAL, ResultCode.fromCode(-99999));
        assertEquals(-10006, ResultCode.ERR_INTERNAL.getCode());
    }

    @Test
    public void notificationIsParsedThroughItsSetters() {
        ProtocolProcessor.registerProtocol("cloud_state_notify", CloudStateNotify.class);

        CloudStateNotify notify = (CloudStateNotify) ProtocolProcessor.parse(
                "{\"cloud_state_notify\":{\"sn\":4,\"state\":\"CONNECTED\",\"errNo\":0}}");
        // The setter turns the raw state CONNECTED into the full constant name while parsing.
        assertEquals("CLOUD_CONNECTION_STATE_CONNECTED", notify.getState());
        assertEquals(4, notify.getSn());

        // the setter refuses an unknown state, so the message is dropped
        assertNull(ProtocolProcessor.parse("{\"cloud_state_notify\":{\"state\":\"ASLEEP\"}}"));
        // A message name with no registered class also parses to null.
        assertNull(ProtocolProcessor.parse("{\"unknown_notify\":{}}"));
    }
}
