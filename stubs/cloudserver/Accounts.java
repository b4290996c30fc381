/*
 * Stand-in for the cloud platform's account service: SMS codes (printed as the SMS they stand for),
 * sign-up by phone or e-mail, new passwords, changing the phone, the captcha image with its session
 * cookie, password mails (printed), login with the bound communities, and the app's newest version.
 */
package cloudserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class Accounts {

    static final long SMS_INTERVAL_MS = 120_000;
    private static final SecureRandom random = new SecureRandom();
    /** phone -> {code, time sent}. */
    private static final Map<String, long[]> smsCodes = new ConcurrentHashMap<String, long[]>();
    /** session id -> captcha code. */
    private static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();

    static void register() {
        CloudServer.route("POST", "/tnserver/app/ver", false, Accounts::codeOrVersion);
        CloudServer.route("PUT", "/tnserver/app/ver", false, Accounts::codeOrVersion);
        CloudServer.route("PUT", "/tnserver/user", false, Accounts::signUp);
        CloudServer.route("PUT", "/tnserver/app", false, Accounts::newPassword);
        CloudServer.route("PUT", "/tnserver/user/changeuser", false, Accounts::changePhone);
        CloudServer.route("GET", "/tnserver/app/ver/image", true, Accounts::captcha);
        CloudServer.route("POST", "/tnserver/user/email", true, Accounts::signUpByMail);
        CloudServer.route("PUT", "/tnserver/app/email", true, Accounts::passwordMail);
        CloudServer.route("POST", "/tnserver/user/apps", false, Accounts::login);
    }

    private static JSONObject status(int status, String result) throws Exception {
        return new JSONObject().put("status", status).put("result", result);
    }

    /** The upgrade request answers the newest version; a telephone gets an SMS code, one per 120 s. */
    private static Object codeOrVersion(CloudServer.Request r) throws Exception {
        JSONObject upgrade = r.obj().optJSONObject("upgrade");
        if (upgrade != null) {
            JSONObject app = Store.data.getJSONObject("app");
            return new JSONObject().put("status", 1).put("versionCode", app.getInt("versionCode"))
                    .put("versionName", app.getString("versionName")).put("url", app.getString("url"))
                    .put("description", app.optString("description"));
        }
        String phone = Json.in(r).optString("telephone");
        if (phone.isEmpty()) return status(0, "no telephone");
        long now = System.currentTimeMillis();
        synchronized (smsCodes) {
            long[] last = smsCodes.get(phone);
            if (last != null && now - last[1] < SMS_INTERVAL_MS) return status(0, "sent too often");
            long code = 100000 + random.nextInt(900000);
            smsCodes.put(phone, new long[]{code, now});
            CloudServer.send("[sms] to " + phone + ": your verification code is " + code);
        }
        return status(1, "sent");
    }

    /** Checks and uses up the SMS code sent to this phone. */
    private static boolean useCode(String phone, String code) {
        synchronized (smsCodes) {
            long[] sent = smsCodes.get(phone);
            if (sent == null || !String.valueOf(sent[0]).equals(code)) return false;
            smsCodes.remove(phone);
            return true;
        }
    }

    private static Object signUp(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        String phone = j.optString("userName"), password = j.optString("password");
        if (phone.isEmpty() || password.isEmpty()) return status(0, "empty field");
        if (Store.user(phone) != null) return status(2, "phone is registered");
        if (!useCode(phone, j.optString("verification"))) return status(3, "verificaton is not right");
        Store.addUser(phone, password);
        return status(1, "registered");
    }

    private static Object newPassword(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = Store.user(j.optString("userName"));
        if (u == null) return status(0, "user does not exist");
        if (j.optString("password").isEmpty()) return status(0, "empty password");
        if (!useCode(u.name, j.optString("verification"))) return status(0, "verificaton is not right");
        u.password = j.optString("password");
        return status(1, "password changed");
    }

    /** Moves an account to a new phone: the old password, the code sent to the new phone. */
    private static Object changePhone(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = Store.auth(j.optString("userName"), j.optString("password"));
        if (u == null) return status(0, "account or password is wrong");
        String phone = j.optString("newUserName");
        if (Store.user(phone) != null) return status(2, "phone is registered");
        if (!useCode(phone, j.optString("verification"))) return status(3, "verificaton is not right");
        synchronized (Store.class) {
            Store.users.remove(u.name);
            u.name = phone;
            if (!j.optString("newPassword").isEmpty()) u.password = j.optString("newPassword");
            Store.users.put(phone, u);
        }
        return status(1, "changed");
    }

    /** A PNG of a random four-digit code, kept for the session named in the cookie it sets. */
    private static Object captcha(CloudServer.Request r) throws Exception {
        String session = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(session, code);
        r.replyHeaders.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        CloudServer.send("[captcha] session " + session + ": " + code);
        return new CloudServer.Raw("image/png", drawDigits(code));
    }

    /** Checks and uses up the captcha of the request's session. */
    private static boolean useCaptcha(CloudServer.Request r, String code) {
        String session = r.cookie("JSESSIONID");
        String kept = session == null ? null : captchas.remove(session);
        return kept != null && kept.equals(code);
    }

    private static Object signUpByMail(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        String mail = j.optString("userName"), password = j.optString("password");
        if (!mail.contains("@") || password.isEmpty()) return status(0, "bad mail or password");
        if (!useCaptcha(r, j.optString("verification"))) return status(3, "verificaton is not right");
        if (Store.user(mail) != null) return status(2, "mailbox is registered");
        Store.addUser(mail, password);
        CloudServer.send("[mail] to " + mail + ": your account is registered");
        return status(1, "registered");
    }

    /** Sets the new password of an e-mail account and mails the owner about it. */
    private static Object passwordMail(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        if (!useCaptcha(r, j.optString("verification"))) return status(3, "verificaton is not right");
        Store.User u = Store.user(j.optString("userName"));
        if (u == null || !u.name.contains("@")) return status(2, "mailbox is not registered");
        if (j.optString("password").isEmpty()) return status(0, "empty password");
        u.password = j.optString("password");
        CloudServer.send("[mail] to " + u.name + ": the password of your account was reset to the one you chose");
        return status(1, "mail sent");
    }

    /** 1 with the appID and the bound communities, 0 for a wrong password, 2 for an unknown account. */
    private static Object login(CloudServer.Request r) throws Exception {
        JSONObject j = Json.in(r);
        Store.User u = Store.user(j.optString("userName"));
        if (u == null) return status(2, "account does not exist");
        if (!u.password.equals(j.optString("password"))) return status(0, "password is wrong");
        JSONArray list = new JSONArray();
        for (String id : Store.communityIds(u)) {
            JSONObject c = Store.community(id);
            JSONArray servers = new JSONArray();
            for (String name : new String[]{"W_TALK", "W_MSG"}) {
                JSONObject s = c.getJSONObject("servers").getJSONObject(name);
                servers.put(new JSONObject().put(Json.SERVER_NAME, name).put(Json.ADDRESS_LIST, new JSONArray()
                        .put(new JSONObject().put(Json.DOMIN, s.getString("domain")).put(Json.PORT, s.getInt("port")))));
            }
            list.put(new JSONObject().put(Json.COMMUNITY_ID, id).put(Json.COMMUNITY_NAME, c.getString("name"))
                    .put(Json.COMMUNITY_STATUS, c.optInt("status", 1)).put(Json.SERVER_LIST, servers));
        }
        return new JSONObject().put("status", 1).put(Json.APP_ID, u.appID).put(Json.BIND_LIST, list);
    }

    /** Seven-segment digits, so no font is needed. */
    private static byte[] drawDigits(String code) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1f3f9f));
        for (int i = 0; i < code.length(); i++) {
            int s = segments[code.charAt(i) - '0'], x = 6 + 24 * i, y = 5;
            if ((s & 1) != 0) g.fillRect(x + 2, y, 12, 3);
            if ((s & 2) != 0) g.fillRect(x + 14, y + 2, 3, 13);
            if ((s & 4) != 0) g.fillRect(x + 14, y + 16, 3, 13);
            if ((s & 8) != 0) g.fillRect(x + 2, y + 28, 12, 3);
            if ((s & 16) != 0) g.fillRect(x, y + 16, 3, 13);
            if ((s & 32) != 0) g.fillRect(x, y + 2, 3, 13);
            if ((s & 64) != 0) g.fillRect(x + 2, y + 14, 12, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
