package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.config.api.DeviceConfigInfo;
import com.galdarix.uhome.config.manager.DeviceConfigManager;
import com.galdarix.uhome.config.callback.ConfigCallback;
import com.galdarix.uhome.config.api.SoftApInfoCallback;
import com.galdarix.uhome.control.cloud.device.CloudCallback;
import com.galdarix.uhome.control.cloud.device.CloudConnectionState;
import com.galdarix.uhome.control.cloud.device.CloudDevice;
import com.galdarix.uhome.control.cloud.device.CloudDeviceManager;
import com.galdarix.uhome.control.local.device.LocalControlDeleter;
import com.galdarix.uhome.control.local.device.LocalDevice;
import com.galdarix.uhome.search.model.DeviceInfo;
import com.galdarix.uhome.search.model.DeviceInfoListener;
import com.galdarix.uhome.search.model.ScanDevice;
import com.galdarix.uhome.search.model.ScanDeviceListener;
import com.galdarix.uhome.search.model.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.DeviceDeleteListener;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceScanListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSoftApDeviceConfigInfoCallback;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The private constructor and the holder below mean every caller shares the one instance returned
 * by getSingleInstance.
 */
public class uSDKDeviceManager {

  /**
   * Lazy holder: the JVM initializes this class, and so builds the manager, once, on the first
   * getSingleInstance call; building it registers the discovery listener with SearchManager.
   */
  private static class InstanceHolder {
    private static uSDKDeviceManager instance = new uSDKDeviceManager();
  }

  /**
   * Cache of every device known to the SDK, local or remote, keyed by device id. Entries are added
   * by putDeviceToMap and removed by the delete listener it installs on each device, or all at
   * once by clearDeviceMap.
   */
  private ConcurrentHashMap<String, uSDKDevice> mDeviceMap = new ConcurrentHashMap<>();

  private IuSDKDeviceManagerListener deviceManagerListener;

  /**
   * Cloud session; null until tryConnectGateway creates it, and null again once
   * disconnectToGateway's delete stage completes.
   */
  private CloudDeviceManager mCloudUser;
  /**
   * Last token passed in; copied into new local devices and pushed to every cached device by
   * updateDeviceToken. Set to null when the cloud user stops.
   */
  private String mToken;

  /**
   * Set by stopSmartLinkConfig and checked on each polling pass of parseSmartConfigResult; cleared
   * when a SmartLink result other than in-progress arrives.
   */
  private AtomicBoolean isSmartConfigCancelled = new AtomicBoolean(false);

  /**
   * Filter applied by getDeviceList; callers only see devices of these types through that method.
   */
  private ArrayList<uSDKDeviceTypeConst> mInterestedDeviceTypes = new ArrayList<>();

  /**
   * Devices the cloud session is known to hold, keyed by device id. Null while no gateway
   * connection has succeeded, and add and remove calls are then ignored.
   */
  private ConcurrentHashMap<String, uSDKDeviceInfo> mRemoteDeviceMap;

  /**
   * Also called from the SmartLink result callback to clear the flag.
   */
  protected synchronized void setSmartConfigCancelled(boolean flag) {
    this.isSmartConfigCancelled.set(flag);
  }

  public static uSDKDeviceManager getSingleInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Runs once, through InstanceHolder, so the discovery listener is registered once.
   */
  private uSDKDeviceManager() {
    initSearchListener();
  }

  /**
   * Builds the local control object for a discovered device from its address, security settings
   * and the current mToken. Returns null, with an error log, for null input.
   */
  private LocalDevice parseDeviceInfo2LocalDevice(DeviceInfo deviceInfo) {
    LocalDevice localDevice = null;
    if (deviceInfo == null) {
      Logger.error("parse a NULL DeviceInfo 2 LocalDevice!!");
    } else {
      localDevice = new LocalDevice(uSDKManager.getSingleInstance().getApplicationContext(),
          deviceInfo.getDevId(), deviceInfo.getUplusId(), deviceInfo.getIp(), deviceInfo.getPort(),
          mToken, deviceInfo.getSecurity(), deviceInfo.getSecurityVersion());
    }
    return localDevice;
  }

  /**
   * Collects only the connection fields a known device needs to refresh its local control; no
   * device id is set because the caller already found the device by it. Null input gives null.
   */
  private uSDKDevice.DeviceConfig parseDeviceInfo2uSDKDeviceBaseInfo(DeviceInfo deviceInfo) {
    uSDKDevice.DeviceConfig deviceBaseInfo = null;
    if (deviceInfo == null) {
      Logger.error("parse a NULL DeviceInfo 2 uSDKDeviceBaseInfo!!");
    } else {
      deviceBaseInfo = new uSDKDevice.DeviceConfig();
      deviceBaseInfo.uplusId = deviceInfo.getUplusId();
      deviceBaseInfo.ip = deviceInfo.getIp();
      deviceBaseInfo.port = deviceInfo.getPort();
      deviceBaseInfo.token = mToken;
      deviceBaseInfo.protocolType = deviceInfo.getSecurity();
      deviceBaseInfo.securityVersion = deviceInfo.getSecurityVersion();
    }
    return deviceBaseInfo;
  }

  /**
   * Wraps a new local control in a fresh uSDKDevice marked NET_LOCAL; caching and announcing it is
   * left to the caller.
   */
  private uSDKDevice parseDeviceInfo2SDKDevice(DeviceInfo deviceInfo) {
    uSDKDevice device = null;
    if (deviceInfo == null) {
      Logger.error("parse a NULL DeviceInfo 2 SDKDevice!!");
    } else {
      LocalDevice localDevice = parseDeviceInfo2LocalDevice(deviceInfo);
      device = new uSDKDevice(localDevice);
      device.setNetTypeConst(uSDKDeviceNetTypeConst.NET_LOCAL);
    }
    return device;
  }

  /**
   * 获取感兴趣的设备类型
   */
  public ArrayList<uSDKDeviceTypeConst> getInterestedDeviceTypes() {
    // Returns the live list, so changes made by the caller affect later getDeviceList results.
    return mInterestedDeviceTypes;
  }

  /**
   * 设置感兴趣的设备类型
   *
   * @param types
   */
  public void setInterestedDeviceTypes(ArrayList<uSDKDeviceTypeConst> types) {
    // Stores the given list by reference; getDeviceList filters with whatever this holds at call
    // time.
    this.mInterestedDeviceTypes = types;
  }

