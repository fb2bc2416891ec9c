/*
 * Exposes SoftAp device configuration as asynchronous calls: each public method runs a private try
 * worker inside a BackgroundTask and passes the outcome to the caller's callback in onPostExecute,
 * skipping a null callback after logging. All workers share the started flag, which is set only
 * when the native start succeeds and cleared only when the native stop succeeds. Configuration,
 * AP-list and smart-link error requests return ERR_USDK_UNSTARTED until then, so startService must
 * complete first. Every worker also refuses to run on the main looper. Requests are built as
 * request objects that carry the native sender and run through RequestExecutor, and the reply's
 * error number becomes the ResultCode.
 */
package com.galdarix.uhome.config.service;

import android.os.Looper;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.service.RequestExecutor;
import com.galdarix.uhome.base.json.BasicResp;
import com.galdarix.uhome.config.api.DeviceConfigInfo;
import com.galdarix.uhome.config.api.EncryptionTypeMapper;
import com.galdarix.uhome.config.api.SoftApInfoCallback;
import com.galdarix.uhome.config.api.WifiApInfo;
import com.galdarix.uhome.config.data.ConfigParam;
import com.galdarix.uhome.config.json.ApInfo;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.SmartLinkErrInfoGetReq;
import com.galdarix.uhome.config.json.req.SoftapAplistGetReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.resp.SmartLinkErrInfoGetResp;
import com.galdarix.uhome.config.json.resp.SoftapAplistGetResp;

import java.util.ArrayList;

public class SoftApConfigService {

    private static class SoftApServiceHolder {
        private static SoftApConfigService instance = new SoftApConfigService();
    }

    /**
     * The same ConfigNativeSender singleton is attached through setNativeSender to every request
     * object built in this class.
     */
    private ConfigNativeSender nativeSender;

    /**
     * True from a native start that returned RET_USDK_OK until a native stop that did the same.
     * Every worker reads it, and after construction only the two synchronized workers change it.
     */
    private boolean started;

    public static SoftApConfigService getInstance() {
        return SoftApServiceHolder.instance;
    }

    private SoftApConfigService() {
        nativeSender = ConfigNativeSender.getInstance();

        // The holder creates the only instance, so registerSoftAP runs once per process, before
        // any request from this class is executed.
        ConfigProtocol.registerSoftAP();

        started = false;
    }

