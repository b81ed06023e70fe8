/*
 * Turns a JSON object into a map of its top-level keys, and a map into JSON text, optionally
 * URL-encoded.
 */
package prj.iyinghun.platform.sdk.common;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class HttpParam {

    /**
     * Top-level keys of the object; null for a null object.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values keep their JSON types, so a nested object stays a JSONObject and is not
            // converted.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static String map2JsonString(HashMap<String, Object> map) {
        return new JSONObject(map).toString();
    }

    public static String map2JsonURLEncodeString(HashMap<String, Object> map) {
        try {
            // URLEncoder turns spaces into + and escapes the braces and quotes of the JSON.
            return URLEncoder.encode(map2JsonString(map), "UTF-8");
        } catch (Exception e) {
            // An encoding error gives an empty string instead of an exception.
            return "";
        }
    }
}
