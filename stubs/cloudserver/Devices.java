/*
 * Stand-in for the cloud platform's device service: binding and unbinding indoor units, the bound
 * list, the doors (hosts, small doors, managers) of the user's communities, the community tree,
 * unlock records, the user's call setting, visitor passes and push tokens.
 */
package cloudserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.TreeSet;

class Devices {

    static void register() {
        CloudServer.route("POST", "/tnserver/device", false, Devices::bind);
        CloudServer.route("DELETE", "/tnserver/device", false, Devices::unbind);
        CloudServer.route("POST", "/tnserver/user/device", false, Devices::boundList);
        CloudServer.route("PUT", "/tnserver/user/device", false, Devices::doors);
        CloudServer.route("POST", "/tnserver/talkdevice", false, Devices::tree);
        CloudServer.route("POST", "/tnserver/device/swipelog", false, Devices::unlockRecords);
        CloudServer.route("POST", "/tnserver/app/config", false, Devices::readSetting);
        CloudServer.route("PUT", "/tnserver/app/config", false, Devices::saveSetting);
        CloudServer.route("PUT", "/tnserver1/app/share/doorctrl", false, Devices::visitorPass);
        CloudServer.route("POST", "/homeServer/register/setDeviceToken", false, Devices::pushToken);
    }

    private static JSONObject status(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static Store.User auth(JSONObject j) {
        return Store.auth(j.optString(Json.USER_NAME), j.optString(Json.PASSWORD));
    }

    /** 1 bound, 2 wrong device password, 3 past the limit of bound devices, 0 otherwise. */
    private static Object bind(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = auth(j);
        JSONObject device = Store.device(j.optString("deviceCode"));
        if (u == null || device == null) return status(0);
        if (!device.optString("password").equals(j.optString("devicePassword"))) return status(2);
        synchronized (Store.class) {
            if (!u.binds.containsKey(device.getString("code"))
                    && u.binds.size() >= Store.data.optInt("maxBoundDevices", 5)) return status(3);
            String name = j.optString("deviceName");
            u.binds.put(device.getString("code"), name.isEmpty() ? device.optString("name") : name);
        }
        return status(1);
    }

    private static Object unbind(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = auth(j);
        if (u == null) return status(0);
        synchronized (Store.class) {
            return status(u.binds.remove(j.optString("deviceCode")) != null ? 1 : 0);
        }
    }

    /** The user's bound indoor units; a device's name is "<community>-<name the user gave>". */
    private static Object boundList(CloudServer.Request r) throws Exception {
        Store.User u = auth(Json.in(r));
        if (u == null) return status(0).put(Json.BOUND_LIST, new JSONArray());
        JSONArray list = new JSONArray();
        synchronized (Store.class) {
            for (String code : u.binds.keySet()) {
                JSONObject d = Store.device(code);
                String community = Store.community(d.getString("number").substring(0, 8)).getString("name");
                list.put(new JSONObject().put(Json.DEVICE_TYPE, d.optString("type", "W_TALK"))
                        .put(Json.DEV_NUM, d.getString("number")).put(Json.DEVICE_CODE, code)
                        .put(Json.DEVICE_NAME, community + "-" + u.binds.get(code)));
            }
        }
        return status(1).put(Json.BOUND_LIST, list);
    }

    /** The doors of the user's communities, sorted by what their 23-digit numbers say they are. */
    private static Object doors(CloudServer.Request r) throws Exception {
        Store.User u = auth(Json.in(r));
        JSONArray hosts = new JSONArray(), smalls = new JSONArray(), managers = new JSONArray();
        if (u != null) {
            for (String id : Store.communityIds(u)) {
                JSONArray doors = Store.community(id).getJSONArray("doors");
                for (int i = 0; i < doors.length(); i++) {
                    JSONObject d = doors.getJSONObject(i);
                    String n = d.getString("number");
                    JSONObject row = new JSONObject().put("deviceCode", n).put("talkId", d.getString("talkId"))
                            .put("deviceName", d.getString("name"));
                    boolean roomSet = !n.substring(18, 21).equals("000");
                    int number = Integer.parseInt(n.substring(21, 23));
                    (roomSet && number == 0 ? managers : roomSet && number >= 32 ? smalls : hosts).put(row);
                }
            }
        }
        return status(u == null ? 0 : 1).put("hostList", hosts).put("smallList", smalls).put("manageList", managers);
    }

    /**
     * The next level of the community tree below a location code (21 digits: community 8, sub-garden 2,
     * building 3, unit 2, floor 3, room 3), taken from the community's rooms. Area 5 lists sub-gardens,
     * 4 buildings, 3 units, 2 floors and 1 rooms.
     */
    private static Object tree(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        String code = j.optString("locationCode");
        JSONObject community = code.length() == 21 ? Store.community(code.substring(0, 8)) : null;
        if (Store.user(j.optString(Json.USER_NAME)) == null || community == null) {
            return status(0).put(Json.AREA, 0).put(Json.TREES, new JSONArray());
        }
        int[] ends = {10, 13, 15, 18, 21};
        int level = 0;
        while (level < ends.length - 1 && !code.substring(level == 0 ? 8 : ends[level - 1], ends[level]).matches("0+")) {
            level++;
        }
        int start = level == 0 ? 8 : ends[level - 1];
        String prefix = code.substring(0, start);
        TreeSet<String> children = new TreeSet<String>();
        JSONArray rooms = community.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            String room = rooms.getString(i);
            if (room.startsWith(prefix)) children.add(room.substring(0, ends[level]));
        }
        JSONArray trees = new JSONArray();
        for (String child : children) {
            trees.put(new JSONObject().put(Json.TREE_TEXT, String.valueOf(Integer.parseInt(child.substring(start))))
                    .put(Json.TREE_CODE, child));
        }
        return status(1).put(Json.AREA, 5 - level).put(Json.TREES, trees);
    }

