// Stand-in gateway (the app's API gateway can't be had): the cashier, a billing service, as bookkeeping of pay state.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.KeyPair;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;

/**
 * The cashier: a pay order (token) for the buyer's unpaid orders, each buyer's pay password and
 * bound cards, cards being bound (looked up by BIN, bound once the code the "bank" sent to the
 * phone comes back; {@link #smsCode} is that phone's inbox), and the gateway APIs (scope "pay") and cashier-server calls ({@link #CASHIER_PATH}
 * *.do) of the pay screens. No money moves: a pay by password that passes every check leaves the
 * pay order waiting for the bank ("P"); only {@link #settle} (a test's own call) makes it paid and
 * marks its orders paid.
 */
public final class PayStore {
    public static final String SCOPE = "pay";
    public static final String CASHIER_PATH = "/cashier-server/";
    public static final String CT = "buyer";

    /** The public key of the app's signing key "1.0.0" (the signing library's, stubs/standin/sign), which signs each cashier call. */
    private static final String APP_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJpuzo5IiWPAaUXF8XlxrgHbR+Qg+jR1d8+EKch9aAoGsE9E0tjFWlRVFNTDXjsHj6AddTp23Ep9qir22f+Wx87NI/yvm7sDorVLWEhDNsNUV6jwZ8wfUWJI2nKDp1Bl/te3dAkI0wFDicI3c91At8sEcfZAF/rWoRrXLc83zDHwIDAQAB";

    static final String WAITING = "P";
    static final String PAID = "S";

    /** A card bound to a buyer's pay account. */
    static final class Card {
        String id;
        String bankName;
        String cardNo;
    }

    /**
     * The card BINs the cashier knows: BIN, bank code, bank name, card type, and the bank's binding
     * status (2: it takes no binding now) with its reason.
     */
    private static final String[][] BINS = {
            {"622202", "ICBC", "工商银行", "DC", "0", ""},
            {"621700", "CCB", "建设银行", "DC", "0", ""},
            {"625965", "CMB", "招商银行", "CC", "0", ""},
            {"621661", "BOC", "中国银行", "DC", "2", "中国银行储蓄卡维护中，暂不支持绑定"},
    };

    /** A card being bound: it binds once the code the bank sent to its phone comes back. */
    static final class PendingBind {
        String buyer;
        String bankName;
        String cardNo;
        String phone;
        String notifyToken;
        String code;
    }

    /** One pay order: the orders a cashier token pays. */
    static final class Payment {
        String token;
        String buyer;
        List<String> orderIds;
        long cents;
        String state;
        String notifyToken;
        String cardId;
        String cashierUrl;
    }

    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    /** Tickets of a checked old password: ticket to buyer, each good for one change. */
    private final Map<String, String> tickets = new LinkedHashMap<>();
    private final Map<String, List<Card>> cards = new LinkedHashMap<>();
    private final Map<String, PendingBind> binds = new LinkedHashMap<>();
    /** The last code the bank sent to each phone. */
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keys;
    private Consumer<List<String>> onPaid = ids -> { };
    private long cardSequence = 500;

    public PayStore() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Who is told of orders that became paid. */
    public synchronized void onPaid(Consumer<List<String>> listener) {
        onPaid = listener;
    }

    public void registerWith(GatewayServer server) {
        server.register(SCOPE, "getDegradeConf", "1.0", this::degradeConf);
        server.register(SCOPE, "getPayTypeList", "1.0", this::payTypes);
        server.register(SCOPE, "initPay", "1.0", this::initPay);
        server.register(SCOPE, "getUid", "1.0", this::uid);
        server.register("vcoin", "vcoin.getMyVcoin", "1.0", this::myVcoin);
    }

    /** Opens a pay order of the buyer's orders; returns the address of its cashier page. */
    public synchronized String open(String buyer, List<String> orderIds, long cents, String cashierBase) {
        Payment payment = new Payment();
        payment.token = UUID.randomUUID().toString().replace("-", "");
        payment.cashierUrl = cashierBase + "?token=" + payment.token + "&ct=" + CT;
        payment.buyer = buyer;
        payment.orderIds = new ArrayList<>(orderIds);
        payment.cents = cents;
        payments.put(payment.token, payment);
        return payment.cashierUrl;
    }

