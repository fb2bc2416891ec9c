/*
 * Turns account, device, family and sharing operations into signed HTTP requests and hands each
 * one to the shared request factory, which reports the result to the caller's listener. Each
 * public operation first validates its arguments and, where a session is needed, the static access
 * token. Failures are answered locally through notifyFailure, with no network call. There are two
 * request builders. buildRequest signs with MD5 over the body and is used with the configurable
 * server base URL. buildPostRequest signs with SHA-256 over the URL path plus the body and is used
 * with fixed family, sharing and device-data endpoints. The registration phone number, the pending
 * bind number and the access token are static and shared by every instance, so applyActivationCode
 * must come before registerAndLogin, sendBindMobileCode before bindMobile, and setAccessToken
 * before any operation that needs a session.
 */
package com.galdarix.uhome.account.impl;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.json.ProfileParams;
import com.galdarix.uhome.account.api.Const;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uRequestFactory;
import com.galdarix.uhome.account.impl.api.AccountApi;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.UacDevice;
import com.galdarix.uhome.account.model.UacDeviceSafe;
import com.galdarix.uhome.account.model.UacDeviceTypeInfo;
import com.galdarix.uhome.account.model.uwsmodel.AuthInfo;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBriefInfo;
import com.galdarix.uhome.account.model.uwsmodel.FamilyInfo;
import com.galdarix.uhome.account.model.uwsmodel.Permission;
import com.galdarix.uhome.account.model.uwsmodel.ShareDevice;
import com.galdarix.uhome.account.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 实现{@link AccountApi}中定义的具体方法
 * 
 */
public class AccountRequester implements AccountApi {

    private String tag = "uAccount";
    // 申请注册验证码时缓存的手机号，注册时使用
    private static String mobile;
    /**
     * Static like the other two fields, even though sendBindMobileCode writes it through this. It
     * is filled only after both the email and the mobile pass validation, is read by bindMobile,
     * and is cleared by logout.
     */
    private static String pendingBindMobile;// 待绑定的手机号码
    /**
     * Session token shared by all instances. setAccessToken writes it, logout empties it, and both
     * header builders copy it into the accessToken header of every request they build. Operations
     * that need a session fail early with a local error while it is null or empty.
     */
    private static String accessToken;

