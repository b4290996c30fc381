/*
 * Stand-in for the cloud platform's message and parking services: messages by id (with their advert
 * pictures), each community's parking lot and free spaces, and the XML-RPC messageService that hands
 * out a user's pending message documents and takes their receipts.
 */
package cloudserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class Messages {

    static final String PICTURES = "/rest/msg/picture/";

    static void register() {
        CloudServer.route("POST", "/rest/msg/getMsgByID", false, Messages::byId);
        CloudServer.route("GET", PICTURES + "*", false, Messages::picture);
        CloudServer.route("POST", "/tnserver_park/parkinglot/community/list", false, Messages::parkingLots);
        CloudServer.route("POST", "/tnserver_park/parkinglot/community/surplus", false, Messages::freeSpaces);
    }

    private static Object byId(CloudServer.Request r) throws Exception {
        int id = Json.in(r).optInt(Json.MSG_ID, -1);
        JSONArray all = Store.data.getJSONArray("messages"), values = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getInt("id") != id) continue;
            JSONArray pictures = new JSONArray();
            JSONArray names = m.optJSONArray("pictures");
            for (int k = 0; names != null && k < names.length(); k++) {
                pictures.put(new JSONObject().put(Json.PICTURE_CONTENT, new JSONObject()
                        .put("cellphone", Store.data.getString("pictureHost") + PICTURES + names.getString(k))));
            }
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getString("time")).getTime();
            values.put(new JSONObject().put(Json.MESSAGE_ID, id).put(Json.MESSAGE_TYPE, m.getInt("type"))
                    .put(Json.MESSAGE_TIME, time).put(Json.MESSAGE_TEXTS, m.optJSONArray("texts") == null
                            ? new JSONArray() : m.getJSONArray("texts")).put(Json.PICTURES, pictures));
        }
        return new JSONObject().put("status", values.length() == 0 ? 0 : 1).put(Json.VALUES, values);
    }

    /** An advert picture named in the data file: a plain image in the colour the file gives it. */
    private static Object picture(CloudServer.Request r) throws Exception {
        JSONObject colours = Store.data.getJSONObject("pictureColours");
        String name = r.path.substring(PICTURES.length());
        if (!colours.has(name)) throw new IllegalArgumentException("no picture " + name);
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colours.getString(name), 16);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new CloudServer.Raw("image/png", out.toByteArray());
    }

    private static JSONObject lot(String communityCode) {
        JSONObject c = Store.community(communityCode);
        return c == null ? null : c.optJSONObject("parking");
    }

    /** The asked communities' lots: name and whether the community has one. */
    private static Object parkingLots(CloudServer.Request r) throws Exception {
        JSONArray asked = r.json instanceof JSONArray ? (JSONArray) r.json : new JSONArray(), out = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String code = asked.getJSONObject(i).optString("communityCode");
            JSONObject c = Store.community(code);
            if (c == null) continue;
            out.put(new JSONObject().put("communityCode", code).put("name", c.getString("name"))
                    .put("parkinglotEnable", lot(code) == null ? 0 : 1));
        }
        return new JSONObject().put("status", 1).put("data", new JSONObject().put("community", out));
    }

    /** Free spaces: the lot's spaces less the cars parked in it. */
    private static Object freeSpaces(CloudServer.Request r) throws Exception {
        JSONObject lot = lot(r.obj().optString("communityCode"));
        if (lot == null) return new JSONObject().put("status", 0);
        int free = lot.getInt("spaces") - lot.getJSONArray("parked").length();
        return new JSONObject().put("status", 1).put("data", new JSONObject().put("surplus", free));
    }

    /** XML-RPC handler "messageService": GetMessage(user) and ReceiveSuccess(documents, user). */
    public static class MessageService {
        /** user -> the documents the user has confirmed. */
        private static final Map<String, Set<String>> receipts = new ConcurrentHashMap<String, Set<String>>();

        /** The user's message documents not yet confirmed, or "no" when there are none. */
        public Vector GetMessage(String user) throws Exception {
            Vector<String> pending = new Vector<String>();
            Set<String> done = receipts.get(user);
            JSONArray docs = Store.data.getJSONArray("xmlMessages");
            for (int i = 0; i < docs.length(); i++) {
                JSONObject d = docs.getJSONObject(i);
                String xml = document(d);
                if (d.getString("user").equals(user) && (done == null || !done.contains(xml))) pending.add(xml);
            }
            if (pending.isEmpty()) pending.add("no");
            System.out.println("[cloud] XML-RPC messageService.GetMessage(" + user + ") -> " + pending.size() + " document(s)");
            return pending;
        }

        /** Takes the receipt of the given documents. */
        public String ReceiveSuccess(Vector documents, String user) {
            Set<String> done = receipts.get(user);
            if (done == null) {
                receipts.putIfAbsent(user, ConcurrentHashMap.<String>newKeySet());
                done = receipts.get(user);
            }
            for (Object doc : documents) done.add(String.valueOf(doc));
            System.out.println("[cloud] XML-RPC messageService.ReceiveSuccess(" + user + ") <- " + documents.size() + " receipt(s)");
            return "success";
        }

        /** One destination with its messages, as the app's xml.push.DomServer reads it. */
        static String document(JSONObject d) throws Exception {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<messages>\n<destination>\n");
            JSONArray messages = d.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                sb.append("<message>").append(element("time", m.getString("time"))).append(element("type", m.getString("type")))
                        .append('<').append(m.getString("media")).append('>');
                for (String a : new String[]{"src", "desc", "href", "describe"}) {
                    if (m.has(a)) sb.append(element(a, m.getString(a)));
                }
                sb.append("</").append(m.getString("media")).append(">\n</message>\n");
            }
            return sb.append("</destination>\n</messages>\n").toString();
        }

        private static String element(String name, String text) {
            return "<" + name + ">" + esc(text) + "</" + name + ">";
        }

        private static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;");
        }
    }
}
