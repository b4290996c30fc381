/*
 * Stand-in for the cloud platform's storage: the data file stubs/cloudserver/data.json (communities,
 * devices, tree, parking, unlock records, messages, app version, seed accounts) and, in memory, what
 * users did (accounts, binds, settings, push tokens, visitor passes, message receipts).
 */
package cloudserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    /** An account: a phone number or an e-mail address with its password and what it did. */
    static class User {
        String name;
        String password;
        String appID;
        /** Bound indoor units: device code -> the name the user gave it. */
        final Map<String, String> binds = new LinkedHashMap<String, String>();
        String configSetting = "timeoutIsTransfer:0";
        String deviceToken;
        final List<JSONObject> passes = new ArrayList<JSONObject>();
    }

    static JSONObject data;
    static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static int nextAppId = 1;

    static synchronized void load() throws IOException {
        String path = System.getProperty("cloudserver.data");
        InputStream in = path != null ? new FileInputStream(path) : CloudServer.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream("stubs/cloudserver/data.json");
        try {
            data = new JSONObject(CloudServer.read(in));
        } catch (org.json.JSONException e) {
            throw new IOException("bad data file: " + e.getMessage());
        } finally {
            in.close();
        }
        users.clear();
        JSONArray seeds = data.optJSONArray("users");
        for (int i = 0; seeds != null && i < seeds.length(); i++) {
            JSONObject s = seeds.optJSONObject(i);
            User u = addUser(s.optString("userName"), s.optString("password"));
            JSONArray binds = s.optJSONArray("binds");
            for (int j = 0; binds != null && j < binds.length(); j++) {
                JSONObject device = device(binds.optString(j));
                if (device != null) u.binds.put(device.optString("code"), device.optString("name"));
            }
        }
    }

    static synchronized User addUser(String name, String password) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.appID = String.format("%08d", nextAppId++);
        users.put(name, u);
        return u;
    }

    static synchronized User user(String name) {
        return name == null ? null : users.get(name);
    }

    /** The user named by userName when the password matches, else null. */
    static synchronized User auth(String name, String password) {
        User u = user(name);
        return u != null && u.password.equals(password) ? u : null;
    }

    static String realm() {
        return data.optJSONObject("digest").optString("realm");
    }

    static String digestUser() {
        return data.optJSONObject("digest").optString("user");
    }

    static String digestPassword() {
        return data.optJSONObject("digest").optString("password");
    }

    static JSONArray communities() {
        return data.optJSONArray("communities");
    }

    static JSONObject community(String id) {
        JSONArray all = communities();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("id").equals(id)) return all.optJSONObject(i);
        }
        return null;
    }

    /** An indoor unit (type W_TALK) found by its device code. */
    static JSONObject device(String code) {
        JSONArray all = communities();
        for (int i = 0; i < all.length(); i++) {
            JSONArray devices = all.optJSONObject(i).optJSONArray("devices");
            for (int j = 0; j < devices.length(); j++) {
                if (devices.optJSONObject(j).optString("code").equals(code)) return devices.optJSONObject(j);
            }
        }
        return null;
    }

    /** Ids of the communities the user's bound devices belong to, in binding order. */
    static synchronized List<String> communityIds(User u) {
        List<String> ids = new ArrayList<String>();
        for (String code : u.binds.keySet()) {
            JSONObject d = device(code);
            String id = d == null ? null : d.optString("number").substring(0, 8);
            if (id != null && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }
}