    /**
     * 登录
     */
    @Override
    public void login(Context context, String loginId,
            String password, IAccountListener listener) {

        // Both checks run before any URL or header work, so a missing credential costs no network
        // call; only the first failing check is reported.
        if (Validator.isEmpty(loginId)) {
            notifyFailure(listener, "loginId参数无效，该值必填");
            return;
        }

        if (Validator.isEmpty(password)) {
            notifyFailure(listener, "password参数无效，该值必填");
            return;
        }

        // Like the other /openapi/v2 operations, login goes through getServerUrl and the
        // MD5-signed buildRequest.
        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/user/login";

        // deviceToken is always sent as an empty string, so the key is present in the body but
        // carries no value.
        String deviceToken = "";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("loginId", loginId);
        bodyMap.put("deviceToken", deviceToken);
        bodyMap.put("password", password);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 注册前申请 验证码
     */
    @Override
    public void applyActivationCode(Context context, String mobile,
            IAccountListener listener) {
        // 手机号码格式
        if (!Validator.isMobile(mobile)) {
            notifyFailure(listener, "填写正确的手机号");
            return;
        }
        // Cached before the request is sent, so it is kept even if the server then rejects the
        // request. A later call replaces it, and registerAndLogin uses whichever number was cached
        // last.
        AccountRequester.mobile = mobile; // 替换

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/user/applyActivationCode";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("mobile", mobile);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 完成注册 同时 自动登录
     */
    @Override
    public void registerAndLogin(Context context, String password,
            String activationCode, IAccountListener listener) {
        // Reads the static number cached by applyActivationCode instead of taking a parameter, so
        // registration fails here unless that call passed validation earlier and logout has not
        // emptied it since.
        if (Validator.isEmpty(mobile)) {
            notifyFailure(listener, "请先申请注册激活码");
            return;
        }

        if (Validator.isEmpty(activationCode)) {
            notifyFailure(listener, "activationcode参数无效，该值必填");
            return;
        }

        if (!Validator.isValidPassword(password)) {
            notifyFailure(listener, "密码长度为6~20位");
            return;
        }

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/user/registerAndlogin";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("mobile", mobile);
        bodyMap.put("password", password);
        // The activation code travels under the body key uvc, the same key bindMobile uses.
        bodyMap.put("uvc", activationCode);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 登出
     */
    @Override
    public void logout(Context context, IAccountListener listener) {
        // With no session to close, this fails locally and leaves the cached numbers untouched.
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/user/logout";

        // Built while the token is still set: the logout request needs it.
        ReqModel request = buildRequest(context, new HashMap<String, Object>(),
                url);
        // All three static fields are cleared before sending, so the local session ends whether or
        // not the server call later succeeds. The request already holds its own copy of the token
        // in its headers.
        mobile = "";
        pendingBindMobile = "";
        accessToken = "";
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 获取用户信息 需要在登录状态下
     */
    @Override
    public void getUserInfo(Context context, IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/user/getBase";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        // The token goes in the body here as well as in the accessToken header that buildHeaders
        // adds.
        bodyMap.put("accessToken", accessToken);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 获取密码找回的页面地址
     */
    @Override
    public String getFindPasswordUrl(Context context) {
        // Fixed page address, returned without any login check or network call.
        return "http://mobile.example/ids/mobile/find-pwd-loginName.jsp?fromApp=yes";
    }

    /**
     * 获取安全设置的页面地址
     */
    @Override
    public String getSafeSetupUrl(Context context) {

        // Without a session, the returned String is the login prompt text instead of an address.
        if (Validator.isEmpty(accessToken)) {
            return "请先登录";
        }
        
        return "http://user.example/cnmobile/services_supports/myaccount/safesetup.shtml";
    }

    /**
     * 申请绑定手机 验证码
     */
    @Override
    public void sendBindMobileCode(Context context, String email,
            String mobile, IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        // Both the email and the mobile format must pass, and the pending number is recorded only
        // after both checks.
        if(!Validator.isEmail(email)){
        	notifyFailure(listener,"填写正确的邮箱");
        	return ;
        }

        // 手机号码格式
        if (!Validator.isMobile(mobile)) {
            notifyFailure(listener, "填写正确的手机号");
            return;
        }
        // Overwrites any earlier pending number even if it was never bound, so bindMobile always
        // binds the most recently requested number.
        this.pendingBindMobile = mobile; // 替换 待绑定的 手机号码

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/user/sendBindMobileCode";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("email", email);
        bodyMap.put("mobile", mobile);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 绑定手机 需要登录
     */
    @Override
    public void bindMobile(Context context, String activationCode,
            IAccountListener listener) {

        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }

        // The number comes from the static cached by sendBindMobileCode, not from the caller, so
        // bindMobile must follow a validated sendBindMobileCode call.
        if (Validator.isEmpty(pendingBindMobile)) {
            notifyFailure(listener, "请先申请绑定手机的验证码");
            return;
        }

        if (Validator.isEmpty(activationCode)) {
            notifyFailure(listener, "activationcode参数无效，该值必填");
            return;
        }

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/user/bindMobile";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("mobile", pendingBindMobile);
        bodyMap.put("uvc", activationCode);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 查询设备
     */
    @Override
    public void queryDevices(Context context, String mainType, String typeId,
            IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        // Null filters become empty strings, so both keys are always present in the body; an empty
        // string is sent as it is.
        if (mainType == null) {
            mainType = "";
        }

        if (typeId == null) {
            typeId = "";
        }

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/device/queryList";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("mainType", mainType);
        bodyMap.put("typeId", typeId);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 绑定设备
     */
    @Override
    public void bindDevice(Context context, String deviceId, String name,
            String typeId, IAccountListener listener) {

        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }

        // Each required field is checked in turn, and only the first empty one is reported.
        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "devicId参数无效，该值必填");
            return;
        }

        if (Validator.isEmpty(name)) {
            notifyFailure(listener, "name参数无效，该值必填");
            return;
        }

        if (Validator.isEmpty(typeId)) {
            notifyFailure(listener, "typeid参数无效，该值必填");
            return;
        }

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/device/bind";

        // 待绑定的设备
        UacDevice device = new UacDevice();
        // The device is built as a model object with its type nested in a UacDeviceTypeInfo, the
        // shape the devices array in the body carries.
        device.setId(deviceId);
        device.setName(name);
        // 设置 typeinfo
        UacDeviceTypeInfo uacDeviceTypeInfo = new UacDeviceTypeInfo();
        uacDeviceTypeInfo.setTypeId(typeId);
        device.setTypeInfo(uacDeviceTypeInfo);

        // The body always carries a one-element array under devices, even though the method binds
        // a single device.
        UacDevice[] devicearr = new UacDevice[1];
        devicearr[0] = device;

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("devices", devicearr);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 解绑设备
     */
    @Override
    public void unbindDevice(Context context, String deviceId,
            IAccountListener listener) {

        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }

        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "devicId参数无效，该值必填");
            return;
        }

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/device/unbind";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("deviceId", deviceId);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 绑定协议安全设备
     */
    @Override
    public void bindDeviceSafe(Context context, String deviceId, String name,
            String typeId, String key, IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }

        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "devicId参数无效，该值必填");
            return;
        }

        if (Validator.isEmpty(name)) {
            notifyFailure(listener, "name参数无效，该值必填");
            return;
        }

        if (Validator.isEmpty(typeId)) {
            notifyFailure(listener, "typeid参数无效，该值必填");
            return;
        }

        if (Validator.isEmpty(key)) {
            notifyFailure(listener, "key参数无效，该值必填");
            return;
        }

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/device/bindSafe";

        // 待绑定的设备
        UacDeviceSafe device = new UacDeviceSafe();
        // Same shape as bindDevice plus the key. A UacDeviceSafe is stored in a UacDevice array,
        // so it must be assignable to UacDevice and is serialized inside the same devices list.
        device.setId(deviceId);
        device.setName(name);
        device.setKey(key);

        // 设置 typeinfo
        UacDeviceTypeInfo uacDeviceTypeInfo = new UacDeviceTypeInfo();
        uacDeviceTypeInfo.setTypeId(typeId);
        device.setTypeInfo(uacDeviceTypeInfo);

        UacDevice[] devicearr = new UacDevice[1];
        devicearr[0] = device;

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("devices", devicearr);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 解绑安全设备
     */
    @Override
    public void unbindDeviceSafe(Context context, String deviceId,
            IAccountListener listener) {

        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }

        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "devicId参数无效，该值必填");
            return;
        }

        String serverBaseUrl = getServerUrl(context);
        // Differs from unbindDevice only in the endpoint; the body again holds just the deviceId.
        String url = serverBaseUrl + "/openapi/v2/device/unbindSafe";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("deviceId", deviceId);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
        
    }

    /**
     * 更新设备昵称
     */
    @Override
    public void updateDeviceNickname(Context context, String deviceId,
            String name, IAccountListener listener) {

        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }

        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "devicId参数无效，该值必填");
            return;
        }

        if (Validator.isEmpty(name)) {
            notifyFailure(listener, "name参数无效，该值必填");
            return;
        }

        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + "/openapi/v2/device/updateNickname";

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("deviceId", deviceId);
        bodyMap.put("name", name);

        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 创建 家庭
     */
    @Override
    public void createFamily(Context context, String familyName,
            IAccountListener listener) {
        
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(familyName)) {
            notifyFailure(listener, "familyname参数无效，该值必填");
            return;
        }
        
        FamilyInfo familyInfo = new FamilyInfo();
        familyInfo.setFamilyName(familyName);
        
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("familyInfo", familyInfo);
        // Family endpoints use a fixed host rather than getServerUrl, so the DEVELOPER_URL
        // meta-data does not redirect them. buildPostRequest signs them with SHA-256 over the URL
        // path.
        String url = "https://cloud.example/ufm/v1/protected/familyService/family";
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }
    
    /**
     * 解散家庭
     */
    @Override
    public void deleteFamily(Context context, String familyId, IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(familyId)) {
            notifyFailure(listener, "familyid参数无效，该值必填");
            return;
        }
        // The body map is empty, so buildPostRequest sends and signs an empty body, and the family
        // id travels only in the path.
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        String url = "https://cloud.example/ufm/v1/protected/familyService/{familyId}/family";
        // The id is put into the path exactly as given, with no URL encoding. This endpoint goes
        // through sendRequestDelete rather than sendRequest.
        url = url.replace("{familyId}", familyId);
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequestDelete(context, request,
                listener);
    }
    
    /**
     * 添加 家庭 成员
     */
    @Override
    public void addFamilyMember(Context context, String memberId, String memberName, String familyId,
                                                                                IAccountListener listener) {
        // Checks run in order (session, member id, member name, family id), and the three ids then
        // go flat in the body rather than in the path.
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(memberId)) {
            notifyFailure(listener, "memberId参数无效，该值必填");
            return;
        }
        
        if (Validator.isEmpty(memberName)) {
            notifyFailure(listener, "memberName参数无效，该值必填");
            return;
        }
        
        if (Validator.isEmpty(familyId)) {
            notifyFailure(listener, "familyid参数无效，该值必填");
            return;
        }
        
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("memberId", memberId);
        bodyMap.put("memberName", memberName);
        bodyMap.put("familyId", familyId);
        String url = "https://cloud.example/ufm/v1/protected/familyService/familyMember";
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }

    /**
     * 删除 家成员
     */
    @Override
    public void deleteFamilyMember(Context context, String familyId, String memberId, IAccountListener listener) {
        
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(memberId)) {
            notifyFailure(listener, "memberId参数无效，该值必填");
            return;
        }
        
        if (Validator.isEmpty(familyId)) {
            notifyFailure(listener, "familyid参数无效，该值必填");
            return;
        }
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        String url = "https://cloud.example/ufm/v1/protected/familyService/{familyId}/{memberId}/familyMember";
        // Each placeholder is replaced separately. The signature covers the path after
        // substitution, because buildPostRequest parses the final url.
        url = url.replace("{familyId}", familyId);
        url = url.replace("{memberId}", memberId);
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequestDelete(context, request,
                listener);
    }
    
    /**
     * 移除 家庭 所有成员
     */
    @Override
    public void removeAllFamilyMembers(Context context, String familyId, IAccountListener listener) {
        
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(familyId)) {
            notifyFailure(listener, "familyid参数无效，该值必填");
            return;
        }
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        String url = "https://cloud.example/ufm/v1/protected/familyService/{familyId}/familyMember";
        url = url.replace("{familyId}", familyId);
        // Same empty-body sendRequestDelete call as deleteFamily, on the familyMember path for the
        // whole family.
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequestDelete(context, request,
                listener);
        
    }

    /**
     * 获取已经创建 的 家庭 列表
     */
    @Override
    public void getCreatedFamilies(Context context, IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        String url = "https://cloud.example/ufm/v1/protected/familyService/createdFamilies";
        // With no parameters the body is empty and the request goes through sendRequestGet, while
        // buildPostRequest still sets the ReqModel request type to POST.
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequestGet(context, request,
                listener);

    }
    
    /**
     * 分享设备给 家庭
     */
    @Override
    public void shareDevice(Context context, String deviceId, String deviceName, String familyId,
                                                                                IAccountListener listener) {
        // Checks run in order (session, device id, device name, family id), and the first failure
        // ends the call.
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "memberId参数无效，该值必填");
            return;
        }
        
        if (Validator.isEmpty(deviceName)) {
            notifyFailure(listener, "memberName参数无效，该值必填");
            return;
        }
        

        if (Validator.isEmpty(familyId)) {
            notifyFailure(listener, "familyid参数无效，该值必填");
            return;
        }
        
        // Every share grants control, view and set together under the home auth type; no parameter
        // narrows these permissions.
        AuthInfo defaultAuth = new AuthInfo();
        defaultAuth.setControl(true);
        defaultAuth.setView(true);
        defaultAuth.setSet(true);
        Permission permission = new Permission();
        permission.setAuthType("home");
        permission.setAuth(defaultAuth);
        
        DeviceBriefInfo devInfo = new DeviceBriefInfo();
        devInfo.setDeviceId(deviceId);
        
        // The device id is nested in DeviceBriefInfo, while the name and family id sit on
        // ShareDevice itself, all under the shareDev body key.
        ShareDevice shareDev = new ShareDevice();
        shareDev.setDevInfo(devInfo);
        shareDev.setDevName(deviceName);
        shareDev.setDevFamilyId(familyId);
        shareDev.setPermission(permission);
        
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("shareDev", shareDev);
        String url = "https://cloud.example/ufm/v1/protected/shareDeviceService/family/shareDevice";
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);

        
    }
    
    /**
     * 取消分享给家庭的设备
     */
    @Override
    public void cancelShareDevice(Context context, String deviceId, String familyId, IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "memberId参数无效，该值必填");
            return;
        }
        
        if (Validator.isEmpty(familyId)) {
            notifyFailure(listener, "familyid参数无效，该值必填");
            return;
        }
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        String url = "https://cloud.example/ufm/v1/protected/shareDeviceService/family/{familyId}/manager/{devId}/shareDevice";
        // familyId is substituted before devId, and the resulting path with both ids is part of
        // the signed string.
        url = url.replace("{familyId}", familyId).replace("{devId}", deviceId);
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequestDelete(context, request,
                listener);
    }

    /**
     * 绑定设备数据
     */
    @Override
    public void bindDeviceData(Context context, String deviceId, String name, String data,
            IAccountListener listener) {
        
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "devicId参数无效，该值必填");
            return;
        }
        
        if (Validator.isEmpty(name)) {
            notifyFailure(listener, "name参数无效，该值必填");
            return;
        }
        
        if (Validator.isEmpty(data)) {
            notifyFailure(listener, "key参数无效，该值必填");
            return;
        }
        
        // Unlike bindDevice, the name and the data string go flat in the body with no type info,
        // to a fixed endpoint outside the openapi base URL.
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("deviceId", deviceId);
        bodyMap.put("name", name);
        bodyMap.put("data", data);
        String url = "https://cloud.example/uds/v1/protected/bindDevice";
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);

    }
    
    /**
     * 通过UDS接口解绑设备
     */
    @Override
    public void unbindDeviceByUds(Context context, String deviceId, IAccountListener listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(deviceId)) {
            notifyFailure(listener, "devicId参数无效，该值必填");
            return;
        }
        
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        // The device id travels only in the path; the body is empty and the call goes through
        // plain sendRequest.
        String url = "https://cloud.example/uds/v1/protected/{deviceId}/unbindDevice";
        url = url.replace("{deviceId}", deviceId);
        ReqModel request = buildPostRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendRequest(context, request,
                listener);
    }
    
    /**
     * 自定义请求 请先填充body体
     */
    @Override
    public void postCustomRequest(Context context, String endUrl, Map<String, Object> bodyMap,
            IAccountListener<String> listener) {
        if (Validator.isEmpty(accessToken)) {
            notifyFailure(listener, "请先登录");
            return;
        }
        
        if (Validator.isEmpty(endUrl)) {
            notifyFailure(listener, "url参数无效，该值必填");
            return;
        }
        // endUrl is appended to the base with no separator, so it must begin with a slash. For
        // example, passing /openapi/v2/user/getBase yields the same URL getUserInfo builds. The
        // caller's map is serialized and MD5-signed like the other openapi requests.
        String serverBaseUrl = getServerUrl(context);
        String url = serverBaseUrl + endUrl;
        ReqModel request = buildRequest(context, bodyMap, url);
        uRequestFactory.getSingleInstance().sendCustomRequest(context, request,
                listener);
    }

    /**
     * 回调失败结果
     */
    private void notifyFailure(IAccountListener listener, String msg) {
        // Wraps the message in a RespCommonModel with a fixed retCode, so local validation
        // failures reach the same onResponseFailed callback as server errors. The callback runs
        // directly on the caller's thread before the public method returns.
        if (listener != null) {
            RespCommonModel model = new RespCommonModel();
            model.setRetCode("B00002-00002");
            model.setRetInfo(msg);
            listener.onResponseFailed(model);
        } else {
            Logger.warn("callback is null,so give up callback");
        }
    }

    /**
     * 构造请求
     */
    private ReqModel buildRequest(Context context,
            Map<String, Object> bodyMap, String url) {

        // The body is serialized once, and that same string is passed to the signer and set on the
        // request.
        String body = new ProfileParams(bodyMap).toString();

        Map<String, String> headers = buildHeaders(context, body);

        ReqModel request = new ReqModel();
        request.setUrl(url);
        request.setBodys(body);
        request.setHeaders(headers);

        // Every request built here is typed POST, and HTTPS follows the Const.IS_HTTPS flag.
        request.setHttps(Const.IS_HTTPS);
        request.setRequestType("POST");

        return request;
    }

    /**
     * 构造请求头
     */
    private Map<String, String> buildHeaders(Context context, String body) {

        // One timestamp string feeds both the signature and the timestamp header, so the two
        // always agree.
        String timestamp = System.currentTimeMillis() + "";

        // APP_ID and APP_KEY are meta-data values read through AppUtils. If either is missing,
        // only a warning is logged, and the request is still signed and built.
        String appid = AppUtils.getMetaString(context, "APP_ID");
        String appkey = AppUtils.getMetaString(context, "APP_KEY");
        String appVersion = AppUtils
                .getVersionName(context, context.getPackageName());
        String clientId = com.galdarix.library.common.util.AppInfoUtil.getClientId(context);
        // The sequence id is a compact timestamp followed by a fixed six-character suffix.
        String sequenceId = AppUtils.getCompactTimestamp() + "000009";

        if (Validator.isEmpty(appid) || Validator.isEmpty(appkey)) {
            Logger.warn("appid or appkey is null, setup it!");
        }

        /**
         * 执行加密
         */
        String sign = signMd5(appid, appkey, timestamp, body);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appId", appid);
        headers.put("clientId", clientId);
        headers.put("appVersion", appVersion);
        headers.put("sequenceId", sequenceId);
        // Copied when the request is built, so setting or clearing the token later does not change
        // a request already built. Before setAccessToken this is null.
        headers.put("accessToken", this.accessToken);
        headers.put("sign", sign);
        headers.put("language", "zh-cn");
        headers.put("timestamp", timestamp);
        headers.put("timezone", "+8");
        headers.put("Content-type", "application/json");

        return headers;
    }

    /**
     * md5加密
     * 
     * @param appid
     *            应用id
     * @param appkey
     *            应用key
     * @param timestamp
     *            当前时间
     * @param body
     *            body体 没有就空
     * @return 加密好的字符串
     */
    private String signMd5(String appid, String appkey, String timestamp,
            String body) {

        // Trims the key and removes every double-quote character, so a configured value of "abc"
        // with its quotes signs as abc.
        String encryptedKey = appkey.trim().replaceAll("\"", "");
        if (body != null) {
            body = body.trim();
        }

        // Only the signed copy loses whitespace; the body set on the request keeps it. Every
        // space, tab, CR and LF is removed, including any inside JSON string values, so {"a": "b
        // c"} is signed as {"a":"bc"}.
        if (!body.equals("")) {
            body = body.replaceAll(" ", "");
            body = body.replaceAll("\t", "");
            body = body.replaceAll("\r", "");
            body = body.replaceAll("\n", "");
        }

        StringBuffer sb = new StringBuffer();
        // The signed string is body, appid, cleaned key and timestamp joined with no separators.
        // For example, body {}, appid A1, key K and timestamp 1000 give "{}A1K1000".
        sb.append(body).append(appid).append(encryptedKey).append(timestamp);
        String str = sb.toString();

        byte[] instr = null;
        try {
            // The digest runs over the UTF-8 bytes of that string, and the 16-byte MD5 result
            // becomes 32 lowercase hex characters.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            instr = md5.digest(str.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toHex(instr);
    }

    /**
     * 构造带sha256签名的请求
     * @param context
     * @param bodyMap
     * @param url
     * @return
     */
    private ReqModel buildPostRequest(Context context, Map<String, Object> bodyMap, String url) {
        
        // When the map has no entries, the serialized text is replaced by an empty string, so an
        // empty map sends and signs no body at all.
        String body = new ProfileParams(bodyMap).toString();
        
        Map<String, Object> postM = new HashMap<String, Object>();
        // 没有参数时 使用空体
        if (bodyMap.size() == 0) {
            body = "";
        }
        
        // The url is passed along so the signature can cover its path.
        Map<String, String> headers = buildSignHeaders(context, body, url);

        ReqModel request = new ReqModel();
        request.setUrl(url);
        request.setBodys(body);
        request.setHeaders(headers);

        request.setHttps(Const.IS_HTTPS);
        request.setRequestType("POST");

        return request;
    }

    
    /**
     * 构造安全请求的 请求头
     * @param context
     * @param body
     * @return
     */
    private Map<String, String> buildSignHeaders(Context context, String body, String url) {

        // Builds the same header set as buildHeaders; only the signing step differs, adding the
        // URL path and using SHA-256.
        String timestamp = System.currentTimeMillis() + "";

        String appid = AppUtils.getMetaString(context, "APP_ID");
        String appkey = AppUtils.getMetaString(context, "APP_KEY");
        String appVersion = AppUtils
                .getVersionName(context, context.getPackageName());
        String clientId = com.galdarix.library.common.util.AppInfoUtil.getClientId(context);
        String sequenceId = AppUtils.getCompactTimestamp() + "000009";

        if (Validator.isEmpty(appid) || Validator.isEmpty(appkey)) {
            Logger.warn("appid or appkey is null, setup it!");
        }

        /**
         * 执行加密
         */
        String sign = signSha256(appid, appkey, timestamp, body, url);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appId", appid);
        headers.put("clientId", clientId);
        headers.put("appVersion", appVersion);
        headers.put("sequenceId", sequenceId);
        headers.put("accessToken", this.accessToken);
        headers.put("sign", sign);
        headers.put("language", "zh-cn");
        headers.put("timestamp", timestamp);
        headers.put("timezone", "+8");
        headers.put("Content-type", "application/json");

        return headers;
    }
    
    /**
     * sha256加密
     *
     * @param appid
     *            应用id
     * @param appkey
     *            应用key
     * @param timestamp
     *            当前时间
     * @param body
     *            body体 没有就空
     * @return 加密好的字符串
     */
    String signSha256(String appid, String appkey, String timestamp,
            String body, String endPoint) {

        URL url = null;
        try {
            // Only the path part of the endpoint is signed; host, port and any query string are
            // left out. For the createFamily endpoint, the signed prefix is
            // /ufm/v1/protected/familyService/family.
            url = new URL(endPoint);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String path = url.getPath();

        String encryptedKey = appkey.trim().replaceAll("\"", "");
        if (body != null) {
            body = body.trim();
        }

        if (!body.equals("")) {
            body = body.replaceAll(" ", "");
            body = body.replaceAll("\t", "");
            body = body.replaceAll("\r", "");
            body = body.replaceAll("\n", "");
        }

        StringBuffer sb = new StringBuffer();

        // Order is path, stripped body, appid, cleaned key, timestamp, with no separators: the
        // same string signMd5 builds, with the path in front.
        sb.append(path).append(body).append(appid).append(encryptedKey)
                .append(timestamp);
        String str = sb.toString();

        byte[] instr = null;
        try {
            // Java security providers match algorithm names case-insensitively, so "sha-256"
            // selects SHA-256. Its 32-byte digest becomes 64 hex characters.
            MessageDigest md5 = MessageDigest.getInstance("sha-256");
            instr = md5.digest(str.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toHex(instr);
    }
    
    /**
     * Writes lowercase hex, two characters per byte, high nibble first.
     */
    private String toHex(byte[] instr) {
        String s = "0123456789abcdef";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < instr.length; i++) {
            // Masking before the shift keeps negative bytes in range. Byte -1 is 0xFF: (0xFF &
            // 0xF0) >> 4 is 15, giving f, and 0xFF & 0x0F is 15, giving f, so it prints ff. Byte
            // 0x3A prints 3a.
            sb.append(s.charAt((instr[i] & 0xF0) >> 4) + "");
            sb.append(s.charAt((instr[i] & 0x0F)) + "");
        }
        return sb.toString();
    }

    /**
     * 获取配置的服务器地址
     * 
     * @return String 服务器地址
     */
    private String getServerUrl(Context context) {
        // The DEVELOPER_URL meta-data overrides the built-in default base and is used as given.
        // Callers append paths that start with a slash, so it needs scheme and port and no
        // trailing slash.
        String serverBaseUrl = AppUtils
                .getMetaString(context, "DEVELOPER_URL");
        if (Validator.isEmpty(serverBaseUrl)) {
            serverBaseUrl = "https://cloud.example:6503";
        }
        return serverBaseUrl;
    }

    @Override
    public String getAccessToken() {
        // Returns the shared static token, which may be null before setAccessToken or empty after
        // logout.
        return this.accessToken;
    }

    @Override
    public void setAccessToken(String token) {
        // Writes the static field, so the token applies to every instance and to every request
        // built afterwards.
        this.accessToken = token;
    }

}
