/*
 * Reads the QualerixManifest.json asset and registers the components it lists by name.
 * loadManifest copies the asset into a string, and parseManifest walks the Components object,
 * sending QualerixState entries to QualerixStateFactory and BackStage entries to BackStageFactory.
 */
package com.qualerix.rkcontext.utils;

import android.content.Context;

import com.qualerix.rkcontext.BackStageFactory;
import com.qualerix.rkcontext.QualerixStateFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUtils {

    /**
     * Loads the QualerixManifest.json asset and registers its components. A missing or unreadable
     * file is only printed, and nothing is registered.
     */
    public static void loadManifest(Context context) {
        String json = null;
        // try-with-resources closes the stream even when reading fails, and any exception leaves
        // json null, so the isEmpty check below skips parsing.
        try (InputStream is = context.getAssets().open("QualerixManifest.json")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            // Decodes with the platform default charset, which on Android is UTF-8.
            json = new String(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!StringUtils.isEmpty(json)) {
            parseManifest(json);
        }
    }

    private static void parseManifest(String json) {
        JSONObject manifest = null;
        try {
            manifest = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike a missing file, malformed JSON throws an Error, which catch (Exception)
            // blocks in callers do not catch.
            throw new Error("QualerixManifest.json parse error , please check this file");
        }
        // A manifest without a Components object registers nothing and returns without error.
        JSONObject components = manifest.optJSONObject("Components");
        if (components == null)
            return;

        // QualerixState节点
        JSONArray qualerixState = components.optJSONArray("QualerixState");
        if (qualerixState != null) {
            int len = qualerixState.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject stateObj = qualerixState.optJSONObject(i);
                    if (stateObj == null)
                        continue;
                    // optString returns an empty string for a missing key, so an entry lacking
                    // name or state is skipped rather than failing.
                    String name = stateObj.optString("name");
                    if (StringUtils.isEmpty(name))
                        continue;
                    String state = stateObj.optString("state");
                    if (StringUtils.isEmpty(state))
                        continue;
                    // 仅注册cut或scene状态的RokidState
                    if (state.equals("cut") || state.equals("scene")) {
                        QualerixStateFactory.registerQualerixState(name);
                    }
                }
            }
        }

        // BackStage节点
        JSONArray backStage = components.optJSONArray("BackStage");
        if (backStage != null) {
            int len = backStage.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject backObj = backStage.optJSONObject(i);
                    if (backObj == null)
                        continue;
                    String name = backObj.optString("name");
                    if (StringUtils.isEmpty(name))
                        continue;
                    // BackStage entries need only a non-blank name; no state is checked here.
                    BackStageFactory.registerBackStage(name);
                }
            }
        }
    }
}