    /** Opens the buyer's pay account with a pay password. */
    public synchronized void setPassword(String buyer, String password) {
        passwords.put(buyer, password);
    }

    /** Binds a card to the buyer's pay account; returns its id. */
    public synchronized String bindCard(String buyer, String bankName, String cardNo) {
        Card card = new Card();
        card.id = String.valueOf(++cardSequence);
        card.bankName = bankName;
        card.cardNo = cardNo;
        cards.computeIfAbsent(buyer, b -> new ArrayList<>()).add(card);
        return card.id;
    }

    /** The bank's answer for a pay order that waits for it: paid, and its orders paid. */
    public void settle(String token) {
        List<String> paid;
        synchronized (this) {
            Payment payment = payments.get(token);
            if (payment == null || !WAITING.equals(payment.state)) {
                return;
            }
            payment.state = PAID;
            paid = payment.orderIds;
        }
        onPaid.accept(paid);
    }

    /** The buyer's pay password, or null before one is set. */
    public synchronized String password(String buyer) {
        return passwords.get(buyer);
    }

    /** The last SMS code the bank sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The state of a pay order: null (nothing paid yet), "P" (waiting for the bank) or "S" (paid). */
    /** The orders a pay order (its token, the trade number) pays; none for an unknown one. */
    synchronized List<String> orderIds(String token) {
        Payment payment = payments.get(token);
        return payment == null ? new ArrayList<>() : payment.orderIds;
    }

    public synchronized String state(String token) {
        Payment payment = payments.get(token);
        return payment == null ? null : payment.state;
    }

    private Payment payment(Map<String, ?> param, String buyer) throws ApiError {
        Payment payment = payments.get(String.valueOf(param.get("token")));
        if (payment == null || !CT.equals(param.get("ct")) || !payment.buyer.equals(buyer)) {
            throw new ApiError(1, "invalid token", "支付单已失效");
        }
        return payment;
    }

    private Payment unpaid(Map<String, ?> param, String buyer) throws ApiError {
        Payment payment = payment(param, buyer);
        if (payment.state != null) {
            throw new ApiError(2, "paid already", "请勿重复支付");
        }
        return payment;
    }

