// Stand-in for the SDK host's channel base class (not served): the channel's own props, its login
// state, and the one listener through which the game hears a channel's loginDone and
// extendFuncCall. The host calls the lifecycle hooks and gameLoginSuccess.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

public abstract class SdkBase {

    /** What the game sets on a channel to receive its callbacks. */
    public interface GameListener {
        void loginDone(int code);

        void extendFuncCall(String json);
    }

    protected Context myCtx;
    private final SdkMgr props = new SdkMgr();
    private GameListener gameListener;

    public SdkBase(Context context) {
        myCtx = context;
    }

    public void setGameListener(GameListener listener) {
        gameListener = listener;
    }

    public String getPropStr(String key) {
        return props.getPropStr(key);
    }

    public void setPropStr(String key, String value) {
        props.setPropStr(key, value);
    }

    public int getPropInt(String key, int defaultValue) {
        return props.getPropInt(key, defaultValue);
    }

    public void setPropInt(String key, int value) {
        props.setPropInt(key, value);
    }

    public void setFeature(String name, boolean on) {
        setPropInt(name, on ? 1 : 0);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void loginDone(int code) {
        if (gameListener != null) {
            gameListener.loginDone(code);
        }
    }

    public void extendFuncCall(String json) {
        if (gameListener != null) {
            gameListener.extendFuncCall(json);
        }
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void checkOrder(OrderInfo order);

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void extendFunc(String json);

    public void extendFunc(String json, Object... args) {
        extendFunc(json);
    }

    public void share(ShareInfo shareInfo) {
    }

    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnStart() {
    }

    public void sdkOnStop() {
    }

    protected void gameLoginSuccess() {
    }
}
