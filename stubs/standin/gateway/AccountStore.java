// Stand-in gateway (the app's API gateway can't be had): the app's own accounts (passport APIs), SMS codes kept here.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts by zone code and phone. send.sms.code keeps a fresh six-digit code for the phone (no SMS is sent:
 * {@link #smsCode} reads it); login.sms, register.phone and reset.password take and use it once; login.password
 * checks the password; logout ends the session. A login answers ids, tokens and the login cookie. The signed-in
 * user reads and changes the profile (get.user.info, modify.user.info). A phone that opened a shop ({@link #openShop})
 * is a seller: its login's seller id (sid) is the shop's, and wdshop shop.base.getShopExistInfo says it has a shop.
 */
public final class AccountStore {

    static final class Account {
        final String uid;
        final String zone;
        final String phone;
        String pwd;
        /** The profile get.user.info answers and modify.user.info changes. */
        final JSONObject profile = new JSONObject();

        Account(String uid, String zone, String phone) {
            this.uid = uid;
            this.zone = zone;
            this.phone = phone;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** The shop each seller's phone (zone-phone) opened. */
    private final Map<String, String> shops = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 880001;

    public void registerWith(GatewayServer server) {
        server.register("passport", "send.sms.code", "1.0", this::sendSmsCode);
        server.register("passport", "login.sms", "1.0", this::loginSms);
        server.register("passport", "login.password", "1.0", this::loginPassword);
        server.register("passport", "register.phone", "1.0", this::register);
        server.register("passport", "reset.password", "1.0", this::resetPassword);
        server.register("passport", "logout", "1.0", this::logout);
        server.register("passport", "login.exception", "1.0", call -> new JSONObject());
        server.register("passport", "check.phone.status", "1.0", this::phoneStatus);
        server.register("passport", "get.user.info", "1.0", this::userInfo);
        server.register("passport", "modify.user.info", "1.0", this::modifyUserInfo);
        server.register("wdshop", "shop.base.getShopExistInfo", "1.0", this::shopExist);
    }

    private static String key(JSONObject param) {
        String zone = param.getString("code");
        return (zone == null || zone.isEmpty() ? "86" : zone) + "-" + param.getString("phone");
    }

    /** The phone (zone 86) opens the catalogue's shop: its next login signs in as that shop's seller. */
    public synchronized void openShop(String phone, String shopId) {
        shops.put("86-" + phone, shopId);
    }

    /** The shop of the signed-in seller, or null when the caller is signed out or has no shop. */
    synchronized String shopOf(ApiCall call) {
        try {
            Account account = signedInAccount(call);
            return shops.get(account.zone + "-" + account.phone);
        } catch (ApiError e) {
            return null;
        }
    }

    /** The SMS code last sent to the phone (zone 86), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get("86-" + phone);
    }

    /** The account's password, or null. */
    public synchronized String password(String phone) {
        Account account = accounts.get("86-" + phone);
        return account == null ? null : account.pwd;
    }

    /** Whether a session of the account is open. */
    public synchronized boolean signedIn(String phone) {
        Account account = accounts.get("86-" + phone);
        return account != null && sessions.containsValue(account.uid);
    }

    /** A field of the account's profile, or null. */
    public synchronized String profile(String phone, String field) {
        Account account = accounts.get("86-" + phone);
        return account == null ? null : account.profile.getString(field);
    }

    /** The nickname of the account with the user id, or null. */
    synchronized String nickname(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account.profile.getString("nickname");
            }
        }
        return null;
    }

    /** The user ids of the accounts whose nickname holds the keyword, in the order they registered. */
    synchronized List<String> usersNamed(String keyword) {
        List<Account> found = new ArrayList<>();
        for (Account account : accounts.values()) {
            String nickname = account.profile.getString("nickname");
            if (nickname != null && nickname.contains(keyword)) {
                found.add(account);
            }
        }
        found.sort((a, b) -> a.uid.compareTo(b.uid));
        List<String> uids = new ArrayList<>();
        for (Account account : found) {
            uids.add(account.uid);
        }
        return uids;
    }

    /** A profile field (nickname, headurl, gender, introduction, ...) of the account with the user id, or null. */
    synchronized String profileOf(String uid, String field) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account.profile.getString(field);
            }
        }
        return null;
    }

    private Account signedInAccount(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid != null && sessions.containsValue(uid)) {
            for (Account account : accounts.values()) {
                if (account.uid.equals(uid)) {
                    return account;
                }
            }
        }
        throw new ApiError(2, "not login", "请先登录");
    }

    private synchronized Object shopExist(ApiCall call) throws ApiError {
        signedInAccount(call);
        JSONObject result = new JSONObject();
        result.put("is_shop", shopOf(call) != null ? 1 : 0);
        return result;
    }

    private synchronized Object phoneStatus(ApiCall call) {
        JSONObject result = new JSONObject();
        result.put("isRegisted", accounts.containsKey(key(call.param())));
        return result;
    }

    private synchronized Object userInfo(ApiCall call) throws ApiError {
        return signedInAccount(call).profile;
    }

    /** Changes the profile fields the request names; the rest stay. */
    private synchronized Object modifyUserInfo(ApiCall call) throws ApiError {
        Account account = signedInAccount(call);
        JSONObject param = call.param();
        String nickname = param.getString("nickName");
        if (nickname != null && nickname.trim().isEmpty()) {
            throw new ApiError(30001, "empty nickname", "昵称不能为空");
        }
        String[][] fields = {{"nickName", "nickname"}, {"headImgUrl", "headurl"}, {"gender", "gender"},
                {"birthday", "birthday"}, {"introduction", "introduction"}, {"background", "background"}};
        for (String[] field : fields) {
            if (param.containsKey(field[0])) {
                account.profile.put(field[1], param.getString(field[0]));
            }
        }
        return new JSONObject();
    }

    private synchronized Object sendSmsCode(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        String phone = param.getString("phone");
        if (phone == null || !phone.matches("\\d{5,15}")) {
            throw new ApiError(420001, "bad phone", "手机号格式错误");
        }
        smsCodes.put(key(param), String.format("%06d", random.nextInt(1000000)));
        return new JSONObject();
    }

    private void useSmsCode(JSONObject param) throws ApiError {
        String sent = smsCodes.get(key(param));
        if (sent == null || !sent.equals(param.getString("smsCode"))) {
            throw new ApiError(420010, "wrong sms code", "验证码错误");
        }
        smsCodes.remove(key(param));
    }

    private Account create(JSONObject param) {
        String zone = param.getString("code");
        Account account = new Account(String.valueOf(nextUid++), zone == null || zone.isEmpty() ? "86" : zone,
                param.getString("phone"));
        account.profile.put("nickname", "用户" + account.phone.substring(Math.max(0, account.phone.length() - 4)));
        accounts.put(key(param), account);
        return account;
    }

    /** An SMS login signs a new phone up. */
    private synchronized Object loginSms(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        useSmsCode(param);
        Account account = accounts.get(key(param));
        return login(account != null ? account : create(param));
    }

    private synchronized Object loginPassword(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        Account account = accounts.get(key(param));
        if (account == null) {
            throw new ApiError(420009, "phone not registered", "该手机号未注册");
        }
        if (account.pwd == null || !account.pwd.equals(param.getString("pwd"))) {
            throw new ApiError(44011, "wrong password", "密码错误");
        }
        return login(account);
    }

    private synchronized Object register(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        if (accounts.containsKey(key(param))) {
            throw new ApiError(420008, "phone registered", "该手机号已注册");
        }
        useSmsCode(param);
        Account account = create(param);
        account.pwd = param.getString("pwd");
        return login(account);
    }

    private synchronized Object resetPassword(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        Account account = accounts.get(key(param));
        if (account == null) {
            throw new ApiError(420009, "phone not registered", "该手机号未注册");
        }
        useSmsCode(param);
        account.pwd = param.getString("pwd");
        return login(account);
    }

    private synchronized Object logout(ApiCall call) {
        String uid = call.userId();
        sessions.values().removeIf(v -> v.equals(uid));
        return new JSONObject();
    }

    private JSONObject login(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.uid);
        JSONObject result = new JSONObject();
        result.put("uid", account.uid);
        result.put("duid", account.uid);
        String shopId = shops.get(account.zone + "-" + account.phone);
        result.put("sid", shopId != null ? shopId : token.substring(0, 16));
        result.put("phone", account.phone);
        result.put("countryCode", account.zone);
        result.put("loginToken", token);
        result.put("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        result.put("userType", 1);
        result.put("nickname", account.profile.getString("nickname"));
        JSONObject cookie = new JSONObject();
        cookie.put("name", "login_token");
        cookie.put("value", token);
        cookie.put("domain", "127.0.0.1");
        cookie.put("path", "/");
        cookie.put("maxAge", 2592000);
        JSONArray cookies = new JSONArray();
        cookies.add(cookie);
        result.put("cookie", cookies);
        return result;
    }
}