    /** 1 with the records of the asked communities among the user's, 0 when there are none, 2 for a bad account. */
    private static Object unlockRecords(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = auth(j);
        if (u == null) return status(2);
        List<String> mine = Store.communityIds(u);
        JSONArray asked = j.optJSONArray("communityCodes");
        JSONArray records = Store.data.getJSONArray("unlockRecords"), out = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.getJSONObject(i);
            String id = rec.getString("deviceNumber").substring(0, 8);
            boolean wanted = false;
            for (int k = 0; asked != null && k < asked.length(); k++) wanted |= asked.optString(k).equals(id);
            if (wanted && mine.contains(id)) {
                out.put(new JSONObject().put("deviceName", rec.getString("deviceName"))
                        .put("deviceNumber", rec.getString("deviceNumber")).put("insertTime", rec.getString("insertTime")));
            }
        }
        return out.length() == 0 ? status(0) : status(1).put("data", out);
    }

    private static Object readSetting(CloudServer.Request r) throws Exception {
        Store.User u = auth(Json.in(r));
        return u == null ? status(2) : status(1).put("configSetting", u.configSetting);
    }

    private static Object saveSetting(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = auth(j);
        if (u == null) return status(2);
        Object setting = j.opt("configSetting");
        if (setting instanceof Boolean) setting = "timeoutIsTransfer:" + ((Boolean) setting ? 1 : 0);
        if (setting == null || !setting.toString().matches("timeoutIsTransfer:[01]")) return status(0);
        u.configSetting = setting.toString();
        return status(1);
    }

    /** Issues a visitor pass for a door of the user's communities: its uuid and a sign, kept with the user. */
    private static Object visitorPass(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = auth(j);
        if (u == null) return status(2);
        String door = j.optString("deviceCode"), uuid = j.optString("uuid");
        if (uuid.isEmpty() || door.length() < 8 || !Store.communityIds(u).contains(door.substring(0, 8))) return status(0);
        String sign = CloudServer.md5(uuid + door + j.optString("beginTime") + j.optString("endTime")
                + j.optInt("count") + Store.data.getString("passSecret"));
        JSONObject pass = new JSONObject(j.toString()).put("sign", sign);
        pass.remove(Json.PASSWORD);
        synchronized (Store.class) {
            u.passes.add(pass);
        }
        return status(1).put("data", new JSONObject().put("uuid", uuid).put("sign", sign));
    }

    private static Object pushToken(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = Store.auth(j.optString(Json.PUSH_USER), j.optString(Json.PUSH_PASSWORD));
        String token = j.optString(Json.PUSH_TOKEN);
        if (u == null || token.isEmpty()) return status(0);
        u.deviceToken = token;
        return status(1);
    }
}
