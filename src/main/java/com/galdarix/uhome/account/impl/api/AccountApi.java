/*
 * Declares the account operations an implementation must provide: session handling (login,
 * activation code, registration, logout), user info, mobile binding, device query, bind and unbind
 * in plain and keyed forms, device nicknames, families and their members, device sharing, and a
 * generic POST. Every method that takes an IAccountListener returns void, so its result arrives
 * only through that listener. The URL getters and the token accessors return their values
 * directly.
 */
package com.galdarix.uhome.account.impl.api;

import android.content.Context;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;

import java.util.Map;

/**
 * 账号接口：除取地址和令牌外，结果都经 IAccountListener 回调
 */
public interface AccountApi {

    void login(Context context, String loginId, String password, IAccountListener listener);

    void applyActivationCode(Context context, String mobile, IAccountListener listener);

    void registerAndLogin(Context context, String password, String activationCode, IAccountListener listener);

    void logout(Context context, IAccountListener listener);

    void getUserInfo(Context context, IAccountListener listener);

    /**
     * These two URL getters take only a Context and return the string directly instead of calling
     * back.
     */
    String getFindPasswordUrl(Context context);

    String getSafeSetupUrl(Context context);

    void sendBindMobileCode(Context context, String email, String mobile, IAccountListener listener);

    void bindMobile(Context context, String activationCode, IAccountListener listener);

    void queryDevices(Context context, String mainType, String typeId, IAccountListener listener);

    void bindDevice(Context context, String deviceId, String name, String typeId, IAccountListener listener);

    void unbindDevice(Context context, String deviceId, IAccountListener listener);

    /**
     * Keyed variant of bindDevice; its signature differs from bindDevice only by the extra key
     * parameter.
     */
    void bindDeviceSafe(Context context, String deviceId, String name, String typeId, String key, IAccountListener listener);

    void unbindDeviceSafe(Context context, String deviceId, IAccountListener listener);

    void updateDeviceNickname(Context context, String deviceId, String name, IAccountListener listener);

    void createFamily(Context context, String familyName, IAccountListener listener);

    void deleteFamily(Context context, String familyId, IAccountListener listener);

    void addFamilyMember(Context context, String memberId, String memberName, String familyId, IAccountListener listener);

    void deleteFamilyMember(Context context, String familyId, String memberId, IAccountListener listener);

    void removeAllFamilyMembers(Context context, String familyId, IAccountListener listener);

    void getCreatedFamilies(Context context, IAccountListener listener);

    void shareDevice(Context context, String deviceId, String deviceName, String familyId, IAccountListener listener);

    void cancelShareDevice(Context context, String deviceId, String familyId, IAccountListener listener);

    void bindDeviceData(Context context, String deviceId, String name, String data, IAccountListener listener);

    void unbindDeviceByUds(Context context, String deviceId, IAccountListener listener);

    /**
     * endUrl and bodyMap describe an arbitrary request. The listener is typed to String, matching
     * uRequestFactory.sendCustomRequest.
     */
    void postCustomRequest(Context context, String endUrl, Map<String, Object> bodyMap, IAccountListener<String> listener);

    /**
     * The token getter and setter take no Context and read or write state synchronously.
     */
    String getAccessToken();

    void setAccessToken(String token);
}
