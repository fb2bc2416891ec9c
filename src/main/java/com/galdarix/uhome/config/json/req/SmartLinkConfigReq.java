/*
 * Request that starts SmartLink configuration. It holds the access point name and password, a
 * security value, a device id and a timeout, and buildJson wraps its JsonField-annotated fields
 * under a single smartlink_config_req key. None of its setters check their input.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;
import com.galdarix.uhome.base.json.BasicReq;

public class SmartLinkConfigReq
  extends BasicReq
{
  @JsonField(name="security")
  private int security;
  @JsonField(name="apSsid")
  private String apSsid;
  @JsonField(name="apPassword")
  private String apPassword;
  @JsonField(name="devId")
  private String devId;
  @JsonField(name="timeout")
  private int timeout;
  
  public int getSecurity()
  {
    return this.security;
  }
  
  public void setSecurity(int security)
  {
    this.security = security;
  }
  
  public String getApSsid()
  {
    return this.apSsid;
  }
  
  public void setApSsid(String apSsid)
  {
    this.apSsid = apSsid;
  }
  
  /**
   * Second setter that writes the same apSsid field as setApSsid.
   */
  public void setApSid(String apSsid)
  {
    this.apSsid = apSsid;
  }
  
  public String getApPassword()
  {
    return this.apPassword;
  }
  
  public void setApPassword(String apPassword)
  {
    this.apPassword = apPassword;
  }
  
  public String getDevId()
  {
    return this.devId;
  }
  
  public void setDevId(String devId)
  {
    this.devId = devId;
  }
  
  public int getTimeout()
  {
    return this.timeout;
  }
  
  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }
  
  /**
   * Uses a literal key equal to ProtocolConst.REQ_SMARTLINK_CONFIG, so a change to that constant
   * does not reach this class.
   */
  public String buildJson()
  {
    ProfileParams builder = new ProfileParams();
    builder.put("smartlink_config_req", JsonUtil.toJsonObject(this));
    return builder.toJsonString();
  }
  
  /**
   * Lists sn from BasicReq and every field of this class, apPassword included.
   */
  public String toString()
  {
    return "SmartLinkConfigReq{sn=" + getSn() + ", apSsid=" + this.apSsid + ", apPassword=" + this.apPassword + ", devId=" + this.devId + ", timeout=" + this.timeout + ", security=" + this.security + '}';
  }
}