  /**
   * 远程用户登录
   *
   * @param token  用户登录后返回的accessToken
   * @param domain 域名
   * @param list   uSDKDevice 集合
   * @return 操作错误码
   */
  @Deprecated
  public uSDKErrorConst remoteUserLogin(final String token, final String domain, final int port,
      List<uSDKDevice> list) {

    // A null list is rejected here, before the conversion below has to iterate it.
    if (null == list) {
      Logger.warn("token is " + (TextUtils.isEmpty(token) ? "empty" : "present") + ",  domain is " + domain);
      return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
    }
    List<uSDKDeviceInfo> deviceInfoList;
    // uSDKDevice is itself a uSDKDeviceInfo, so each element is passed through unchanged; any
    // exception from the conversion is reported as an invalid parameter.
    try {
      // 泛型转换
      deviceInfoList = CollectionUtils.transformList(list, new Converter<uSDKDevice, uSDKDeviceInfo>() {
        @Override
        public uSDKDeviceInfo convert(uSDKDevice sdkDevice) {
          return sdkDevice;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error("uSDKDevice in list should not be null");
      return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
    }

    // Runs on the caller's thread, so calling this from the main thread returns
    // ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD.
    return tryConnectGateway(token, domain, port, deviceInfoList);
  }

  /**
   * Connects or reconnects the cloud session and brings the device cache in line with the given
   * remote list. Order: check parameters, validate each entry, refuse the main thread, reject
   * duplicate ids, create or replace the cloud user, push the token, create or update each device,
   * install cloud callbacks, record the remote set. An empty token or domain, a null list or a
   * port below 1 fail before anything changes.
   */
  private uSDKErrorConst tryConnectGateway(final String token, final String domain, final int port,
      List<uSDKDeviceInfo> list) {
    if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(token) || null == list || 1 > port) {
      Logger.warn("token is " + (TextUtils.isEmpty(token) ? "empty" : "present") + ",  domain is " + domain
          + ",  port is " + port);
      return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
    }

    uSDKErrorConst check = checkDeviceInfos(list);
    if (check != uSDKErrorConst.RET_USDK_OK) {
      return check;
    }

    if (Looper.getMainLooper() == Looper.myLooper()) {
      Logger.error("checkConditions error, this thread is UI Thread!");
      return uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
    }

    // 当前请求绑定的设备列表
    HashMap<String, uSDKDeviceInfo> currentRequestDeviceMap = new HashMap<>();
    for (uSDKDeviceInfo deviceInfo : list) {
      if (null != deviceInfo) {
        currentRequestDeviceMap.put(deviceInfo.getDeviceId(), deviceInfo);
      }
    }

    // Null entries can't reach here, since checkDeviceInfos already rejected them, so a size gap
    // comes only from repeated ids: ids A, B, A give a map of 2 against a list of 3.
    if (currentRequestDeviceMap.size() != list.size()) {
      // devId重复
      return uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_DUPLICATE;
    }

    try {
      Context context = uSDKManager.getSingleInstance().getApplicationContext();

      // The first connect creates the cloud user. With an existing user and a different token,
      // every listed device loses remote control, the old user is deleted (its result only logged)
      // and a new one is built; with the same token the existing user is reused.
      if (null == mCloudUser) {
        mCloudUser = CloudDeviceManager.create(context, domain, token, port);
      } else if (null != mToken && !mToken.equals(token)) {
        for (uSDKDevice device : getDeviceList()) {
          device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
          device.lostUser();
        }

        mCloudUser.deleteUser(new ResultCallback() {
          @Override
          public void onResult(ResultCode resultCode) {
            Log.d("mCloudUser", " mCloudUser.delete:" + resultCode);
          }
        });
        mCloudUser = CloudDeviceManager.create(context, domain, token, port);
      }

      // Done before the device loop so both existing devices and the ones created below carry the
      // new token.
      updateDeviceToken(token);

      // 更新、增加设备列表
      for (uSDKDeviceInfo info : list) {

        // An existing entry may come from local discovery or an earlier connect; it keeps its
        // object and only gets remote control attached.
        uSDKDevice device = mDeviceMap.get(info.getDeviceId());
        if (device != null) {
          // 当前设备已存在
          uSDKDevice.DeviceConfig deviceInfo = new uSDKDevice.DeviceConfig();
          deviceInfo.uplusId = info.getUplusId();
          // 只更新远程的uplusId
          device.updateControlDevice(deviceInfo, uSDKDeviceNetTypeConst.NET_REMOTE);
        } else {
          // Creates a remote-only device, caches it under the info's device id, then announces it.
          device = createRemoteDevice(info);
          // 新增设备
          if (null != device) {
            notifyDeviceAdd(device);
          }
        }
      }
      // 设置设备状态监听
      initCloudUserListener();
      // 设置远程设备
      setRemoteDevices(list);
      return uSDKErrorConst.RET_USDK_OK;
    } catch (Exception e) {
      // An exception in any step above clears the remote set and reports an invalid parameter; a
      // cloud user already created is kept.
      Logger.error("tryConnectGateway exception <%s>", e.toString());
      setRemoteDevices(null);
      return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
    }

  }

  /**
   * Collects every problem into one logged message rather than stopping at the first, except that
   * a null entry ends the scan. A device id must be 1 to 32 characters. A uplusId must be 0
   * followed by 31 non-space characters, or 1 or 2 followed by 63, so 32 or 64 characters in all;
   * matches() applies the pattern to the whole string.
   */
  private uSDKErrorConst checkDeviceInfos(List<uSDKDeviceInfo> list) {
    StringBuilder errorMsg = new StringBuilder();

    for (uSDKDeviceInfo deviceInfo : list) {
      if (null == deviceInfo) {
        errorMsg.append(" uSDKDeviceInfo is null");
        break;
      }

      if (TextUtils.isEmpty(deviceInfo.getDeviceId()) || deviceInfo.getDeviceId().length() > 32) {
        errorMsg.append(" deviceId error:").append(deviceInfo.getDeviceId());
      }

      if (TextUtils.isEmpty(deviceInfo.getUplusId())
          || !deviceInfo.getUplusId().matches("^([0]\\S{31})|([1-2]\\S{63})$")) {
        errorMsg.append(" uplusId error:").append(" deviceId =").append(deviceInfo.getDeviceId())
            .append("; uplusId =")
            .append(deviceInfo.getUplusId());
      }
    }

    if (!TextUtils.isEmpty(errorMsg.toString())) {
      Logger.error("ConnectGateway error:<%s>", errorMsg.toString());

      return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
    }

    return uSDKErrorConst.RET_USDK_OK;
  }

  /**
   * Relies on mCloudUser being set; its callers run after tryConnectGateway has created the cloud
   * user.
   */
  private uSDKDevice createRemoteDevice(uSDKDeviceInfo info) {
    CloudDevice device = mCloudUser.createDevice(info.getDeviceId(), info.getUplusId());
    final uSDKDevice uSDKDevice = new uSDKDevice(device);
    uSDKDevice.setNetTypeConst(uSDKDeviceNetTypeConst.NET_REMOTE);

    putDeviceToMap(uSDKDevice);
    Logger.debug("device map put remote device id = " + info.getDeviceId());
    return uSDKDevice;
  }

  /**
   * Replaces the whole remote set with a fresh map; null switches remote tracking off.
   */
  private void setRemoteDevices(List<uSDKDeviceInfo> deviceInfos) {
    if (null == deviceInfos) {
      mRemoteDeviceMap = null;
    } else {
      mRemoteDeviceMap = new ConcurrentHashMap<>();
      for (uSDKDeviceInfo info : deviceInfos) {
        mRemoteDeviceMap.put(info.getDeviceId(), info);
      }
    }
  }

  /**
   * Removes ids one by one; an unknown id removes nothing and logs null.
   */
  private void removeRemoteDevices(List<String> deviceIds) {
    if (null != deviceIds && null != mRemoteDeviceMap) {
      for (String id : deviceIds) {
        uSDKDeviceInfo removeDevice = mRemoteDeviceMap.remove(id);
        Logger.debug("remove <%s> form RemoteDeviceMap with %s", removeDevice, id);
      }
    }
  }

  /**
   * Adds or overwrites by device id; ignored while the remote set is null.
   */
  private void addRemoteDevices(List<uSDKDeviceInfo> deviceInfos) {
    if (null != deviceInfos && null != mRemoteDeviceMap) {
      for (uSDKDeviceInfo info : deviceInfos) {
        mRemoteDeviceMap.put(info.getDeviceId(), info);
        Logger.debug("add <%s> to RemoteDeviceMap with %s", info, info.getDeviceId());
      }
    }
  }

  /**
   * Updates the stored token and then every cached device, whatever its type.
   */
  private void updateDeviceToken(String token) {
    this.mToken = token;

    // The cast makes the call bind to the Map keySet signature rather than the KeySetView one
    // declared by ConcurrentHashMap.
    for (String key : ((AbstractMap<String, uSDKDevice>) mDeviceMap).keySet()) {
      uSDKDevice device = mDeviceMap.get(key);
      device.setToken(mToken);
    }
  }

  /**
   * 远程用户注销
   */
  @Deprecated
  public uSDKErrorConst remoteUserLogout() {
    // Blocking form of disconnectToGateway: the result starts as ERR_USDK_TIMEOUT and is
    // overwritten if the callback arrives within 7000 ms. With no cloud user, disconnectToGateway
    // returns without calling back, so this waits the full 7000 ms and returns ERR_USDK_TIMEOUT.
    final Object o = new Object();

    final uSDKErrorConst[] var = new uSDKErrorConst[1];
    var[0] = uSDKErrorConst.ERR_USDK_TIMEOUT;

    disconnectToGateway(new IuSDKCallback() {
      @Override
      public void onCallback(uSDKErrorConst usdkErrorConst) {
        var[0] = usdkErrorConst;
        synchronized (o) {
          o.notifyAll();
        }
      }
    });
    try {
      synchronized (o) {
        o.wait(7000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return var[0];
  }

  /**
   * 连接到网关
   *
   * @param token    用户登录uHome后获取的token
   * @param domain   连接到的域名
   * @param port     连接到的域名端口
   * @param list     远程设备信息
   * @param callback 连接到网管回调
   */
  public void connectToGateway(final String token, final String domain, final int port,
      final List<uSDKDeviceInfo> list, final IuSDKCallback callback) {
    Logger.debug("start connectToGateway.");
    // Hands the work to a BackgroundTask because tryConnectGateway refuses the main thread; the
    // result goes to the callback from onPostExecute, and a null callback only logs.
    BackgroundTask<Void, Void, uSDKErrorConst> mTask = new BackgroundTask<Void, Void, uSDKErrorConst>() {
      @Override
      protected uSDKErrorConst doInBackground(Void... params) {
        return tryConnectGateway(token, domain, port, list);
      }

      @Override
      protected void onPostExecute(uSDKErrorConst uSDKErrorConst) {
        if (null != callback) {
          callback.onCallback(uSDKErrorConst);
        } else {
          Logger.warn("connectToGatewayWithDevices is null,so give up this callback.");
        }
      }
    };
    mTask.execute();
  }

  /**
   * 断开与网关连接
   *
   * @param callback 断开连接回调
   */
  public void disconnectToGateway(final IuSDKCallback callback) {
    // With no cloud user there is nothing to stop, and the callback is never called.
    if (mCloudUser == null) {
      return;
    }
    // Stopping happens in two stages. stopUser reports whether the cloud connection stopped, and
    // only on success is the cloud user deleted. Devices lose their remote control, and mCloudUser
    // and the remote set are cleared in that second callback.
    mCloudUser.stopUser(new ResultCallback() {
      @Override
      public void onResult(ResultCode resultCode) {
        // A failed stop reports the mapped error and leaves mCloudUser, the token and the remote
        // set unchanged.
        if (resultCode != ResultCode.RET_USDK_OK) {
          if (null != callback) {
            callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
          }
          Logger.error("cloudUser stop fail!! error = " + resultCode);
          return;
        }
        // Clears the token on every cached device before the delete stage begins.
        updateDeviceToken(null);

        // The field is read again inside this callback, and the delete stage is skipped if it is
        // null by then.
        if (null != mCloudUser) {
          mCloudUser.deleteUser(new ResultCallback() {
            @Override
            public void onResult(ResultCode errorConst) {
              // Runs whatever code deleteUser reports; the callback gets that code, but the
              // teardown here happens either way.
              for (uSDKDevice device : getDeviceList()) {
                device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                device.lostUser();
              }
              if (null != callback) {
                callback.onCallback(uSDKErrorConst.getErrorConstById(errorConst.getCode()));
              }
              mCloudUser = null;
              setRemoteDevices(null);
            }
          });
        }
      }
    });
  }

  public void setDeviceManagerListener(IuSDKDeviceManagerListener listener) {
    deviceManagerListener = listener;
  }

  /**
   * Called once, from the constructor, to receive local discovery events from SearchManager.
   */
  private void initSearchListener() {
    SearchManager.getInstance().setDeviceInfoListener(new DeviceInfoListener() {

      @Override
      public void onDeviceAdded(DeviceInfo deviceInfo) {
        // A device id seen for the first time becomes a new local device, cached and announced; an
        // id already cached, for example from the remote list, only gets local control attached.
        uSDKDevice device = mDeviceMap.get(deviceInfo.getDevId());
        if (device == null) {
          device = parseDeviceInfo2SDKDevice(deviceInfo);
          if (null != device) {
            device.setProtocolType(deviceInfo.getSecurity());
            putDeviceToMap(device);
            notifyDeviceAdd(device);
          }
        } else {
          device.updateControlDevice(parseDeviceInfo2uSDKDeviceBaseInfo(deviceInfo),
              uSDKDeviceNetTypeConst.NET_LOCAL);
        }
      }

      @Override
      public void onDeviceUpdated(DeviceInfo deviceInfo) {
        uSDKDevice device = mDeviceMap.get(deviceInfo.getDevId());
        // Updates for ids not in the cache are logged and dropped; no device is created here.
        if (device == null) {
          Logger.error("onDeviceUpdate device map have no this device" + deviceInfo.toString());
        } else {
          device.updateControlDevice(parseDeviceInfo2uSDKDeviceBaseInfo(deviceInfo),
              uSDKDeviceNetTypeConst.NET_LOCAL);
        }
      }

      @Override
      public void onDeviceDeleted(DeviceInfo deviceInfo, int reason) {
        uSDKDevice device = mDeviceMap.get(deviceInfo.getDevId());
        if (device == null) {
          Logger.error("onDeviceDel device map have no this device" + deviceInfo.toString());
        } else {
          // The device stays cached with its offline reason; only its local control is cleared.
          device.setOffLineReason(reason);
          device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_LOCAL);
          Logger.debug("devId:%s offLine reason:%d", device.getDeviceId(), reason);
        }
      }

    });
  }

  /**
   * Installs the cloud event handlers; a no-op without a cloud user, which is why
   * tryConnectGateway calls it after creating one. Bind, unbind, token and connection events
   * update the cached devices and then forward through ListenerDispatcher.
   */
  private void initCloudUserListener() {
    if (null != mCloudUser) {
      mCloudUser.setCallback(new CloudCallback() {

        @Override
        public void onDeviceBound(String token, String deviceId, String uplusId) {
          // The remote set is updated before the device, so a later connection-state change
          // re-creates this device if it has left the cache.
          addRemoteDevices(Arrays.asList(new uSDKDeviceInfo(deviceId, uplusId, true)));

          uSDKDevice device = getDevice(deviceId);
          if (null == device) {
            device = createRemoteDevice(new uSDKDeviceInfo(deviceId, uplusId, true));
            notifyDeviceAdd(device);
          } else {
            uSDKDevice.DeviceConfig deviceInfo = new uSDKDevice.DeviceConfig();
            deviceInfo.uplusId = uplusId;
            device.updateControlDevice(deviceInfo, uSDKDeviceNetTypeConst.NET_REMOTE);
          }

          ListenerDispatcher.getInstance().notifyDeviceBind(token, deviceId);
        }

        @Override
        public void onDeviceUnbound(String token, String deviceId) {
          // Removing the id from the remote set stops later connection-state changes from
          // re-creating the device.
          removeRemoteDevices(Arrays.asList(deviceId));

          uSDKDevice device = getDevice(deviceId);
          if (null == device) {
            Logger.error("unbind can not find device<%s>", deviceId);
          } else {
            device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
            device.lostUser();

            ListenerDispatcher.getInstance().notifyDeviceUnbind(token, deviceId);
          }
        }

        @Override
        public void onInvalidToken(String busStr) {
          // Cached devices lose remote control and their user, then the session problem is
          // forwarded with the given text.
          for (String key : ((AbstractMap<String, uSDKDevice>) mDeviceMap).keySet()) {
            uSDKDevice device = getDevice(key);

            if (null == device) {
              Logger.error("onInvalidToken can not find device<%s>", key);
              return;
            }
            device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
            device.lostUser();
          }
          ListenerDispatcher.getInstance().notifySessionException(busStr);
        }

        @Override
        public void onBusinessMessage(String message) {
          ListenerDispatcher.getInstance().notifyBusinessMessage(message);
        }

        @Override
        public void onConnectionStateChanged(CloudConnectionState cloudState) {
          // Copies the remote set into a list before iterating. A listed device still cached is
          // told of the state change; one no longer cached, such as one removed by its delete
          // listener, is re-created as a remote device and announced.
          if (null != mRemoteDeviceMap) {
            ArrayList<uSDKDeviceInfo> deviceInfos = new ArrayList<>(mRemoteDeviceMap.values());
            for (uSDKDeviceInfo deviceInfo : deviceInfos) {
              uSDKDevice device = getDevice(deviceInfo.getDeviceId());
              if (device != null) {
                device.onCloudStateChange();
              } else {
                device = createRemoteDevice(deviceInfo);
                if (device != null) {
                  notifyDeviceAdd(device);
                }
              }
            }
          }

          // The cloud state is mapped to the public enum by constant name.
          ListenerDispatcher.getInstance().notifyCloudConnectionStateChange(
              uSDKCloudConnectionState.getInstance(cloudState.name()));
        }
      });
    }
  }

  public IuSDKDeviceManagerListener getDeviceManagerListener() {
    return deviceManagerListener;
  }

  /**
   * 通过macId获取设备实例缓存
   *
   * @param devId 智能设备ID
   * @return 智能硬件设备
   */
  @Deprecated
  public uSDKDevice getDeviceByMac(String devId) {
    return getDevice(devId);
  }

  /**
   * 通过macId获取设备实例缓存
   *
   * @param devId 智能设备ID
   * @return 智能硬件设备
   */
  public uSDKDevice getDevice(String devId) {
    // A null or empty id returns null without touching the map, which would throw on a null key.
    if (TextUtils.isEmpty(devId)) {
      return null;
    }
    return mDeviceMap.get(devId);
  }

  /**
   * 根据交用户感兴趣的类型，获取uSDKDevice集合
   */
  public ArrayList<uSDKDevice> getDeviceList() {
    // Snapshot of the cache values, filtered by the interested types, so devices outside them
    // don't appear here or in the methods that use this list.
    ArrayList<uSDKDevice> list = new ArrayList<>(mDeviceMap.values());
    return ApiUtil.filterByTypes(list, mInterestedDeviceTypes);
  }

  /**
   * 通过设备类型获取设备
   *
   * @param type 设备类型 uSDKDeviceTypeConst
   */
  public ArrayList<uSDKDevice> getDeviceList(uSDKDeviceTypeConst type) {
    // Applies the single type on top of the interested-type filter already applied by
    // getDeviceList().
    ArrayList<uSDKDeviceTypeConst> interesteds = new ArrayList<>();
    interesteds.add(type);
    return ApiUtil.filterByTypes(getDeviceList(), interesteds);
  }

  /**
   * 根据设备的组网模式对设备进行配网
   *
   * @param configMode  设备配置模式
   * @param waitForDown 是否等待配网结果
   * @param deviceInfo  智能硬件组网需要的信息
   * @return 错误码 {@link uSDKErrorConst#getErrorId()}
   */
  @Deprecated
  public uSDKErrorConst setDeviceConfigInfo(uSDKDeviceConfigModeConst configMode,
      Boolean waitForDown, uSDKDeviceConfigInfo deviceInfo) {

    // Blocking dispatcher over the two configuration modes; any other mode gives
    // ERR_USDK_INVALID_PARAM.
    uSDKErrorConst rt = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
    switch (configMode) {
      case CONFIG_MODE_SMARTCONFIG:
        if (null == deviceInfo) {
          Logger.warn("deviceConfigInfo is null");
        } else {
          String ssid = deviceInfo.getApSsid();
          String password = deviceInfo.getApPassword();

          final APSmartConfigResult ret = new APSmartConfigResult();
          // With waitForDown the caller blocks for at most 7000 ms while a 60-second SmartLink
          // runs, and whatever the callback has stored by then is returned. Without it, a
          // 15-second SmartLink starts with no callback and the method returns straight away.
          if (waitForDown) {
            final Object o = new Object();
            configDeviceBySmartLink(ssid, password, 60, new IuSDKSmartLinkCallback() {
              @Override
              public void onSmartLinkCallback(uSDKDevice sdkDevice, uSDKErrorConst error) {
                ret.setResult_error(error);
                ret.setDevice(sdkDevice);
                synchronized (o) {
                  o.notifyAll();
                }
              }
            });
            try {
              synchronized (o) {
                o.wait(7000);
              }
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          } else {
            configDeviceBySmartLink(ssid, password, 15, null);
          }
          rt = ret.getResult_error();
        }
        break;
      case CONFIG_MODE_SOFTAP:
        // Same blocking pattern for SoftAP; var[0] stays null if no callback arrives within 7000
        // ms.
        final Object o = new Object();
        uSDKErrorConst[] var = new uSDKErrorConst[1];
        configDeviceBySoftAp(deviceInfo, new IuSDKCallback() {
          @Override
          public void onCallback(uSDKErrorConst uSDKErrorConst) {
            var[0] = uSDKErrorConst;
            synchronized (o) {
              o.notifyAll();
            }
          }
        });
        try {
          synchronized (o) {
            o.wait(7000);
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        rt = var[0];
        break;
      default:
        rt = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
    }

    return rt;
  }

  @Deprecated
  public APSmartConfigResult setSmartConfigV2(Context context, uSDKDeviceConfigInfo configInfo) {
    // Uses a 60-second timeout.
    return setSmartConfigV2(context, configInfo, 60);
  }

  @Deprecated
  public APSmartConfigResult setSmartConfigV2(
      Context context, uSDKDeviceConfigInfo deviceconfigInfo, int timeout) {
    String apSsid = deviceconfigInfo.getApSsid();
    String apPassword = deviceconfigInfo.getApPassword();
    String deviceMac = deviceconfigInfo.getDeviceMac();
    // Runs the SmartLink and the device polling on the caller's thread with configureIp false, so
    // it can block for the timeout plus two seconds and then for the remaining time.
    return tryConfigDeviceBySmartLink(apSsid, apPassword, deviceMac, false, timeout);
  }

  /**
   * 根据SoftAp组网需要的信息进行设备组网
   *
   * @param deviceConfigInfo 智能设备信息
   * @param callback         设备配网回调 {@link IuSDKCallback#onCallback(uSDKErrorConst)}
   */
  public void configDeviceBySoftAp(uSDKDeviceConfigInfo deviceConfigInfo, boolean isOverlap,
      final IuSDKCallback callback) {
    // deviceConfigInfo is dereferenced directly; the result code is mapped to a uSDKErrorConst and
    // passed on, and a null callback drops it.
    DeviceConfigInfo configInfo = deviceConfigInfo.getDeviceConfigInfo();
    DeviceConfigManager.getInstance()
        .configSoftAp(configInfo, isOverlap, new ResultCallback() {
          @Override
          public void onResult(ResultCode resultcode) {
            if (null != callback) {
              callback.onCallback(uSDKErrorConst.getErrorConstById(resultcode.getCode()));
            }
          }
        });
  }

  /**
   * 根据SoftAp组网需要的信息进行设备组网
   *
   * @param deviceConfigInfo 智能设备信息
   * @param callback         设备配网回调 {@link IuSDKCallback#onCallback(uSDKErrorConst)}
   */
  public void configDeviceBySoftAp(uSDKDeviceConfigInfo deviceConfigInfo,
      final IuSDKCallback callback) {
    // isOverlap defaults to false.
    configDeviceBySoftAp(deviceConfigInfo, false, callback);
  }

  /**
   * 根据SmartLink组网需要的信息进行设备组网(默认60s超时时间)
   *
   * @param ssid     路由器账号
   * @param password 路由器密码
   * @param callback 设备配网回调 {@link IuSDKSmartLinkCallback#onSmartLinkCallback(uSDKDevice,
   *                 uSDKErrorConst)}
   */
  public void configDeviceBySmartLink(String ssid, String password,
      IuSDKSmartLinkCallback callback) {
    // The SmartLink overloads all end in the six-argument form; missing values default to a
    // 60-second timeout, no device mac and configureIp false.
    configDeviceBySmartLink(ssid, password, 60, callback);
  }

  /**
   * 根据SmartLink组网需要的信息进行设备组网
   *
   * @param ssid     路由器账号
   * @param password 路由器密码
   * @param timeout  超时时间 unit:seconds
   * @param callback 设备配网回调 {@link IuSDKSmartLinkCallback#onSmartLinkCallback(uSDKDevice,
   *                 uSDKErrorConst)}
   */
  public void configDeviceBySmartLink(String ssid, String password, int timeout,
      IuSDKSmartLinkCallback callback) {
    // No device mac, so the result can only be matched by the id the configuration reports.
    configDeviceBySmartLink(ssid, password, null, timeout, callback);
  }

  /**
   * 根据SmartLink组网需要的信息进行设备组网
   *
   * @param apSsid   路由器账号
   * @param password 路由器密码
   * @param deviceMac 设备mac
   * @param callback 设备配网回调
   */
  public void configDeviceBySmartLink(String apSsid, String password, String deviceMac, IuSDKSmartLinkCallback callback) {
    configDeviceBySmartLink(apSsid, password, deviceMac, 60, callback);
  }

  /**
   * 根据SmartLink组网需要的信息进行设备组网
   *
   * @param apSsid   路由器账号
   * @param password 路由器密码
   * @param deviceMac 设备mac
   * @param timeout  超时时间 unit:seconds
   * @param callback 设备配网回调
   */
  public void configDeviceBySmartLink(String apSsid, String password, String deviceMac, int timeout, IuSDKSmartLinkCallback callback) {
    configDeviceBySmartLink(apSsid, password, deviceMac, timeout, false, callback);
  }

  public void configDeviceBySmartLink(
      final String apSsid,
      final String password,
      final String deviceMac,
      final int timeout,
      final boolean configureIp,
      final IuSDKSmartLinkCallback callback) {
    // Runs tryConfigDeviceBySmartLink in a BackgroundTask, since it blocks on a lock and then
    // sleeps while polling, and hands the device and error to the callback from onPostExecute.
    BackgroundTask<Void, Void, APSmartConfigResult> mTask = new BackgroundTask<Void, Void, APSmartConfigResult>() {

      @Override
      protected APSmartConfigResult doInBackground(Void... params) {
        return tryConfigDeviceBySmartLink(apSsid, password, deviceMac, configureIp, timeout);
      }

      @Override
      protected void onPostExecute(APSmartConfigResult result) {
        if (null != callback) {
          callback.onSmartLinkCallback(result.getDevice(), result.getResult_error());
        } else {
          Logger.info("configDeviceBySmartLink callback is null,so give up this callback.");
        }
      }
    };
    mTask.execute();
  }

  private APSmartConfigResult tryConfigDeviceBySmartLink(String apSsid, String password,
      String deviceMac, boolean configureIp, int timeout) {
    // A negative timeout returns null without starting configuration.
    if (timeout < 0) {
      Logger.error("illegal parameter timeout :" + timeout);
      return null;
    }

    // Single-element arrays let the anonymous callback write values that the outer method reads
    // after the wait.
    final String[] devIds = new String[]{""};
    final Object lock = new Object();
    // Set under the lock with the result, so a result that comes before the wait isn't missed.
    final boolean[] done = new boolean[1];

    final APSmartConfigResult result = new APSmartConfigResult();

    ConfigCallback smartLinkCallback = new ConfigCallback() {

      @Override
      public void onResult(String devId, ResultCode resultcode) {
        // A final result, anything other than in-progress, clears the cancel flag so a stop left
        // over from an earlier run doesn't end this run's polling.
        if (resultcode != ResultCode.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS) {
          setSmartConfigCancelled(false);
        }
        devIds[0] = devId;
        result
            .setResult_error(uSDKErrorConst.getErrorConstById(resultcode.getCode()));
        // Any result, in-progress included, wakes the waiter; the checks after the wait decide
        // what the stored code means.
        synchronized (lock) {
          done[0] = true;
          lock.notifyAll();
        }
      }
    };
    long start = System.currentTimeMillis();

    DeviceConfigManager.getInstance()
        .configSmartLink(apSsid, password, deviceMac, timeout, configureIp, smartLinkCallback);

    try {
      synchronized (lock) {
        // 比超时时间多等待2秒
        if (!done[0]) {
          // For a timeout of 60 this waits 62000 ms.
          lock.wait((timeout + 2) * 1000);
        }
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // Seconds left of the original timeout, counting whole elapsed seconds. With 60 and a result
    // after 25.4 s, 60 - 25 = 35 s remain for polling; at 60 s or more elapsed the result becomes
    // ERR_USDK_TIMEOUT even if configuration reported success.
    int newConfigTime = timeout - (int) ((System.currentTimeMillis() - start) / 1000);
    if (newConfigTime <= 0) {
      result.setResult_error(uSDKErrorConst.ERR_USDK_TIMEOUT);
      return result;
    }
    // On success, poll for the id the configuration reported. On two particular error ids, and
    // only when a mac was given, poll by the mac instead, and a device found that way turns the
    // result into success; other errors are returned as they are.
    if (uSDKErrorConst.RET_USDK_OK == result.getResult_error()) {
      parseSmartConfigResult(newConfigTime, devIds[0], result);
    } else if (!TextUtils.isEmpty(deviceMac)
          && (result.getResult_error().getErrorId() == -21103
           || result.getResult_error().getErrorId() == -21011))  {
      parseSmartConfigResult(newConfigTime, deviceMac, result);
    }

    return result;
  }

  private void parseSmartConfigResult(int timeout, String devId, APSmartConfigResult result) {
    // Deadline in milliseconds from now; the loop checks every 500 ms, so 35 s allows about 70
    // lookups.
    long limitTime = System.currentTimeMillis() + timeout * 1000;

    uSDKDevice device;
    while (true) {
      device = findMatchDeviceByDevId(devId);
      // Cancellation is checked after the lookup but before the found test, so a stop wins even if
      // the device appeared in the same pass.
      if (isSmartConfigCancelled.get()) {
        result.setResult_error(uSDKErrorConst.ERR_USDK_SMARTCONFIG_BE_CANCELED);
        return;
      }

      if (null != device) {
        Logger.info("find smartconfig device :" + device);
        result.setDevice(device);
        result.setResult_error(uSDKErrorConst.RET_USDK_OK);
        return;
      }

      long checkLimitTime = limitTime - System.currentTimeMillis();
      if (checkLimitTime < 0) {
        break;
      }
      SystemClock.sleep(500);
    }
    Logger.info("smartlink config not find dev " + devId);
    result.setResult_error(uSDKErrorConst.ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE);
  }

  /**
   * Matches the given id, case-insensitively, as a suffix of a discovered id, and the first match
   * in the search list wins: for example ab12 matches XYAB12. The full id is then looked up in the
   * cache, so the device must also have been added through local discovery.
   */
  private uSDKDevice findMatchDeviceByDevId(String devId) {

    if (!TextUtils.isEmpty(devId)) {
      Logger.debug("Smartlink findMatchDeviceByDevId %s", devId);
    } else {
      return null;
    }

    String fullId = null;
    List<DeviceInfo> deviceInfoList = SearchManager.getInstance().getAllDevices();

    for (DeviceInfo info : deviceInfoList) {
      if (info.getDevId() != null && info.getDevId().toUpperCase().endsWith(devId.toUpperCase())) {
        fullId = info.getDevId();
        break;
      }
    }

    if (null == fullId) {
      Logger.debug("Smartlink findMatchDeviceByDevId %s, not found in search list", devId);
      return null;
    }

    return uSDKDeviceManager.getSingleInstance().getDevice(fullId);
  }

  /**
   * 停止设备组网（smartconfig的模式）
   */
  @Deprecated
  public uSDKErrorConst stopDeviceConfig() {
    // Blocking form of stopSmartLinkConfig; returns null if no callback arrives within 7000 ms.
    final Object o = new Object();
    final uSDKErrorConst var[] = new uSDKErrorConst[1];
    stopSmartLinkConfig(new IuSDKCallback() {
      @Override
      public void onCallback(uSDKErrorConst uSDKErrorConst) {
        var[0] = uSDKErrorConst;
        synchronized (o) {
          o.notifyAll();
        }
      }
    });
    try {
      synchronized (o) {
        o.wait(7000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return var[0];
  }

  /**
   * 停止设备SmartLink组网配置
   */
  public void stopSmartLinkConfig(final IuSDKCallback callback) {
    // The flag is set before stopping so a polling loop in parseSmartConfigResult ends with
    // ERR_USDK_SMARTCONFIG_BE_CANCELED on its next pass.
    setSmartConfigCancelled(true);
    DeviceConfigManager.getInstance().stopSmartLink(new ResultCallback() {
      @Override
      public void onResult(ResultCode resultCode) {
        if (null != callback) {
          callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
        }
      }
    });
  }

  /**
   * 获取当前连接上的soft设备的组网配置信息.
   */
  @Deprecated
  public uSDKDeviceConfigInfo getDeviceConfigInfo() {
    // Blocking form of getSoftApDeviceConfigInfo that keeps only the info and drops the error;
    // null if nothing arrives within 7000 ms.
    final Object o = new Object();
    final uSDKDeviceConfigInfo[] infos = new uSDKDeviceConfigInfo[1];
    getSoftApDeviceConfigInfo(new IuSDKSoftApDeviceConfigInfoCallback() {
      @Override
      public void onSoftApDeviceConfigInfoCallback(uSDKErrorConst error,
          uSDKDeviceConfigInfo deviceInfo) {
        infos[0] = deviceInfo;
        synchronized (o) {
          o.notifyAll();
        }
      }
    });
    try {
      synchronized (o) {
        o.wait(7000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return infos[0];
  }

  /**
   * 获取当前连接上的soft设备的组网配置信息.
   */
  public void getSoftApDeviceConfigInfo(final IuSDKSoftApDeviceConfigInfoCallback callback) {
    DeviceConfigManager.getInstance().getSoftApInfo(new SoftApInfoCallback() {
      @Override
      public void onResult(DeviceConfigInfo deviceConfigInfo, ResultCode resultCode) {
        if (null != callback) {
          // The info is wrapped whatever the result code, so callers check the error before using
          // it.
          uSDKDeviceConfigInfo deviceInfo = new uSDKDeviceConfigInfo(deviceConfigInfo);
          callback.onSoftApDeviceConfigInfoCallback(
              uSDKErrorConst.getErrorConstById(resultCode.getCode()), deviceInfo);
        }
      }
    });
  }

  /**
   * 获取当前SDK的云服务连接状态
   */
  public uSDKCloudConnectionState getCloudConnectionState() {
    // Without a cloud user the state is reported as connect-failed; otherwise the cloud state maps
    // by constant name, and valueOf throws if the public enum lacks that name.
    if (null == mCloudUser) {
      return uSDKCloudConnectionState
          .valueOf(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECT_FAILED.name());
    } else {
      return uSDKCloudConnectionState.valueOf(mCloudUser.getConnectionState().name());
    }
  }

  /**
   * 当smartlink设备上线失败后，查看本次smartlink的错误原因
   */
  public void getSmartLinkConfigErrorInfo(final IuSDKCallback callback) {
    DeviceConfigManager.getInstance().getSmartLinkErrorInfo(new ResultCallback() {
      @Override
      public void onResult(ResultCode resultCode) {
        if (null != callback) {
          uSDKErrorConst errorConst = uSDKErrorConst.getErrorConstById(resultCode.getCode());
          // Attaches the detailed code from the result as the secondary error id.
          errorConst.setSecondErrorId(resultCode.getErrorCode());
          callback.onCallback(errorConst);
        } else {
          Logger.warn("getSmartLinkConfigErrorInfo callback is null,ret %s", resultCode);
        }
      }
    });
  }

  /**
   * 开始发现可配置（需要组网的）局域网内的smart设备
   *
   * @return 错误码 {@link uSDKErrorConst#getErrorId()}
   */
  @Deprecated
  public uSDKErrorConst startScanConfigurableDevice(Context context) {
    // Refuses the main thread because it blocks for up to 7000 ms; returns null if the scan start
    // isn't reported in that time.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      Logger.error("checkConditions error, this thread is UI Thread!");
      return uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
    }
    final Object o = new Object();
    final uSDKErrorConst var[] = new uSDKErrorConst[1];
    startScanConfigurableDevice(context, new IuSDKCallback() {
      @Override
      public void onCallback(uSDKErrorConst uSDKErrorConst) {
        var[0] = uSDKErrorConst;
        synchronized (o) {
          o.notifyAll();
        }
      }
    });
    try {
      synchronized (o) {
        o.wait(7000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return var[0];
  }

  /**
   * 开始发现可配置（需要组网的）局域网内的smart设备
   *
   * @param context
   * @param callback
   */
  public void startScanConfigurableDevice(Context context, final IuSDKCallback callback) {
    // The result code is mapped and passed on; with no callback it is only logged.
    SearchManager.getInstance().startScan(context, new ResultCallback() {
      @Override
      public void onResult(ResultCode resultCode) {

        if (null != callback) {
          callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
        } else {
          Logger.warn("startScanConfigurableDevice callback is null,ret %s", resultCode);
        }
      }
    });
  }

  private ConfigurableDevice parseScan2Configurable(ScanDevice scanDevice) {
    return new ConfigurableDevice(scanDevice);
  }

  /**
   * 设置设备扫描监听
   *
   * @param listener 设备扫描回调
   *                 {@link IDeviceScanListener#onDeviceScanned(ConfigurableDevice)}}
   *                 {@link IDeviceScanListener#onDeviceRemoved(ConfigurableDevice)}}
   */
  public void setDeviceScanListener(final IDeviceScanListener listener) {
    // The scanner holds one listener, so each call replaces the one set before.
    SearchManager.getInstance().setScanDeviceListener(new ScanDeviceListener() {
      @Override
      public void onDeviceFound(ScanDevice scanDevice) {
        Logger.debug("SearchManager onDeviceScanned:" + scanDevice.getTag());
        // A null listener is allowed, and events are then only logged; each event is wrapped in a
        // new ConfigurableDevice.
        if (null != listener) {
          listener.onDeviceScanned(parseScan2Configurable(scanDevice));
        }
      }

      @Override
      public void onDeviceExpired(ScanDevice scanDevice) {
        Logger.debug("SearchManager onDeviceRemoved:" + scanDevice.getTag());
        if (null != listener) {
          listener.onDeviceRemoved(parseScan2Configurable(scanDevice));
        }
      }

      @Override
      public void onPermissionDenied(String[] ungranted, String[] rationale) {
        Logger.debug("SearchManager onPermissionDenied");
        if (null != listener) {
          listener.onPermissionDenied(ungranted, rationale);
        }
      }
    });
  }

  protected CloudDeviceManager getCloudUser() {
    return mCloudUser;
  }

  /**
   * 停止扫描可配置（需要配置的）局域网内的smart设备
   */
  public void stopScanConfigurableDevice() {
    // Returns at once on the main thread. Elsewhere it blocks up to 7000 ms for the stop result
    // and then discards it.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      Logger.error("checkConditions error, this thread is UI Thread!");
      return;
    }
    final Object o = new Object();
    final uSDKErrorConst var[] = new uSDKErrorConst[1];
    stopScanConfigurableDevice(new IuSDKCallback() {
      @Override
      public void onCallback(uSDKErrorConst uSDKErrorConst) {
        var[0] = uSDKErrorConst;
        synchronized (o) {
          o.notifyAll();
        }
      }
    });
    try {
      synchronized (o) {
        o.wait(7000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public void stopScanConfigurableDevice(final IuSDKCallback callback) {
    SearchManager.getInstance().stopScan(new ResultCallback() {
      @Override
      public void onResult(ResultCode resultCode) {
        if (null != callback) {
          uSDKErrorConst errorConst = uSDKErrorConst.getErrorConstById(resultCode.getCode());
          callback.onCallback(errorConst);
        } else {
          Logger.warn("stopScanConfigurableDevice callback is null,ret %s", resultCode);
        }
      }
    });
  }

  /**
   * 获取缓存以及在线的设备hashmap，key为设备ID，value为设备实例化对象
   */
  protected ConcurrentHashMap<String, uSDKDevice> getDeviceMap() {
    // Returns the live map itself, not a filtered copy, so callers see, and can change, every
    // device.
    return mDeviceMap;
  }

  private void putDeviceToMap(uSDKDevice device) {
    if (device != null) {
      // The delete listener removes the entry for the id the device reports; the put below
      // replaces any earlier device with the same id.
      device.setDeviceDelListener(new DeviceDeleteListener() {
        @Override
        public void onDeviceDeleted(String deviceId) {
          if (deviceId != null) {
            mDeviceMap.remove(deviceId);
          }
        }
      });
      mDeviceMap.put(device.getDeviceId(), device);
    }
  }

  /**
   * Announces one device as a single-element list; returns false only for null.
   */
  private boolean notifyDeviceAdd(uSDKDevice device) {
    if (device != null) {
      ArrayList<uSDKDevice> deviceList = new ArrayList<>(1);
      deviceList.add(device);
      ListenerDispatcher.getInstance()
          .notifyDevicesAdd(deviceList);

      return true;
    }

    return false;
  }

  protected void clearDeviceMap() {
    // Snapshot taken before clearing, since getDeviceList reads the cache; the cache is then
    // emptied and each listed device is disconnected and destroyed whether or not the disconnect
    // succeeded.
    ArrayList<uSDKDevice> deviceList = getDeviceList();

    mDeviceMap.clear();

    for (final uSDKDevice device : deviceList) {
      device.disconnect(new IuSDKCallback() {
        @Override
        public void onCallback(uSDKErrorConst error) {
          if (error != uSDKErrorConst.RET_USDK_OK) {
            Logger.error("clearDeviceMap: disconnect device id=%s fail err=%d", device.getDeviceId(),
                error.getErrorId());
          }
          device.destroy();
        }
      });
    }
  }

  protected void destroy() {
    // Devices are cleared first; the local control teardown and the gateway disconnect start after
    // it and report independently, with failures only logged.
    clearDeviceMap();
    LocalControlDeleter.getInstance().destroyControl(new ResultCallback() {
      @Override
      public void onResult(ResultCode resultCode) {
        if (ResultCode.RET_USDK_OK != resultCode) {
          Logger.error("destroy: LocalDeviceManager stopService fail err-%d", resultCode.getCode());
        }
      }
    });
    disconnectToGateway(new IuSDKCallback() {
      @Override
      public void onCallback(uSDKErrorConst error) {
        if (error != uSDKErrorConst.RET_USDK_OK) {
          Logger.error("destroy: disconnectToGateway fail err-%d", error.getErrorId());
        }
      }
    });
  }

}
