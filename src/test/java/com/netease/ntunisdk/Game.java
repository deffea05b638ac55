package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The game's side of a channel in tests: what it hears through loginDone and extendFuncCall. */
class Game implements SdkBase.GameListener {
    final List<Integer> logins = new ArrayList<Integer>();
    final List<JSONObject> calls = new ArrayList<JSONObject>();

    @Override
    public void loginDone(int code) {
        logins.add(code);
    }

    @Override
    public void extendFuncCall(String json) {
        try {
            calls.add(new JSONObject(json));
        } catch (JSONException e) {
            throw new AssertionError(json, e);
        }
    }

    /** The methodIds of the calls heard so far, then forgets them. */
    List<String> takeMethodIds() {
        List<String> ids = new ArrayList<String>();
        for (JSONObject call : calls) {
            ids.add(call.optString("methodId"));
        }
        calls.clear();
        return ids;
    }
}
