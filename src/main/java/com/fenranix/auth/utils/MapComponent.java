/*
 * The fields live in a single HashMap, and each setter puts one fixed key, replacing any earlier
 * value for it. getMap hands out that same map, so changes made through it also land in the
 * request and in any signature computed later. Because signing sorts the keys itself, the order in
 * which setters are called does not affect the hash.
 */
package com.fenranix.auth.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of one back-end request. A new map already holds "time" (seconds) and
 * "platform" ("G"); setTime() refreshes the time. The verify hash (EncryptionUtils.md5VerifyCode2)
 * covers every entry present when it is computed, so setVerify comes last.
 */
public class MapComponent implements Serializable {

    /**
     * A HashMap accepts null values; a null value is signed as the text "null" by md5VerifyCode2's
     * StringBuilder.append.
     */
    private final Map<String, String> map = new HashMap<>();

    public MapComponent() {
        setTime();
        map.put("platform", "G");
    }

    /**
     * Returns the backing map, not a copy.
     */
    public Map<String, String> getMap() {
        return map;
    }

    /**
     * A key removed before signing is left out of the verify hash.
     */
    public void removeKey(String key) {
        map.remove(key);
    }

    /**
     * Integer division drops the milliseconds, so two calls within the same second store the same
     * value.
     */
    public void setTime() {
        map.put("time", new JsonComponent().getCurrentTime());
    }

    public void setGameId(String gameId) {
        map.put("game_id", gameId);
    }

    public void setAccount(String account) {
        map.put("account", account);
    }

    public void setPassword(String password) {
        map.put("password", password);
    }

    public void setSid(String sid) {
        map.put("sid", sid);
    }

    public void setSession(String session) {
        map.put("session", session);
    }

    public void setDeviceId(String deviceId) {
        map.put("device_id", deviceId);
    }

    public void setIp(String ip) {
        map.put("ip", ip);
    }

    public void setUuid(String uuid) {
        map.put("uuid", uuid);
    }

    public void setFbId(String fbId) {
        map.put("fb_id", fbId);
    }

    public void setFbToken(String fbToken) {
        map.put("fb_token", fbToken);
    }

    public void setGoogleId(String googleId) {
        map.put("google_id", googleId);
    }

    public void setGoogleToken(String googleToken) {
        map.put("google_token", googleToken);
    }

    public void setLineId(String lineId) {
        map.put("line_id", lineId);
    }

    public void setLineToken(String lineToken) {
        map.put("line_token", lineToken);
    }

    public void setCode(String code) {
        map.put("code", code);
    }

    public void setMobileNumber(String mobileNumber) {
        map.put("mobile_number", mobileNumber);
    }

    public void setType(String type) {
        map.put("type", type);
    }

    public void setValue(String value) {
        map.put("value", value);
    }

    /**
     * Sign before calling this: a "verify" entry already in the map would itself be hashed into
     * any later signature.
     */
    public void setVerify(String verify) {
        map.put("verify", verify);
    }
}