    /**
     * 启动SoftAp配置服务
     *
     * @param callback SDK调用结果回调
     */
    public void startService(final ResultCallback callback) {
        // doInBackground produces the ResultCode and onPostExecute hands it over. A null callback
        // only suppresses delivery; the start itself still runs.
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryStartService();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (callback == null) {
                    Logger.debug("startService callback is null,so give up this callback.");
                    return;
                }
                callback.onResult(result);
            }
        }.execute();
    }

    /**
     * 尝试启动服务。
     *
     * @return SDK调用结果码
     */
    synchronized private ResultCode tryStartService() {
        // Synchronized on this instance, the same lock as tryStopService, so start and stop read
        // and update started one at a time. Starting an already started service returns
        // RET_USDK_OK without calling the native side again.
        ResultCode result;
        if (started) {
            result = ResultCode.RET_USDK_OK;
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryStartService error, this thread is UI Thread!");
            result = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else {
            Logger.info("SoftApConfigService tryStartService");
            int ret = nativeSender.start();
            Logger.info("SoftApConfigService tryStartService ret %d.", ret);
            result = ResultCode.fromCode(ret);

            // Only an exact RET_USDK_OK marks the service started. Any other code leaves started
            // false, so a later startService retries the native start.
            if (result == ResultCode.RET_USDK_OK) {
                started = true;
            }

        }
        return result;
    }

    /**
     * 停止SoftAp服务。
     *
     * @param callback SDK调用结果回调
     */
    public void stopService(final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryStopService();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (callback == null) {
                    Logger.debug("stopService callback is null,so give up this callback.");
                    return;
                }
                callback.onResult(result);
            }
        }.execute();
    }

    /**
     * Mirrors tryStartService. Stopping a service that is not started is a successful no-op, and
     * started is cleared only when the native stop maps to RET_USDK_OK, so a failed stop leaves
     * the service marked started and usable.
     */
    synchronized private ResultCode tryStopService() {
        ResultCode result;
        if (!started) {
            result = ResultCode.RET_USDK_OK;
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryStopService error, this thread is UI Thread!");
            result = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else {
            Logger.info("SoftApConfigService tryStopService");
            int ret = nativeSender.stop();
            Logger.info("SoftApConfigService tryStopService ret %d.", ret);
            result = ResultCode.fromCode(ret);

            if (result == ResultCode.RET_USDK_OK) {
                started = false;
            }
        }
        return result;
    }

    /**
     * 通过SoftAp配置设备联网
     *
     * @param configInfo 设备配网参数信息
     * @param security   是否需要安全认证
     * @param callback   SDK调用结果回调
     */
    public void configDeviceBySoftAp(
            final DeviceConfigInfo configInfo,
            final boolean security,
            final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryConfigDeviceBySoftAp(configInfo, security);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (callback == null) {
                    Logger.debug("configDeviceBySoftAp callback is null,so give up this callback.");
                    return;
                }
                callback.onResult(result);
            }
        }.execute();
    }

    /**
     * SoftAp配置设备联网实现 。
     *
     * @param configInfo 设备配网参数信息
     * @param security   是否需要安全认证
     * @return SDK调用结果码
     */
    private ResultCode tryConfigDeviceBySoftAp(
            final DeviceConfigInfo configInfo,
            final boolean security) {
        ResultCode result;
        // Checks run in this order: not started, then main thread, then null configInfo. An
        // unstarted service therefore reports ERR_USDK_UNSTARTED even when configInfo is null.
        if (!started) {
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryConfigDeviceBySoftAp error, this thread is UI Thread!");
            result = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else if (configInfo == null) {
            Logger.warn("deviceConfigInfo is null.");
            result = ResultCode.ERR_USDK_INVALID_PARAM;
        } else {
            SoftapConfigReq req = new SoftapConfigReq();

            // Every field copy sits inside this try. Any exception from a getter, for example
            // name() on a null DHCP type, returns ERR_USDK_INVALID_PARAM before anything is sent.
            try {

                req.setNativeSender(nativeSender);
                req.setTypeId(configInfo.getTypeId());
                req.setDhcpType(configInfo.getDhcpType().name());
                // The IP, mask, gateway, DNS and password fields are each set to a single space
                // rather than taken from configInfo.
                req.setIp(" ");
                req.setMask(" ");
                req.setGateway(" ");
                req.setDns(" ");
                req.setPassword(" ");
                req.setRoomName(configInfo.getRoomName());
                req.setApPassword(configInfo.getApPassword());
                req.setApSsid(configInfo.getApSsid());
                req.setMainDomain(configInfo.getMainDomain());
                req.setMainDomainPort(configInfo.getMainDomainPort());
                req.setAssistantDomain(configInfo.getAssistantDomain());
                req.setAssistantDomainPort(configInfo.getAssistantDomainPort());

                // The flag goes out as an integer: 1 when security is requested, 0 otherwise.
                req.setSecurity(security ? 1 : 0);

            } catch (Exception ex) {
                Logger.error("configDeviceBySoftAp Error" + ex.getMessage());
                return ResultCode.ERR_USDK_INVALID_PARAM;
            }

            // The second argument, 15, is the wait limit handed to RequestExecutor. A null reply
            // is reported as ERR_USDK_TIMEOUT below; otherwise the reply's errNo is mapped through
            // fromCode.
            BasicResp resp = RequestExecutor.getInstance().execute(req, 15);

            if (resp == null) {
                Logger.error("configDeviceBySoftAp resp is null");
                result = ResultCode.ERR_USDK_TIMEOUT;
            } else {
                result = ResultCode.fromCode(resp.getErrNo());
            }
        }
        return result;
    }

    /**
     * 获取设备配置信息
     *
     * @param callback 设备配置信息的回调
     */
    public void getSoftApDeviceConfigInfo(final SoftApInfoCallback callback) {
        new BackgroundTask<Void, Void, ConfigParam>() {
            @Override
            protected ConfigParam doInBackground(Void... params) {
                return tryGetSoftApDeviceConfigInfo();
            }

            @Override
            protected void onPostExecute(ConfigParam param) {
                if (callback == null) {
                    Logger.debug("getSoftApDeviceConfigInfo callback is null,so give up this callback.");
                    return;
                }
                // settings is filled only when the AP-list request succeeds. On any error the
                // callback receives the error code in info, and settings as ConfigParam left it.
                callback.onResult(param.settings, param.info);
            }
        }.execute();
    }

    /**
     * 获取SoftAp设备配置信息的实现。
     * 需要在子线程调用
     *
     * @return SDK调用结果码及设备配置信息
     */
    private ConfigParam tryGetSoftApDeviceConfigInfo() {
        // Every branch sets info, but only the success branch sets settings.
        ConfigParam paramResult = new ConfigParam();
        if (!started) {
            paramResult.info = ResultCode.ERR_USDK_UNSTARTED;
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryGetSoftApDeviceConfigInfo error, this thread is UI Thread!");
            paramResult.info = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else {

            SoftapAplistGetReq req = new SoftapAplistGetReq();
            req.setNativeSender(nativeSender);

            // Uses the overload without a wait limit and casts the reply to SoftapAplistGetResp.
            SoftapAplistGetResp resp = (SoftapAplistGetResp) RequestExecutor.getInstance().execute(req);

            ResultCode result = ResultCode.fromCode(resp.getErrNo());

            // A non-OK errNo is passed straight to the caller, and the AP list in the reply is
            // never read.
            if (result != ResultCode.RET_USDK_OK) {
                paramResult.info = result;
            } else {
                DeviceConfigInfo configInfo = new DeviceConfigInfo();
                fillConfigInfo(resp, configInfo);
                paramResult.info = ResultCode.RET_USDK_OK;
                paramResult.settings = configInfo;
            }
        }

        return paramResult;
    }

    /**
     * Converts each ApInfo into a WifiApInfo, keeping its SSID and power and mapping its
     * encryption type through EncryptionTypeMapper, in reply order. Three entries give three
     * WifiApInfo objects. The list then goes into configInfo together with the reply's protocol
     * version, type id, MAC, IP and room name in one setSoftApInfo call.
     */
    private void fillConfigInfo(SoftapAplistGetResp resp, DeviceConfigInfo configInfo) {

        ArrayList<WifiApInfo> apInfos = new ArrayList<>(resp.getApList().size());

        for (ApInfo info : resp.getApList()) {
            WifiApInfo apInfo = new WifiApInfo(info.getSsid(),
                    info.getPower(),
                    EncryptionTypeMapper.map(info.getEncryptionType()));
            apInfos.add(apInfo);
        }

        configInfo.setSoftApInfo(resp.geteProtocolVer(),
                resp.getTypeId(), resp.getMac(), resp.getIp(), resp.getRoomName(),
                apInfos);
    }

    /**
     * 获取smart link配置设备网络的错误信息回调
     *
     * @param callback SDK调用结果回调
     */
    public void getSmartLinkConfigErrorInfo(final ResultCallback callback) {
        // Only a ResultCode reaches the callback; the worker places the smart-link error number
        // inside that ResultCode.
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryGetSmartLinkConfigErrorInfo();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (callback == null) {
                    Logger.debug("getSmartLinkConfigErrorInfo callback is null,so give up this callback.");
                    return;
                }
                callback.onResult(result);
            }
        }.execute();
    }


    private ResultCode tryGetSmartLinkConfigErrorInfo() {
        ResultCode result;

        // Gating matches the other request workers: not started first, then the main-thread check.
        if (!started) {
            result = ResultCode.ERR_USDK_UNSTARTED;

        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryGetSmartLinkConfigErrorInfo error, this thread is UI Thread!");
            result = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;

        } else {

            SmartLinkErrInfoGetReq infoGetReq = new SmartLinkErrInfoGetReq();

            infoGetReq.setNativeSender(nativeSender);

            SmartLinkErrInfoGetResp infoGetResp = (SmartLinkErrInfoGetResp) RequestExecutor.getInstance().execute(infoGetReq);

            Logger.debug("getDeviceSmtCfgErrNo done,result is " + infoGetResp.getSmartlinkErrNo());

            result = ResultCode.fromCode(infoGetResp.getErrNo());
            // setErrorCode stores the smart-link error number on the ResultCode that fromCode
            // returned. The caller reads both the request outcome and that number from the one
            // object.
            result.setErrorCode(infoGetResp.getSmartlinkErrNo());

        }

        return result;
    }
}
