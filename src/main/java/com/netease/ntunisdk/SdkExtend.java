/*
 * Acts as a channel adapter that parses extendFunc JSON and hands each call, by its methodId, to
 * the ExtendFuncManager singleton together with this instance and myCtx. Activity results go to
 * the same manager, while resume and restart are delegated to ExtendStartupRecord. Login stores
 * fixed values. Sharing is advertised as a feature, and specialShareChannel claims share channel
 * 308 for this channel.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展功能的相关代码
 */

public class SdkExtend extends SdkBase{

  private static final String TAG = "SdkExtend";
  private static final String CHANNEL = "extend";
  private static final String SDK_VERSION = "1.0.2";

  public SdkExtend(Context context) {
    super(context);
    setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    setPropInt("INNER_MODE_NO_PAY", 1);
  }

  @Override
  public void init(OnFinishInitListener initListner) {
    // The share feature is set before finishInit(0), so it is already in place when initialization
    // is reported complete.
    setFeature("FEATURE_HAS_SHARE", true);
    UniSdkUtils.d(TAG, "init...");
    initListner.finishInit(0);
  }

  @Override
  public void login() {
    setPropStr("UIN", "SdkExtendUid");
    setPropStr("SESSION", "SdkExtendSession");
    setPropInt("LOGIN_STAT", 1);
    loginDone(0);
  }

  @Override
  public String getLoginSession() {
    if (hasLogin())
    {
      return getPropStr("SESSION");
    }
    else
    {
      return "not_login";
    }
  }

  @Override
  public String getLoginUid() {
    if (hasLogin()) {
      return getPropStr("UIN");
    }
    else {
      return "";
    }
  }

  @Override
  public void logout() {
  }

  @Override
  public void checkOrder(OrderInfo order) {
  }

  @Override
  public void openManager() {
  }

  @Override
  public void share(ShareInfo shareInfo) {
  }

  @Override
  public void upLoadUserInfo() {
  }

  @Override
  public String getChannel() {
    return CHANNEL;
  }

  @Override
  public String getSDKVersion() {
    return SDK_VERSION;
  }

  @Override
  protected String getUniSDKVersion() {
    return getSDKVersion();
  }

  @Override
  public void extendFunc(String json) {
    UniSdkUtils.i(TAG, "extendFunc: " + json);
    try {
      JSONObject object = new JSONObject(json);
      String methodId = object.optString("methodId");
      // A missing methodId is passed on as "", and the manager gets the full parsed object.
      // Invalid JSON is only printed, and nothing is forwarded.
      ExtendFuncManager.getInstance().extendFunc(methodId, object, this, myCtx);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void extendFunc(String json, Object... args) {
    UniSdkUtils.i(TAG, "extendFunc: " + json + ", " + Arrays.toString(args));
    try {
      JSONObject object = new JSONObject(json);
      String methodId = object.optString("methodId");
      // Same routing as the single-argument form, but the extra args are passed through unchanged.
      ExtendFuncManager.getInstance().extendFunc(methodId, object, this, myCtx, args);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected String specialShareChannel(ShareInfo shareInfo) {
    // Channel 308 resolves to "extend"; every other channel gets "".
    if (shareInfo.getShareChannel() == 308) {
      return getChannel();
    }
    return "";
  }

  @Override
  public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity result is forwarded without filtering by requestCode, and the manager decides
    // which ones it handles.
    ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
  }

  @Override
  public void sdkOnResume() {
    // Each resume calls ExtendStartupRecord.rewrite(), and each restart calls
    // ExtendStartupRecord.onRestart().
    ExtendStartupRecord.rewrite();
  }

  @Override
  public void sdkOnRestart() {
    ExtendStartupRecord.onRestart();
  }
}
