// Stand-in for the SDK host's extend module (not served). No feature module is here, so every
// call is answered to the game through the channel's extendFuncCall: the request, the extra
// arguments, and a result saying that no feature handled it.
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendFuncManager {
    private static final ExtendFuncManager INSTANCE = new ExtendFuncManager();

    public static ExtendFuncManager getInstance() {
        return INSTANCE;
    }

    public void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context ctx, Object... args) {
        try {
            JSONObject answer = new JSONObject(json.toString());
            JSONArray argsArr = new JSONArray();
            for (Object arg : args) {
                argsArr.put(String.valueOf(arg));
            }
            answer.put("args", argsArr);
            unhandled(sdk, answer, "methodId " + methodId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context ctx) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("methodId", "onActivityResult");
            answer.put("requestCode", requestCode);
            answer.put("resultCode", resultCode);
            unhandled(sdk, answer, "activity result " + requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void unhandled(SdkBase sdk, JSONObject answer, String what) throws JSONException {
        answer.put("result", false);
        answer.put("message", "no feature handled " + what);
        sdk.extendFuncCall(answer.toString());
    }
}
