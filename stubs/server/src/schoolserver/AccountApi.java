/*
 * Part of the school server stand-in (see SchoolServer): accounts, sign-in, SMS codes, binding and push ids.
 * Accounts come from seed.json's "accounts" (each: account, password, spaceToken, and the user fields below).
 * Every reply is JSON; "result" is "000000" on success, else another code with "desc". Fields may come as a form,
 * a query or a JSON body.
 *
 * POST /account/login {username, password}
 *   -> {"result":"000000","desc","token":<space token>,"user":{personid, usertype, susertype, name, childName,
 *       orgid, classid, platformCode, loginPlatformCode, usessionid, mobnum}}  (user is JyUser's fields)
 *   -> {"result":"100001","desc":"用户名或密码错误"}
 * POST /account/queryPhoneActCode {phone, platformCode}: a fresh random 6-digit code, printed on the console,
 *   valid = now + 90 s (the app's countdown), accepted until valid + 210 s as the app keeps it
 *   -> {"result":"000000","resultCode":"200","resultDesc","userPhoneInfo":{phone, valid, key}} (the code itself
 *   goes only to the phone, here the console);
 *   an invalid number -> {"result":"400","resultCode":"400","resultDesc"}
 * POST /account/validate {username, accountType}: "301002" with desc when another account has that mobile number
 * POST /edu/account/saveYXJUser {personid, mobnum, actCode, name|childname, usertype, ...}
 * POST /account/bindPhone {personid, mobnum, actCode}: both check the code and the number, then store the mobile
 * POST /push/addCid {personid, cid, ...}, /push/deleteCid {personid}: record / forget the push client id
 */
package schoolserver;

import static schoolserver.SchoolServer.reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {

    static final long CODE_LIFE_MS = 90 * 1000;
    /** How long after valid the app still uses a code (VerifyPhoneActivity restores it until valid + 210 s). */
    static final long CODE_GRACE_MS = 210 * 1000;

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** phone -> {code, expiry ms} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> cids = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    AccountApi(SchoolServer server) {
        for (JsonElement account : server.seed.getAsJsonArray("accounts")) {
            JsonObject copy = account.getAsJsonObject().deepCopy();
            accounts.put(copy.get("personid").getAsString(), copy);
        }
        server.route("/account/login", this::login);
        server.route("/account/queryPhoneActCode", this::sendCode);
        server.route("/account/validate", this::validate);
        server.route("/edu/account/saveYXJUser", this::saveMobile);
        server.route("/account/bindPhone", this::saveMobile);
        server.route("/push/addCid", r -> setCid(r.param("personid"), r.param("cid")));
        server.route("/push/deleteCid", r -> setCid(r.param("personid"), null));
    }

    /** The code last sent to phone, or null. */
    public String code(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[0];
    }

    /** The push client id recorded for a person, or null. */
    public String cid(String personid) {
        return cids.get(personid);
    }

    /** An account's stored mobile number. */
    public synchronized String mobile(String personid) {
        return text(accounts.get(personid), "mobnum");
    }

    private synchronized Object login(SchoolServer.Request r) {
        for (JsonObject account : accounts.values()) {
            if (text(account, "account").equals(r.param("username"))
                    && text(account, "password").equals(r.param("password"))) {
                JsonObject user = account.deepCopy();
                user.remove("account");
                user.remove("password");
                user.remove("spaceToken");
                JsonObject reply = reply("000000", "登录成功");
                reply.addProperty("token", text(account, "spaceToken"));
                reply.add("user", user);
                return reply;
            }
        }
        return reply("100001", "用户名或密码错误");
    }

    private Object sendCode(SchoolServer.Request r) {
        String phone = r.param("phone");
        JsonObject reply = new JsonObject();
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            reply.addProperty("result", "400");
            reply.addProperty("resultCode", "400");
            reply.addProperty("resultDesc", "手机号码格式不正确");
            return reply;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        long valid = System.currentTimeMillis() + CODE_LIFE_MS;
        codes.put(phone, new String[] {code, String.valueOf(valid)});
        System.out.println("SMS code for " + phone + ": " + code + " (valid 90 s, accepted 210 s more)");
        JsonObject info = new JsonObject();
        info.addProperty("phone", phone);
        info.addProperty("valid", valid);
        info.addProperty("key", r.param("platformCode"));
        reply.addProperty("result", "000000");
        reply.addProperty("resultCode", "200");
        reply.addProperty("resultDesc", "验证码已发送");
        reply.add("userPhoneInfo", info);
        return reply;
    }

    private synchronized Object validate(SchoolServer.Request r) {
        return owner(r.param("username")) != null ? reply("301002", "该手机号已被注册")
                : reply("000000", "手机号可以使用");
    }

    private synchronized Object saveMobile(SchoolServer.Request r) {
        JsonObject account = accounts.get(r.param("personid"));
        String phone = r.param("mobnum");
        String[] code = phone == null ? null : codes.get(phone);
        if (account == null) {
            return reply("200001", "用户不存在");
        } else if (code == null || !code[0].equals(r.param("actCode"))) {
            return reply("200002", "验证码错误");
        } else if (System.currentTimeMillis() > Long.parseLong(code[1]) + CODE_GRACE_MS) {
            return reply("200003", "验证码已过期，请重新获取");
        }
        JsonObject owner = owner(phone);
        if (owner != null && owner != account) {
            return reply("301002", "该手机号已被注册");
        }
        codes.remove(phone);
        account.addProperty("mobnum", phone);
        return reply("000000", "保存成功");
    }

    private synchronized Object setCid(String personid, String cid) {
        if (!accounts.containsKey(personid)) {
            return reply("200001", "用户不存在");
        }
        if (cid == null) {
            cids.remove(personid);
        } else {
            cids.put(personid, cid);
        }
        return reply("000000", "成功");
    }

    private JsonObject owner(String phone) {
        for (JsonObject account : accounts.values()) {
            if (!text(account, "mobnum").isEmpty() && text(account, "mobnum").equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object == null || !object.has(name) ? "" : object.get(name).getAsString();
    }
}