    private static String buyer(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(3, "not login", "请先登录");
        }
        return buyer;
    }

    private synchronized Object degradeConf(ApiCall call) throws ApiError {
        Payment payment = payment(call.param(), buyer(call));
        JSONObject result = new JSONObject();
        result.put("degradeType", 0);
        result.put("cashierUrl", payment.cashierUrl);
        return result;
    }

    private synchronized Object payTypes(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        unpaid(call.param(), buyer);
        JSONObject result = new JSONObject();
        result.put("bankList", cardRows(buyer));
        return result;
    }

    /** The buyer's bound cards, as the pay type and bank card lists show them. */
    private JSONArray cardRows(String buyer) {
        JSONArray list = new JSONArray();
        for (Card card : cards.getOrDefault(buyer, new ArrayList<>())) {
            JSONObject row = new JSONObject();
            row.put("bankCardId", card.id);
            row.put("showName", card.bankName);
            row.put("bankNo", card.cardNo.substring(Math.max(0, card.cardNo.length() - 4)));
            row.put("dbcr", "DC");
            row.put("dbcrDesc", "储蓄卡");
            row.put("payMode", "QUICK");
            list.add(row);
        }
        return list;
    }

    /**
     * The signed-in buyer's V-coin balance (the charge dialog's): V-coins are bought, and the
     * stand-in sells none, so every buyer's balance is empty.
     */
    private Object myVcoin(ApiCall call) throws ApiError {
        buyer(call);
        JSONObject result = new JSONObject();
        result.put("myVcoinCount", 0);
        return result;
    }

    /** The buyer's id at the cashier, which the bank card screens send as uid. */
    private Object uid(ApiCall call) throws ApiError {
        JSONObject result = new JSONObject();
        result.put("id", buyer(call));
        return result;
    }

    /** The bank card screen's list: the buyer's cards and pay account (its password set or not, the key it is sent with). */
    private JSONObject userBankList(Map<String, String> form) {
        String buyer = form.get("buyerId");
        JSONObject user = new JSONObject();
        user.put("hasPassword", passwords.containsKey(buyer));
        user.put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        JSONObject result = new JSONObject();
        result.put("bankList", cardRows(buyer));
        result.put("userInfo", user);
        return result;
    }

    private synchronized Object initPay(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        Payment payment = unpaid(call.param(), buyer);
        JSONObject info = new JSONObject();
        info.put("orderId", payment.token);
        info.put("money", OrderStore.yuan(payment.cents));
        info.put("finalPriceText", "¥" + OrderStore.yuan(payment.cents));
        info.put("detail", payment.orderIds.size() + "笔订单");
        info.put("outOrderIds", payment.orderIds);
        JSONObject result = new JSONObject();
        result.put("paymentInfo", info);
        result.put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        result.put("havePwd", passwords.containsKey(buyer));
        result.put("showNum", 3);
        return result;
    }

    /**
     * A cashier-server call (form fields, signed by the app): the answer {"result": ...}. The
     * buyer is the form's buyerId.
     */
    public synchronized JSONObject cashier(String path, Map<String, String> form) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject result;
        if (!signed(form)) {
            JSONObject status = new JSONObject();
            status.put("code", 4001);
            status.put("description", "签名错误");
            JSONObject refused = new JSONObject();
            refused.put("status", status);
            return refused;
        } else if ("getChannelInfo.do".equals(name)) {
            // A bound card (asked by its id) needs nothing more; a new one what its bank's channel checks.
            result = empty(form.get("bankCode")) ? new JSONObject() : channel(form.get("cardType"));
        } else if ("getCardBinInfo.do".equals(name)) {
            return cardBin(form.get("cardNo"));
        } else if ("bindCard.do".equals(name)) {
            result = bindCard(form);
        } else if ("sendSmsCode.do".equals(name)) {
            result = resendSmsCode(form);
        } else if ("payByMsg.do".equals(name)) {
            result = bindBySmsCode(form);
        } else if ("getUserBankList.do".equals(name)) {
            result = userBankList(form);
        } else if ("checkOldPwd.do".equals(name)) {
            result = checkOldPassword(form);
        } else if ("setPayPwd.do".equals(name)) {
            return setPassword(form);
        } else if ("payByPwd.do".equals(name)) {
            result = payByPassword(form);
        } else if ("checkPayResult.do".equals(name)) {
            result = checkResult(form);
        } else {
            return null;
        }
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        return answer;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String[] bin(String cardNo) {
        for (String[] row : BINS) {
            if (cardNo != null && cardNo.startsWith(row[0])) {
                return row;
            }
        }
        return null;
    }

    /** What the bank's channel asks of a new card: name, ID and phone; a credit card also its date and CVV. */
    private static JSONObject channel(String cardType) {
        boolean credit = "CC".equals(cardType);
        JSONObject channel = new JSONObject();
        channel.put("checkCardNo", true);
        channel.put("checkRealName", true);
        channel.put("checkCertType", new JSONArray(Collections.singletonList("ID")));
        channel.put("checkBindPhoneNumber", true);
        channel.put("checkExpiryDate", credit);
        channel.put("checkCvv", credit);
        return channel;
    }

    /** Whether the digits pass the card number check digit (Luhn). */
    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The bank and card type of a card number by its BIN; a number that can't be a card is refused (status 3). */
    private static JSONObject cardBin(String cardNo) {
        JSONObject answer = new JSONObject();
        if (cardNo == null || !cardNo.matches("\\d{12,19}") || !luhn(cardNo)) {
            JSONObject status = new JSONObject();
            status.put("code", 3);
            status.put("description", "银行卡号有误，请核对");
            answer.put("status", status);
            return answer;
        }
        String[] row = bin(cardNo);
        JSONObject result = new JSONObject();
        result.put("isSuccess", row != null);
        if (row != null) {
            boolean credit = "CC".equals(row[3]);
            result.put("bankCode", row[1]);
            result.put("bankName", row[2]);
            result.put("cardType", row[3]);
            result.put("cardTypeName", credit ? "信用卡" : "储蓄卡");
            result.put("payMode", "QUICK");
            result.put("needCvv", credit);
            result.put("needDate", credit);
            result.put("bankStatus", Integer.parseInt(row[4]));
            result.put("bankStatusDesc", row[5]);
            result.put("channelInfo", channel(row[3]));
        }
        answer.put("result", result);
        return answer;
    }

    /**
     * A card to bind, checked as its bank's channel asks; the bank sends a code to its phone, and
     * the answer is the bind's token and notify token.
     */
    private JSONObject bindCard(Map<String, String> form) {
        String buyer = form.get("buyerId");
        String cardNo = form.get("cardNo");
        String[] row = bin(cardNo);
        String error = null;
        if (buyer == null || row == null || !row[1].equals(form.get("bankCode"))) {
            error = "暂不支持该银行卡";
        } else if ("2".equals(row[4])) {
            error = row[5];
        } else if (empty(form.get("userName"))) {
            error = "请填写持卡人姓名";
        } else if (!String.valueOf(decrypt(form.get("credentialNumber"))).matches("\\d{15}|\\d{17}[\\dXx]")) {
            error = "证件号码有误";
        } else if (!String.valueOf(form.get("phoneNumber")).matches("1\\d{10}")) {
            error = "手机号码有误";
        } else if ("CC".equals(row[3]) && !(String.valueOf(decrypt(form.get("cvvNum"))).matches("\\d{3}")
                && String.valueOf(decrypt(form.get("validityDate"))).matches("\\d{4}"))) {
            error = "信用卡有效期或安全码有误";
        } else {
            for (Card card : cards.getOrDefault(buyer, new ArrayList<>())) {
                if (card.cardNo.equals(cardNo)) {
                    error = "该银行卡已绑定";
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("isSuccess", error == null);
        if (error != null) {
            result.put("errorCode", 1);
            result.put("errorMsg", error);
            return result;
        }
        PendingBind bind = new PendingBind();
        bind.buyer = buyer;
        bind.bankName = row[2];
        bind.cardNo = cardNo;
        bind.phone = form.get("phoneNumber");
        String token = UUID.randomUUID().toString().replace("-", "");
        binds.put(token, bind);
        sendCode(bind);
        result.put("token", token);
        result.put("notifyToken", bind.notifyToken);
        return result;
    }

    /** The bank sends a new code to the bind's phone; the code before it stops counting. */
    private void sendCode(PendingBind bind) {
        bind.code = String.format("%06d", random.nextInt(1000000));
        bind.notifyToken = UUID.randomUUID().toString().replace("-", "");
        smsCodes.put(bind.phone, bind.code);
    }

    private PendingBind pendingBind(Map<String, String> form) {
        PendingBind bind = binds.get(String.valueOf(form.get("token")));
        return bind == null || !bind.buyer.equals(form.get("buyerId")) ? null : bind;
    }

    private JSONObject resendSmsCode(Map<String, String> form) {
        PendingBind bind = pendingBind(form);
        if (bind == null) {
            return failure(10001, "验证信息已失效，请重新获取验证码");
        }
        sendCode(bind);
        JSONObject pay = new JSONObject();
        pay.put("payStatusCode", WAITING);
        pay.put("notifyToken", bind.notifyToken);
        JSONObject result = new JSONObject();
        result.put("payResult", pay);
        return result;
    }

    /**
     * The code the bank sent, back from the buyer: the card is bound. A buyer without a pay
     * password also gets a ticket to set one.
     */
    private JSONObject bindBySmsCode(Map<String, String> form) {
        PendingBind bind = pendingBind(form);
        if (bind == null || !bind.notifyToken.equals(form.get("notifyToken"))) {
            return failure(10001, "验证信息已失效，请重新获取验证码");
        }
        if (!bind.code.equals(form.get("smsCode"))) {
            return failure(1004, "短信验证码错误");
        }
        binds.remove(form.get("token"));
        bindCard(bind.buyer, bind.bankName, bind.cardNo);
        JSONObject pay = new JSONObject();
        pay.put("payStatusCode", PAID);
        JSONObject result = new JSONObject();
        result.put("payResult", pay);
        result.put("token", form.get("token"));
        if (!passwords.containsKey(bind.buyer)) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, bind.buyer);
            result.put("ticket", ticket);
        }
        return result;
    }

    /**
     * Whether the form's sign is the app key's SHA1withRSA signature of its other non-empty fields, "key=value"
     * sorted and joined with '&', in the form's inputCharset.
     */
    private static boolean signed(Map<String, String> form) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!"sign".equals(field.getKey()) && !field.getKey().isEmpty() && field.getValue() != null
                    && !field.getValue().isEmpty()) {
                pairs.add(field.getKey() + "=" + field.getValue());
            }
        }
        Collections.sort(pairs);
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(APP_PUBLIC_KEY))));
            signature.update(String.join("&", pairs).getBytes(form.getOrDefault("inputCharset", "UTF-8")));
            return signature.verify(Base64.getDecoder().decode(form.getOrDefault("sign", "")));
        } catch (Exception e) {
            return false;
        }
    }

    /** The old pay password checked before a change: a one-time ticket for the new one, or the reason. */
    private JSONObject checkOldPassword(Map<String, String> form) {
        String buyer = form.get("buyerId");
        String password = decrypt(form.get("password"));
        JSONObject result = new JSONObject();
        result.put("success", password != null && password.equals(passwords.get(buyer)));
        if (result.getBooleanValue("success")) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, buyer);
            result.put("token", ticket);
        } else {
            result.put("message", "原支付密码错误");
        }
        return result;
    }

    /** A new pay password, set with a ticket of the buyer's; the answer {"result": true|false}. */
    private JSONObject setPassword(Map<String, String> form) {
        String buyer = form.get("buyerId");
        String password = decrypt(form.get("password"));
        boolean set = buyer != null && buyer.equals(tickets.remove(String.valueOf(form.get("ticket"))))
                && password != null && password.matches("\\d{6}");
        if (set) {
            passwords.put(buyer, password);
        }
        JSONObject answer = new JSONObject();
        answer.put("result", set);
        return answer;
    }

    private JSONObject payByPassword(Map<String, String> form) {
        String buyer = form.get("buyerId");
        Payment payment;
        try {
            payment = unpaid(form, buyer);
        } catch (ApiError e) {
            return failure(e.code == 1 ? 10001 : 10003, e.description);
        }
        Card card = null;
        for (Card each : cards.getOrDefault(buyer, new ArrayList<>())) {
            if (each.id.equals(form.get("bankCardId"))) {
                card = each;
            }
        }
        if (card == null) {
            return failure(10005, "请选择付款银行卡");
        }
        if (!OrderStore.yuan(payment.cents).equals(form.get("money"))) {
            return failure(10006, "支付金额有误");
        }
        String password = decrypt(form.get("password"));
        if (password == null || !password.equals(passwords.get(buyer))) {
            return failure(10002, "支付密码错误，请重新输入");
        }
        payment.state = WAITING;
        payment.cardId = card.id;
        payment.notifyToken = UUID.randomUUID().toString().replace("-", "");
        return payResult(payment);
    }

    private JSONObject checkResult(Map<String, String> form) {
        Payment payment;
        try {
            payment = payment(form, form.get("buyerId"));
        } catch (ApiError e) {
            return failure(10001, e.description);
        }
        if (payment.state == null) {
            return failure(10004, "订单未支付");
        }
        return payResult(payment);
    }

    private static JSONObject payResult(Payment payment) {
        JSONObject pay = new JSONObject();
        pay.put("payStatusCode", payment.state);
        pay.put("notifyToken", payment.notifyToken);
        // The merchant's page of the paid orders (the app appends its return code and wraps it).
        pay.put("merchartNotifyUrl", "weidianbuyer://wdb/order_list?type=2&out_trade_no=" + payment.token
                + "&paidAmount=" + OrderStore.yuan(payment.cents));
        JSONObject result = new JSONObject();
        result.put("payResult", pay);
        return result;
    }

    private static JSONObject failure(int code, String desc) {
        JSONObject pay = new JSONObject();
        pay.put("payStatusCode", "F");
        pay.put("errorCode", code);
        pay.put("errorDesc", desc);
        JSONObject result = new JSONObject();
        result.put("payResult", pay);
        return result;
    }

    private String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
