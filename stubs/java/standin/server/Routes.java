// Stand-in part: the endpoint table of the hospital's nurse signing backend
// (com.torromex.nurse.http.Api, the captcha ServerApi, the upgrade file and the release it offers, the newCert H5 pages).
// Every reply is built from NurseServer's state; request field names are those of Api.java.
package standin.server;

import static standin.server.NurseServer.b;
import static standin.server.NurseServer.l;
import static standin.server.NurseServer.list;
import static standin.server.NurseServer.log;
import static standin.server.NurseServer.s;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

final class Routes {
    private static final String N = "api/nurse/";
    private static final long DAY = 86_400_000L;
    private static final SecureRandom RND = new SecureRandom();
    private static final int E_PARAM = 4000;
    private static final int E_NOT_FOUND = 4004;
    private static final int E_FORBIDDEN = 4003;
    private static final int E_STATE = 4009;
    private static final int E_SIGN = 5001;
    private static final int E_NO_CERT = 5002;
    /** How long the batch-signing queue takes for each item. */
    private static final long QUEUE_MS = 300;

    private final NurseServer s;

    private Routes(NurseServer s) {
        this.s = s;
    }

    static void register(NurseServer server) {
        new Routes(server).all();
    }

    private void all() {
        // 公共: hospital list and protocols (absolute api/common/* URLs in the app)
        s.on("api/common/fetchServerConfig", false, r -> hospitalList());
        s.on("api/common/fetchProtocol", false, this::protocol);
        s.on(N + "inform/fetchProtocol", false, this::protocol);
        // session and account
        s.on(N + "user/getCaptcha", false, this::getCaptcha);
        s.on(N + "user/checkCaptcha", false, this::checkCaptcha);
        s.on(N + "user/sendLoginSMS", false, this::sendLoginSms);
        s.on(N + "user/doLogin", false, this::doLogin);
        s.on(N + "user/newActive", false, this::newActive);
        s.on(N + "user/loginAuthBind", false, this::loginAuthBind);
        s.on(N + "user/getFaceResultAuth", false, this::faceResultAuth);
        s.on(N + "user/fetchUserInfo", true, r -> userJson(r.user, r.hospital, r.token));
        s.on(N + "user/loginOut", true, r -> {
            s.sessions.remove(r.token);
            return true;
        });
        s.on(N + "user/destroyUser", true, this::destroyUser);
        s.on(N + "user/uploadAvatar", true, this::uploadAvatar);
        s.on(N + "user/online/getFaceParam", true, this::faceParam);
        s.on(N + "user/online/getFaceResult", true, this::faceResult);
        s.on(N + "user/sendCodeSMS", true, this::sendCodeSms);
        s.on(N + "user/validateSMSCode", true, this::validateSmsCode);
        s.on(N + "user/getNonce", true, this::getNonce);
        s.on(N + "user/validLocation", true, this::validLocation);
        s.on(N + "user/fetchFence", true, r -> fenceList());
        s.on(N + "user/fetchSignLog", true, this::signLog);
        s.on(N + "user/fetchUserBaseDataSummary", true,
                r -> idList(myRecords(r.user, "0")));
        s.on(N + "user/fetchUserInformSummary", true,
                r -> idList(s.informs.stream().filter(i -> no(r).equals(s(i, "nurseNo")) && "0".equals(s(i, "status"))).toList()));
        s.on(N + "user/checkSupplementalProtocolRecord", true, this::checkSupplemental);
        s.on(N + "user/saveSupplementalProtocolRecord", true, this::saveSupplemental);
        s.on(N + "user/saveProtocolConfirmRecord", true, this::saveAgree);
        s.on(N + "user/updateProtocolConfirmRecord", true, this::updateAgree);
        // proxy (authorised) signing
        s.on(N + "user/queryList", true, this::colleagues);
        s.on(N + "user/addSignProxy", true, this::addProxy);
        s.on(N + "user/signProxyList", true, r -> proxyList(p -> no(r).equals(s(p, "licensorNo"))));
        s.on(N + "user/receiveSignProxyList", true,
                r -> proxyList(p -> no(r).equals(s(p, "licenseeNo")) && proxyActive(p)));
        s.on(N + "user/terminateSignProxy", true, this::terminateProxy);
        s.on(N + "user/receiveSignProxyDataList", true, this::proxyPendingData);
        s.on(N + "user/fetchSignProxyData", true, this::proxySignedData);
        s.on(N + "user/receiveSignedList", true, this::proxySignedByMe);
        // certificates (old standard) and PC QR codes
        s.on(N + "cert/fetchDunCommonId", true, r -> dunInit());
        s.on(N + "cert/queryCertList", true, r -> certList(r.user));
        s.on(N + "cert/certEnroll_v2", true, r -> enroll(r, false));
        s.on(N + "cert/certEnroll_v3", true, r -> enroll(r, true));
        s.on(N + "cert/certChange", true, r -> change(r, false));
        s.on(N + "cert/certChange_v3", true, r -> change(r, true));
        s.on(N + "cert/certOk", true, this::certOk);
        s.on(N + "cert/fetchCloudCertList", true, r -> cloudCertList(r.user));
        s.on(N + "cert/applyCloudCert", true, r -> applyCloud(r.user, r.hospital, false));
        s.on(N + "cert/fetchQrCodeAttr", true, this::qrAttr);
        s.on(N + "cert/verifyPkcs7", true, this::qrLogin);
        s.on(N + "sourceData/imgUidToSign", true, this::qrOrigin);
        // nursing records
        s.on(N + "docType/list", true, r -> arr(s.docTypes));
        s.on(N + "sourceData/queryPage", true, this::recordPage);
        s.on(N + "sourceData/detail", true, this::recordDetail);
        s.on(N + "sourceData/fetchToSign", true, r -> recordToSign(accessibleRecord(r, r.p("baseId"), r.p("licensorNo"))));
        s.on(N + "sourceData/doSign", true, this::recordSign);
        s.on(N + "sourceData/invalidate", true, this::recordInvalidate);
        s.on(N + "sourceData/fetchToSignBatch", true, this::recordBatchToSign);
        s.on(N + "sourceData/doSignBatchJson", true, this::recordBatchSign);
        s.on(N + "sourceData/userSigSummery", true, this::summary);
        // consent notices
        s.on(N + "inform/list", true, this::informPage);
        s.on(N + "infom/detail", true, r -> informBody(r.hospital, accessibleInform(r, r.p("informId"), null)));
        s.on(N + "inform/detail", true, r -> informJson(accessibleInform(r, r.p("informId"), null)));
        s.on(N + "inform/getToSign", true, this::informToSign);
        s.on(N + "inform/sign", true, this::informSign);
        s.on(N + "infom/getToSignBatch", true, this::informBatchToSign);
        s.on(N + "inform/doSignBatchJson", true, this::informBatchSign);
        s.on(N + "inform/weixin", true, this::informQr);
        s.onPrefix(N + "inform/downloadSignFileNew/", r -> download(r, "token", tail(r, N + "inform/downloadSignFileNew/")));
        s.onPrefix(N + "inform/downloadSignFile/", r -> download(r, "token", voiceOfSignInfo(tail(r, N + "inform/downloadSignFile/"))));
        s.onPrefix(N + "signMeeting/downloadSignFile/", r -> download(r, "Authorization", tail(r, N + "signMeeting/downloadSignFile/")));
        s.onPrefix("patient/sign", this::patientSign);
        // counter-sign meetings
        s.on(N + "signMeeting/querySignMeetList", true, this::meetingPage);
        s.on(N + "signMeeting/querySignPerson", true, this::meetingPersons);
        s.on(N + "signMeeting/getTime", true, r -> NurseServer.time("yyyy-MM-dd", System.currentTimeMillis()));
        s.on(N + "signMeeting/getMeetToSign", true, this::meetingToSign);
        s.on(N + "signMeeting/doMeetSign", true, this::meetingSign);
        s.on(N + "signMeeting/queryFile", true, this::libraryFiles);
        s.on(N + "signMeeting/uploadSignFile", true, this::uploadFiles);
        s.on(N + "signMeeting/queryPerson", true, this::signatories);
        s.on(N + "signMeeting/addSignMeet", true, this::addMeeting);
        // signets
        s.on(N + "signimg/queryList", true, this::signetList);
        s.on(N + "signimg/add", true, this::addSignet);
        s.on(N + "signimg/invalid", true, this::invalidSignet);
        s.on(N + "signimg/updateDefault", true, this::defaultSignet);
        // login shortcuts and auto-sign
        s.on(N + "autoSignConfig/enableLoginConfig", true, this::enableLoginConfig);
        s.on(N + "autoSignConfig/disableLoginConfig", true, this::disableLoginConfig);
        s.on(N + "autoSignConfig/isEnableCloudAutoSignNow", true, r -> autoSignNow(r.user));
        s.on(N + "autoSignConfig/isEnableCloudAutoSignNow_v2", true, r -> autoSignV2(r.user));
        s.on(N + "autoSignConfig/enableCloudSignConfig", true, r -> enableAutoSign(r, false));
        s.on(N + "autoSignConfig/enableCloudSignConfig_v2", true, r -> enableAutoSign(r, true));
        s.on(N + "autoSignConfig/disableCloudSignConfig", true, r -> s.settings(r.user).remove("autoSign") != null || true);
        // new standard: H5 pages
        s.on(N + "newCert/fetchUserCertStatus", true, this::userCertStatus);
        s.on(N + "newCert/fetchCertPageUrl", true, r -> certUrl(ticket(enrolWithShield(r), "apply", 0, "", new JsonArray())));
        s.on(N + "newCert/fetchCloudCertPageUrl", true, r -> certUrl(ticket(r, "cloudApply", 0, "", new JsonArray())));
        s.on(N + "newCert/fetchCertListPageUrl", true, r -> certUrl(ticket(r, "certList", 0, "", new JsonArray())));
        s.on(N + "newCert/fetchCloudCertListPageUrl", true, r -> certUrl(ticket(r, "cloudCertList", 0, "", new JsonArray())));
        s.on(N + "newCert/fetchCertResult", true, r -> certResult(r, "apply"));
        s.on(N + "newCert/fetchCloudCertResult", true, r -> certResult(r, "cloudApply"));
        s.on(N + "newCert/fetchCertSignUrl", true, r -> signUrl(r, false));
        s.on(N + "newCert/fetchCertBatchSignUrl", true, r -> signUrl(r, true));
        s.on(N + "newCert/getCertSignResult", true, this::signResult);
        s.on(N + "newCert/getCcPwdAuthUrl", true, r -> certUrl(ticket(r, "ccPwdAuth", 0, "", new JsonArray())));
        s.on(N + "newCert/queryCcPwdAuthStatus", true, r -> ccPwdStatus(r.user));
        s.onPrefix("newCert/page/", this::page);
        // app upgrade version file (cn.com.torromex.app_upgrade), and a helper that makes PC QR codes
        s.onPrefix("/pc.txt", r -> versionFile());
        s.onPrefix(s(s.seed.getAsJsonObject("appVersion"), "downloadUrl").replace("{base}", ""), r -> appPackage());
        s.onPrefix("standin/qr", this::newQr);
    }

    // ================= helpers =================

    private String no(NurseServer.Req r) {
        return s(r.user, "no");
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                continue;
            }
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    private static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static NurseServer.Fail fail(int code, String msg) {
        return new NurseServer.Fail(code, msg);
    }

    private static String need(NurseServer.Req r, String name) {
        String v = r.p(name);
        if (v == null || v.trim().isEmpty()) {
            throw fail(E_PARAM, "缺少参数: " + name);
        }
        return v.trim();
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static byte[] b64(String v) {
        try {
            return Base64.getMimeDecoder().decode(v.trim().replace('-', '+').replace('_', '/'));
        } catch (RuntimeException e) {
            throw fail(E_PARAM, "Base64格式错误");
        }
    }

    private static String b64(byte[] v) {
        return Base64.getEncoder().encodeToString(v);
    }

    private static byte[] utf8(String v) {
        return v.getBytes(StandardCharsets.UTF_8);
    }

    private static String tail(NurseServer.Req r, String prefix) {
        return r.path.substring(prefix.length());
    }

    /** Page of a list: pageAt is 1-based. */
    private static JsonObject page(List<JsonObject> all, int pageAt, int pageSize, boolean stringCounts) {
        pageAt = Math.max(1, pageAt);
        pageSize = pageSize <= 0 ? 20 : pageSize;
        int from = Math.min(all.size(), (pageAt - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        int totalPage = (all.size() + pageSize - 1) / pageSize;
        JsonObject o = new JsonObject();
        o.add("list", arr(all.subList(from, to)));
        if (stringCounts) {
            o.addProperty("pageAt", String.valueOf(pageAt));
            o.addProperty("pageSize", String.valueOf(pageSize));
            o.addProperty("totalPage", String.valueOf(totalPage));
            o.addProperty("totalRow", String.valueOf(all.size()));
        } else {
            o.addProperty("pageAt", pageAt);
            o.addProperty("pageSize", pageSize);
            o.addProperty("totalPage", totalPage);
            o.addProperty("totalRow", all.size());
        }
        return o;
    }

    private static List<JsonObject> slice(List<JsonObject> all, int pageAt, int pageSize) {
        pageAt = Math.max(1, pageAt);
        pageSize = pageSize <= 0 ? 20 : pageSize;
        int from = Math.min(all.size(), (pageAt - 1) * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static long parseTime(String v) {
        if (empty(v)) {
            return 0;
        }
        v = v.trim();
        if (v.matches("\\d{10,}")) {
            return Long.parseLong(v);
        }
        for (String fmt : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.ROOT);
                f.setLenient(false);
                return f.parse(v).getTime();
            } catch (Exception ignored) {
                // next format
            }
        }
        throw fail(E_PARAM, "时间格式错误: " + v);
    }

    private void addLog(JsonObject user, int type, String name, String envType) {
        s.signLogs.add(obj("userNo", s(user, "no"), "type", type, "name", name, "envType", envType,
                "signDate", System.currentTimeMillis()));
    }

    private JsonObject userJson(JsonObject u, JsonObject h, String token) {
        JsonObject st = s.settings(u);
        JsonObject cert = latestCert(u, false);
        JsonObject signet = s.signets.stream().filter(g -> s(u, "no").equals(s(g, "nurseNo")) && b(g, "isDefault")
                && b(g, "isValid")).findFirst().orElse(null);
        return obj("uname", s(u, "uname"), "id", s(u, "id"), "no", s(u, "no"), "cardNo", s(u, "cardNo"),
                "title", s(u, "title"), "dept", s(u, "dept"), "role", s(u, "role"), "cellphone", s(u, "cellphone"),
                "userCert", cert == null ? "" : s(cert, "der"), "liveResult", u.get("liveResult").getAsInt(),
                "avatar", s(u, "avatar") == null ? "" : s(u, "avatar"), "hospitalCode", s(h, "id"),
                "valid", b(u, "valid"), "token", token, "sealImgId", signet == null ? "" : s(signet, "id"),
                "isOpenAutoSign", st.has("autoSign"), "isOpenAutoSignNew", b(st.getAsJsonObject("ccPwd"), "enabled"),
                "cloudCertApplyed", latestCert(u, true) != null, "clientType", s(u, "clientType"),
                "appConfig", obj("extendedField1", s(u, "batchMax")), "uiConfig", h.get("uiConfig"));
    }

    private JsonObject login(JsonObject u, JsonObject h) {
        String token = s.newToken();
        s.sessions.put(token, obj("userNo", s(u, "no"), "hospitalId", s(h, "id"), "created", System.currentTimeMillis()));
        log("login " + s(u, "no") + " (" + s(u, "cellphone") + ") at " + s(h, "id"));
        return userJson(u, h, token);
    }

    // ================= common =================

    private JsonArray hospitalList() {
        JsonArray a = new JsonArray();
        for (JsonObject h : s.hospitals) {
            a.add(obj("id", s(h, "id"), "note", s(h, "note"), "nurseServer", s.hospitalBase(h), "psServer", s(h, "psServer"),
                    "uiConfig", h.get("uiConfig"), "name", s(h, "name"), "deleted", false));
        }
        return a;
    }

    private JsonObject protocol(NurseServer.Req r) {
        String type = need(r, "type");
        JsonObject p = s.protocols.stream().filter(x -> type.equals(s(x, "type"))).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "协议不存在: " + type));
        return obj("protocolContent", s(p, "content"), "name", s(p, "name"), "version", s(p, "version"));
    }

    private JsonObject dunInit() {
        return obj("configValue", s(s.shield, "companyId"), "id", s(s.shield, "companySecret"),
                "dunPostUrl", s(s.shield, "postUrl"), "dunBusinessIp", s(s.shield, "businessIp"),
                "dunBusinessPort", s.shield.get("businessPort").getAsInt());
    }

    private NurseServer.Raw versionFile() {
        JsonObject v = s.seed.getAsJsonObject("appVersion");
        boolean newer = !s(v, "latest").equals(s(v, "current"));
        JsonArray platforms = new JsonArray();
        platforms.add(obj("platformCode", "android", "updateType", newer ? v.get("updateType").getAsInt() : 3,
                "appVersion", s(v, "latest"), "downloadUrl", s(v, "downloadUrl").replace("{base}", s.baseUrl())));
        JsonObject body = obj("appVersion", s(v, "latest"), "currentVersion", s(v, "current"), "note", s(v, "note"),
                "updateContent", s(v, "note"), "description", s(v, "note"), "platforms", platforms);
        return new NurseServer.Raw(200, "text/plain;charset=UTF-8",
                utf8(s.gson.toJson(s.envelope(0, "操作成功", true, body))));
    }

    /** The new release's package at the version file's downloadUrl: a small zip holding its release note. */
    private NurseServer.Raw appPackage() throws java.io.IOException {
        JsonObject v = s.seed.getAsJsonObject("appVersion");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("release.txt"));
            zip.write(utf8(s(v, "latest") + "\n" + s(v, "note") + "\n"));
        }
        return new NurseServer.Raw(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // ================= captcha and SMS =================

    private JsonObject getCaptcha(NurseServer.Req r) {
        int x = 60 + RND.nextInt(190);
        int y = 5 + RND.nextInt(95);
        String token = s.newToken();
        String key = randomKey();
        byte[][] img = Media.puzzle(x, y, RND.nextLong());
        s.captchas.put(token, obj("x", x, "y", y, "key", key, "created", System.currentTimeMillis()));
        return obj("token", token, "secretKey", key, "captchaType", r.p("captchaType", "blockPuzzle"),
                "originalImageBase64", b64(img[0]), "jigsawImageBase64", b64(img[1]), "y", y);
    }

    private JsonObject checkCaptcha(NurseServer.Req r) {
        String token = need(r, "token");
        JsonObject c = s.captchas.get(token);
        if (c == null || b(c, "checked")) {
            throw fail(6111, "验证码已失效，请刷新");
        }
        c.addProperty("checked", true);
        String key = s(c, "key");
        String point = need(r, "pointJson");
        String plain = point.trim().startsWith("{") ? point : aes(key, point, false);
        JsonObject pt = com.google.gson.JsonParser.parseString(plain).getAsJsonObject();
        double dx = Math.abs(pt.get("x").getAsDouble() - c.get("x").getAsInt());
        if (dx > 6) {
            s.captchas.remove(token);
            throw fail(6111, "验证失败");
        }
        String verification = aes(key, token + "---" + plain, true);
        c.addProperty("verification", verification);
        c.addProperty("passed", true);
        return obj("token", token, "result", true, "captchaVerification", verification);
    }

    /** A passed captcha: its token, the AES verification string, or that string's plain text. */
    private void useCaptcha(String proof) {
        if (!empty(proof)) {
            for (var it = s.captchas.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                JsonObject c = e.getValue();
                if (!b(c, "passed")) {
                    continue;
                }
                String plain = null;
                try {
                    plain = aes(s(c, "key"), proof, false);
                } catch (RuntimeException ignored) {
                    // not encrypted with this key
                }
                if (proof.equals(e.getKey()) || proof.equals(s(c, "verification"))
                        || proof.startsWith(e.getKey() + "---") || plain != null && plain.startsWith(e.getKey() + "---")) {
                    it.remove();
                    return;
                }
            }
        }
        throw fail(6110, "请先完成滑动验证");
    }

    private static String randomKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(RND.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** AES/ECB/PKCS5 with the captcha key, as cn.com.torromex.verification.utils.AESUtil does. */
    private static String aes(String key, String text, boolean encrypt) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return encrypt ? b64(c.doFinal(utf8(text))) : new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw fail(6111, "验证数据无法解密");
        }
    }

    private void sendSms(JsonObject u, String purpose) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        s.smsCodes.put(s(u, "cellphone"), obj("code", code, "purpose", purpose, "sent", System.currentTimeMillis()));
        log("SMS to " + s(u, "cellphone") + ": your " + purpose + " code is " + code + " (valid 5 minutes)");
    }

    private void checkSms(JsonObject u, String code) {
        JsonObject sms = s.smsCodes.get(s(u, "cellphone"));
        if (sms == null || System.currentTimeMillis() - l(sms, "sent") > 300_000L) {
            throw fail(6121, "验证码已过期，请重新获取");
        }
        if (code == null || !code.trim().equals(s(sms, "code"))) {
            sms.addProperty("tries", l(sms, "tries") + 1);
            if (l(sms, "tries") >= 5) {
                s.smsCodes.remove(s(u, "cellphone"));
            }
            throw fail(6122, "验证码错误");
        }
        s.smsCodes.remove(s(u, "cellphone"));
    }

    private Object sendLoginSms(NurseServer.Req r) {
        JsonObject u = s.userByPhone(need(r, "cellphone"));
        if (u == null) {
            throw fail(6101, "该手机号未注册");
        }
        if (s.uiConfig(r.hospital, "UIV2", "SlideCaptcha")) {
            useCaptcha(r.p("captchaVerification"));
        }
        sendSms(u, "login");
        return null;
    }

    private Object doLogin(NurseServer.Req r) {
        JsonObject u = s.userByPhone(need(r, "cellphone"));
        if (u == null) {
            throw fail(6101, "该手机号未注册");
        }
        if ("Biological".equalsIgnoreCase(r.p("loginType"))) {
            JsonObject st = s.settings(u);
            JsonObject nonce = st.getAsJsonObject("nonce");
            JsonObject configs = st.getAsJsonObject("loginConfigs");
            if (nonce == null || !s(nonce, "nonce").equals(r.p("smsCode"))) {
                throw fail(6103, "免密登录凭证已失效，请使用短信验证码登录");
            }
            if (configs == null || configs.size() == 0 || !s(nonce, "deviceId").equals(r.p("deviceId", ""))) {
                throw fail(6104, "本设备未开启免密登录，请使用短信验证码登录");
            }
        } else if (!empty(r.p("authCode")) && empty(r.p("smsCode"))) {
            if (!s(u, "no").equals(boundUser(r.p("authCode")))) {
                throw fail(6105, "第三方账号未绑定");
            }
        } else {
            checkSms(u, r.p("smsCode"));
        }
        if (!b(u, "valid")) {
            throw fail(6102, "账号未激活，请先激活");
        }
        return login(u, r.hospital);
    }

    private String boundUser(String authCode) {
        for (JsonObject o : s.faceOrders.values()) {
            if (authCode != null && authCode.equals(s(o, "authCode")) && b(o, "done")) {
                return s(o, "userNo");
            }
        }
        return null;
    }

    private JsonObject newActive(NurseServer.Req r) {
        JsonObject u = s.userByPhone(need(r, "cellphone"));
        String tail = need(r, "cardNoTail");
        if (u == null || !need(r, "no").equals(s(u, "no")) || !s(u, "cardNo").endsWith(tail) || tail.length() < 4) {
            throw fail(6106, "激活信息不匹配");
        }
        u.addProperty("valid", true);
        log("activated " + s(u, "no"));
        return new JsonObject();
    }

    private JsonObject faceOrder(JsonObject u, String authCode) {
        String orderNo = s.newId("FACE");
        s.faceOrders.put(orderNo, obj("userNo", s(u, "no"), "authCode", authCode, "created", System.currentTimeMillis()));
        return obj("faceId", s.newToken(), "sign", Gm.hex(Gm.sm3(utf8(orderNo + s(u, "no")))), "license", "standin-face-license",
                "appId", "standin-face", "userId", s(u, "id"), "nonce", randomKey() + randomKey(), "orderNo", orderNo);
    }

    private JsonObject loginAuthBind(NurseServer.Req r) {
        JsonObject u = s.userByPhone(need(r, "cellPhone"));
        if (u == null) {
            throw fail(6101, "该手机号未注册");
        }
        return faceOrder(u, need(r, "authCode"));
    }

    private JsonObject faceResultAuth(NurseServer.Req r) {
        JsonObject o = s.faceOrders.get(need(r, "orderNo"));
        if (o == null || !need(r, "authCode").equals(s(o, "authCode"))) {
            throw fail(6107, "人脸核验订单不存在");
        }
        o.addProperty("done", true);
        JsonObject u = s.user(s(o, "userNo"));
        if (!b(u, "valid")) {
            throw fail(6102, "账号未激活，请先激活");
        }
        return login(u, r.hospital);
    }

    private JsonObject faceParam(NurseServer.Req r) {
        if (!need(r, "name").equals(s(r.user, "uname")) || !need(r, "idCard").equalsIgnoreCase(s(r.user, "cardNo"))) {
            throw fail(6108, "姓名或身份证号与账号不符");
        }
        return faceOrder(r.user, null);
    }

    private Object faceResult(NurseServer.Req r) {
        JsonObject o = s.faceOrders.get(need(r, "orderNo"));
        if (o == null || !no(r).equals(s(o, "userNo"))) {
            throw fail(6107, "人脸核验订单不存在");
        }
        o.addProperty("done", true);
        r.user.addProperty("liveResult", 1);
        log("real-name verified " + no(r));
        return null;
    }

    private Object sendCodeSms(NurseServer.Req r) {
        if (s.uiConfig(r.hospital, "UIV2", "SlideCaptcha")) {
            useCaptcha(r.p("captchaVerify"));
        }
        sendSms(r.user, "verification");
        return null;
    }

    private Object validateSmsCode(NurseServer.Req r) {
        checkSms(r.user, need(r, "smsCode"));
        s.settings(r.user).addProperty("smsVerified", System.currentTimeMillis());
        return null;
    }

    private Object destroyUser(NurseServer.Req r) {
        r.user.addProperty("destroyed", true);
        s.sessions.values().removeIf(x -> no(r).equals(s(x, "userNo")));
        log("account destroyed " + no(r));
        return true;
    }

    private Object uploadAvatar(NurseServer.Req r) {
        String img = need(r, "imgData");
        byte[] bytes = b64(img.contains(",") ? img.substring(img.indexOf(',') + 1) : img);
        if (bytes.length < 8) {
            throw fail(E_PARAM, "头像数据为空");
        }
        r.user.addProperty("avatar", img);
        return null;
    }

    private String getNonce(NurseServer.Req r) {
        String nonce = s.newToken();
        s.settings(r.user).add("nonce", obj("nonce", nonce, "deviceId", r.p("deviceId", ""), "created", System.currentTimeMillis()));
        return nonce;
    }

    // ================= geofence, logs, protocol records =================

    private JsonArray fenceList() {
        JsonArray a = new JsonArray();
        for (JsonObject f : s.fences) {
            JsonObject o = f.deepCopy();
            o.addProperty("fenceId", s(f, "id"));
            o.addProperty("fenceStatus", "1");
            o.addProperty("deleted", "0");
            o.addProperty("createTime", String.valueOf(s.started));
            o.addProperty("updateTime", String.valueOf(s.started));
            o.addProperty("fencePoint", f.has("circle") ? s(f.getAsJsonObject("circle"), "point")
                    : s(f.getAsJsonObject("polygon"), "point1"));
            a.add(o);
        }
        return a;
    }

    private Object validLocation(NurseServer.Req r) {
        String[] p = need(r, "location").split(",");
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(p[0].trim());
            lat = Double.parseDouble(p[1].trim());
        } catch (RuntimeException e) {
            throw fail(E_PARAM, "位置格式应为 经度,纬度");
        }
        for (JsonObject f : s.fences) {
            if (f.has("circle")) {
                double[] c = lngLat(s(f.getAsJsonObject("circle"), "point"));
                double radius = Double.parseDouble(s(f.getAsJsonObject("circle"), "radius"));
                if (metres(lng, lat, c[0], c[1]) <= radius) {
                    return true;
                }
            } else if (f.has("polygon")) {
                JsonObject pg = f.getAsJsonObject("polygon");
                double[][] pts = {lngLat(s(pg, "point1")), lngLat(s(pg, "point2")), lngLat(s(pg, "point3")), lngLat(s(pg, "point4"))};
                boolean in = false;
                for (int i = 0, j = pts.length - 1; i < pts.length; j = i++) {
                    if ((pts[i][1] > lat) != (pts[j][1] > lat)
                            && lng < (pts[j][0] - pts[i][0]) * (lat - pts[i][1]) / (pts[j][1] - pts[i][1]) + pts[i][0]) {
                        in = !in;
                    }
                }
                if (in) {
                    return true;
                }
            }
        }
        return s.envelope(3101, "当前位置不在允许签名的区域内", false, false);
    }

    private static double[] lngLat(String point) {
        String[] p = point.split(",");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    private static double metres(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject signLog(NurseServer.Req r) {
        int type = r.i("type", 0);
        long from = parseTime(r.p("startTime"));
        long to = empty(r.p("endTime")) ? Long.MAX_VALUE : parseTime(r.p("endTime")) + DAY - 1;
        List<JsonObject> all = s.signLogs.stream()
                .filter(x -> no(r).equals(s(x, "userNo")) && (type == 0 || l(x, "type") == type)
                        && l(x, "signDate") >= from && l(x, "signDate") <= to)
                .sorted(Comparator.comparingLong((JsonObject x) -> l(x, "signDate")).reversed()).toList();
        JsonArray recs = new JsonArray();
        for (JsonObject x : slice(all, r.i("pageAt", 1), r.i("pageSize", 20))) {
            recs.add(obj("name", s(x, "name"), "signDate", l(x, "signDate"), "envType", s(x, "envType")));
        }
        return obj("records", recs, "total", all.size(), "pageAt", r.i("pageAt", 1), "pageSize", r.i("pageSize", 20));
    }

    private JsonObject checkSupplemental(NurseServer.Req r) {
        return obj("existRecord", s.protocolRecords.stream().anyMatch(x -> no(r).equals(s(x, "userNo")) && b(x, "supplemental")));
    }

    private Object saveSupplemental(NurseServer.Req r) {
        String name = need(r, "protocolName");
        String sig = r.p("sig");
        if (!empty(sig)) {
            List<byte[]> texts = s.protocols.stream().map(p -> utf8(s(p, "content"))).collect(Collectors.toList());
            checkP7(r.user, sig, texts);
        }
        s.protocolRecords.add(obj("id", s.newId("PR"), "userNo", no(r), "supplemental", true, "protocolName", name,
                "version", r.p("version"), "deviceInfo", r.p("deviceInfo"), "confirmMethod", r.p("confirmMethod"),
                "signed", !empty(sig), "time", System.currentTimeMillis()));
        return null;
    }

    private JsonObject saveAgree(NurseServer.Req r) {
        String id = s.newId("PR");
        JsonObject rec = obj("id", id, "userNo", no(r), "supplemental", false, "protocolName", need(r, "protocolName"),
                "version", r.p("version"), "operation", r.p("operation"), "deviceInfo", r.p("deviceInfo"),
                "confirmMethod", r.p("confirmMethod"), "certType", r.p("certType"), "time", System.currentTimeMillis());
        s.protocolRecords.add(rec);
        return obj("certType", r.p("certType", ""), "id", id, "cloudCertRecordId", "");
    }

    private Object updateAgree(NurseServer.Req r) {
        String id = need(r, "id");
        JsonObject rec = s.protocolRecords.stream().filter(x -> id.equals(s(x, "id")) && no(r).equals(s(x, "userNo")))
                .findFirst().orElseThrow(() -> fail(E_NOT_FOUND, "协议确认记录不存在"));
        rec.addProperty("certSn", r.p("certSn", ""));
        rec.addProperty("cloudCertRecordId", r.p("cloudCertRecordId", ""));
        return null;
    }

    // ================= certificates =================

    private JsonObject latestCert(JsonObject u, boolean cloud) {
        return s.certs.stream().filter(c -> s(u, "no").equals(s(c, "userNo")) && b(c, "cloud") == cloud
                && "active".equals(s(c, "status"))).reduce((a, b) -> b).orElse(null);
    }

    /** The DER certificates a user's signatures are checked against (active, non-cloud). */
    private List<byte[]> signingCerts(JsonObject u) {
        List<byte[]> out = new ArrayList<>();
        for (JsonObject c : s.certs) {
            if (s(u, "no").equals(s(c, "userNo")) && !b(c, "cloud") && "active".equals(s(c, "status"))
                    && l(c, "notAfter") > System.currentTimeMillis()) {
                out.add(0, b64(s(c, "der")));
            }
        }
        if (out.isEmpty()) {
            throw fail(E_NO_CERT, "用户没有可用证书，请先申请证书");
        }
        return out;
    }

    private void checkP7(JsonObject u, String sigB64, List<byte[]> texts) {
        if (empty(sigB64)) {
            throw fail(E_PARAM, "缺少签名值");
        }
        if (Gm.verifyP7(b64(sigB64), signingCerts(u), texts) == null) {
            throw fail(E_SIGN, "PKCS#7签名验证失败");
        }
    }

    private void checkP1(JsonObject u, String sigB64, byte[] text) {
        if (empty(sigB64)) {
            throw fail(E_PARAM, "缺少签名值");
        }
        byte[] sig = b64(sigB64);
        for (byte[] cert : signingCerts(u)) {
            if (Gm.verify(Gm.certKey(cert), text, sig)) {
                return;
            }
        }
        throw fail(E_SIGN, "P1签名验证失败");
    }

    private JsonObject issue(JsonObject u, JsonObject h, SubjectPublicKeyInfo spki, boolean cloud, boolean newStandard,
                             String status, String deviceId, String dunUserName) {
        BigInteger serial = new BigInteger(64, RND).setBit(63);
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.O, s(h, "name"))
                .addRDN(BCStyle.OU, s(u, "dept")).addRDN(BCStyle.CN, s(u, "uname")).addRDN(BCStyle.SERIALNUMBER, s(u, "no")).build();
        byte[] der = s.ca.issue(subject, spki, 365, false, serial);
        Certificate c = Certificate.getInstance(der);
        String certId = s.newId("C");
        JsonObject cert = obj("certId", certId, "userNo", s(u, "no"), "sn", serial.toString(16).toUpperCase(Locale.ROOT),
                "der", b64(der), "subject", subject.toString(), "notBefore", c.getStartDate().getDate().getTime(),
                "notAfter", c.getEndDate().getDate().getTime(), "cloud", cloud, "newStandard", newStandard,
                "status", status, "deviceId", deviceId == null ? "" : deviceId, "dunUserName", dunUserName == null ? s(u, "id") : dunUserName,
                "createTime", System.currentTimeMillis());
        s.certs.add(cert);
        log("issued certificate " + s(cert, "sn") + " to " + s(u, "no") + " (" + subject + ")" + (cloud ? " [cloud]" : ""));
        return cert;
    }

    private JsonObject applyCertJson(JsonObject cert, SubjectPublicKeyInfo signKey) {
        // encryption pair: a server-made key, its certificate, and the private key SM2-encrypted to the signing key
        Gm.Key enc = Gm.newKey();
        byte[] encDer = s.ca.issue(X500Name.getInstance(Certificate.getInstance(b64(s(cert, "der"))).getSubject()),
                Gm.spki(enc.q), 365, false, new BigInteger(64, RND).setBit(63));
        String encKey = signKey == null ? "" : b64(Gm.encrypt(Gm.point(signKey), Gm.scalar(enc.d)));
        return obj("id", s(cert, "certId"), "sn", s(cert, "sn"), "encKey", encKey, "protectedType", "SM2",
                "padding", "", "encCert", b64(encDer), "signCert", s(cert, "der"), "parameter", "", "symAlg", "SM4");
    }

    private JsonArray certList(JsonObject u) {
        JsonArray a = new JsonArray();
        long now = System.currentTimeMillis();
        List<JsonObject> mine = s.certs.stream().filter(c -> s(u, "no").equals(s(c, "userNo")) && !b(c, "cloud")
                && "active".equals(s(c, "status"))).toList();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject c = mine.get(i);
            a.add(obj("certId", s(c, "certId"), "dunUserName", s(c, "dunUserName"), "certIssuerDn", s.ca.name.toString(),
                    "certSn", s(c, "sn"), "certNotafter", String.valueOf(l(c, "notAfter")),
                    "expired", l(c, "notAfter") < now ? "1" : "0", "updated", l(c, "notAfter") - now < 30 * DAY ? "1" : "0"));
        }
        return a;
    }

    private JsonObject enroll(NurseServer.Req r, boolean v3) {
        String requestId = r.p("requestId");
        JsonObject again = s.certs.stream().filter(c -> requestId != null && requestId.equals(s(c, "requestId"))
                && no(r).equals(s(c, "userNo"))).findFirst().orElse(null);
        SubjectPublicKeyInfo spki = csr(need(r, "csr"));
        if (again != null) {
            return applyCertJson(again, spki);
        }
        boolean update = "1".equals(r.p("isUpdate")) || "true".equalsIgnoreCase(r.p("isUpdate"));
        if (!update && latestCert(r.user, false) != null) {
            throw fail(E_STATE, "已有有效证书，请使用证书更新");
        }
        String replaces = idsOfActive(r.user);
        JsonObject cert = issue(r.user, r.hospital, spki, false, false, v3 ? "pending" : "active", r.p("deviceId"), r.p("dunUserName"));
        cert.addProperty("requestId", requestId);
        cert.addProperty("replaces", replaces);
        if (!v3) {
            confirm(r.user);
        }
        return applyCertJson(cert, spki);
    }

    private JsonObject change(NurseServer.Req r, boolean v3) {
        String certId = need(r, "certId");
        JsonObject old = s.certs.stream().filter(c -> certId.equals(s(c, "certId")) && no(r).equals(s(c, "userNo")))
                .findFirst().orElseThrow(() -> fail(E_NOT_FOUND, "证书不存在"));
        SubjectPublicKeyInfo spki = csr(need(r, "csr"));
        JsonObject cert = issue(r.user, r.hospital, spki, false, false, v3 ? "pending" : "active", r.p("deviceId"), r.p("dunUserName"));
        cert.addProperty("requestId", r.p("requestId"));
        cert.addProperty("replaces", s(old, "certId"));
        if (!v3) {
            confirm(r.user);
        }
        return applyCertJson(cert, spki);
    }

    private String idsOfActive(JsonObject u) {
        return s.certs.stream().filter(c -> s(u, "no").equals(s(c, "userNo")) && !b(c, "cloud") && "active".equals(s(c, "status")))
                .map(c -> s(c, "certId")).collect(Collectors.joining(","));
    }

    /** Activates the user's pending certificates and revokes the ones they replace. */
    private int confirm(JsonObject u) {
        int n = 0;
        for (JsonObject c : new ArrayList<>(s.certs)) {
            if (s(u, "no").equals(s(c, "userNo")) && ("pending".equals(s(c, "status")) || l(c, "confirmed") == 0 && "active".equals(s(c, "status")))) {
                c.addProperty("status", "active");
                c.addProperty("confirmed", System.currentTimeMillis());
                for (String old : s(c, "replaces") == null ? new String[0] : s(c, "replaces").split(",")) {
                    s.certs.stream().filter(x -> old.equals(s(x, "certId"))).forEach(x -> x.addProperty("status", "revoked"));
                }
                n++;
            }
        }
        return n;
    }

    private Object certOk(NurseServer.Req r) {
        if (confirm(r.user) == 0 && latestCert(r.user, false) == null) {
            throw fail(E_STATE, "没有待确认的证书");
        }
        return null;
    }

    private static SubjectPublicKeyInfo csr(String b64csr) {
        try {
            return Gm.checkCsr(b64(b64csr));
        } catch (NurseServer.Fail f) {
            throw f;
        } catch (Exception e) {
            throw fail(E_PARAM, "证书请求(P10)无效: " + e.getMessage());
        }
    }

    private JsonArray cloudCertList(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject c : s.certs) {
            if (s(u, "no").equals(s(c, "userNo")) && b(c, "cloud") && "active".equals(s(c, "status"))) {
                a.add(obj("sn", s(c, "sn"), "subject", s(c, "subject"), "notBefore", String.valueOf(l(c, "notBefore")),
                        "notAfter", String.valueOf(l(c, "notAfter")), "realName", s(u, "uname"), "idCardNumber", s(u, "cardNo"),
                        "issuerDn", s.ca.name.toString(), "createTime", String.valueOf(l(c, "createTime")),
                        "enableUpdate", l(c, "notAfter") - System.currentTimeMillis() < 30 * DAY));
            }
        }
        return a;
    }

    private JsonObject applyCloud(JsonObject u, JsonObject h, boolean newStandard) {
        JsonObject old = latestCert(u, true);
        Gm.Key key = Gm.newKey();
        JsonObject cert = issue(u, h, Gm.spki(key.q), true, newStandard, "active", "", "cloud-" + s(u, "id"));
        cert.addProperty("key", key.d.toString(16));
        if (old != null) {
            old.addProperty("status", "revoked");
        }
        return applyCertJson(cert, null);
    }

    // ================= PC QR codes =================

    private JsonObject qr(String code) {
        return s.qrCodes.stream().filter(q -> q.get("code").getAsString().equals(code)).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "二维码无效或已过期"));
    }

    private JsonObject qrAttr(NurseServer.Req r) {
        JsonObject q = qr(need(r, "qrCode"));
        String toSign = "LOGIN|" + s(q, "code") + "|" + s(q, "requestId") + "|" + System.currentTimeMillis();
        q.addProperty("toSign", toSign);
        return obj("appId", "standin-pc", "busiCode", s(q, "envCode").toUpperCase(Locale.ROOT), "callbackUrl", "",
                "envCode", s(q, "envCode"), "envName", s(q, "envName"), "extParam", s(q, "dataId"), "qrCode", s(q, "code"),
                "requestId", s(q, "requestId"), "signedData", "", "toSign", toSign);
    }

    private String qrLogin(NurseServer.Req r) {
        JsonObject q = qr(need(r, "qrCode"));
        if (empty(s(q, "toSign"))) {
            throw fail(E_STATE, "请重新扫码");
        }
        checkP7(r.user, need(r, "signedData"), List.of(utf8(s(q, "toSign"))));
        qrDone(r.user, q);
        return s(q, "requestId");
    }

    private void qrDone(JsonObject u, JsonObject q) {
        q.addProperty("loggedIn", s(u, "no"));
        q.addProperty("loginTime", System.currentTimeMillis());
        q.remove("toSign");
        addLog(u, 1, s(q, "envName"), "扫码登录(" + s(q, "envCode") + ")");
        log("PC QR " + s(q, "code") + " confirmed by " + s(u, "no"));
    }

    private JsonObject qrOrigin(NurseServer.Req r) {
        JsonObject q = qr(need(r, "imgUid"));
        String type = s(q, "type");
        if ("SOURCE_DATA".equals(type)) {
            JsonObject rec = accessibleRecord(r, s(q, "dataId"), null);
            return obj("baseId", s(rec, "id"), "sign", recordToSign(rec), "type", type);
        }
        if ("PDF".equals(type)) {
            JsonObject inf = accessibleInform(r, s(q, "dataId"), null);
            return obj("baseId", s(inf, "id"), "sign", b64(informToSignBytes(inf)), "type", type);
        }
        throw fail(E_STATE, "该二维码不是签名二维码");
    }

    private Object newQr(NurseServer.Req r) {
        String env = r.p("envCode", "login");
        String code = "QR-" + env.toUpperCase(Locale.ROOT) + "-" + s.newId("");
        s.qrCodes.add(obj("code", code, "envCode", env, "envName", r.p("envName", "PC " + env), "type", r.p("type"),
                "dataId", r.p("dataId"), "requestId", s.newId("REQ")));
        log("new PC QR code " + code);
        return new NurseServer.Raw(200, "text/plain;charset=UTF-8", utf8(s.baseUrl() + "pc/qr?t=" + code));
    }

    // ================= nursing records =================

    private String docTypeName(String key) {
        return s.docTypes.stream().filter(d -> key.equals(s(d, "key"))).map(d -> s(d, "val")).findFirst().orElse(key);
    }

    private List<JsonObject> myRecords(JsonObject u, String status) {
        return s.records.stream().filter(x -> s(u, "no").equals(s(x, "nurseNo")) && (status == null || status.equals(s(x, "status"))))
                .toList();
    }

    private String recordToSign(JsonObject rec) {
        JsonObject o = obj("id", s(rec, "id"), "docTypeId", s(rec, "docTypeId"), "docTypeName", docTypeName(s(rec, "docTypeId")),
                "nurseNo", s(rec, "nurseNo"), "patientName", s(rec, "patientName"), "patientCardNo", s(rec, "patientCardNo"),
                "patientAge", s(rec, "patientAge"), "patientSex", s(rec, "patientSex"), "createTime", l(rec, "createTime"),
                "ext", rec.get("ext"));
        return s.gson.toJson(o);
    }

    private JsonObject recordJson(JsonObject rec) {
        JsonObject owner = s.user(s(rec, "nurseNo"));
        return obj("id", s(rec, "id"), "nurseNo", s(rec, "nurseNo"), "docTypeId", s(rec, "docTypeId"),
                "docTypeName", docTypeName(s(rec, "docTypeId")), "createTime", String.valueOf(l(rec, "createTime")),
                "hash", Gm.hex(Gm.sm3(utf8(recordToSign(rec)))), "patientName", s(rec, "patientName"),
                "patientAge", s(rec, "patientAge"), "patientSex", s(rec, "patientSex"), "patientCardNo", s(rec, "patientCardNo"),
                "date", NurseServer.time("yyyy-MM-dd", l(rec, "createTime")), "status", s(rec, "status"), "appId", "standin-his",
                "dataType", s(rec, "dataType"), "nurseName", s(owner, "uname"), "docTypeCode", s(rec, "docTypeId"), "p1", "",
                "processStatus", processStatus(rec));
    }

    private static String processStatus(JsonObject item) {
        String st = s(item, "status");
        return "0".equals(st) ? "待签名" : "1".equals(st) ? (s(item, "signProxyId") != null ? "已代签" : "已签名")
                : "2".equals(st) ? "已作废" : "3".equals(st) ? "签署完成" : st;
    }

    private JsonObject proxyFor(String licensorNo, JsonObject licensee) {
        return s.proxies.stream().filter(p -> licensorNo.equals(s(p, "licensorNo")) && s(licensee, "no").equals(s(p, "licenseeNo"))
                && proxyActive(p)).findFirst().orElse(null);
    }

    private boolean proxyActive(JsonObject p) {
        return !b(p, "terminate") && l(p, "deadline") > System.currentTimeMillis();
    }

    private JsonObject accessibleRecord(NurseServer.Req r, String id, String licensorNo) {
        if (empty(id)) {
            throw fail(E_PARAM, "缺少参数: baseId");
        }
        JsonObject rec = s.records.stream().filter(x -> id.equals(s(x, "id"))).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "记录不存在"));
        if (!no(r).equals(s(rec, "nurseNo")) && proxyFor(s(rec, "nurseNo"), r.user) == null
                && !no(r).equals(s(rec, "signedBy"))) {
            throw fail(E_FORBIDDEN, "无权访问该记录");
        }
        return rec;
    }

    private JsonObject recordPage(NurseServer.Req r) {
        String status = r.p("query_status_eq");
        String docType = r.p("query_docTypeId_eq");
        String name = r.p("query_patientName_eq");
        String dataType = r.p("dataType");
        List<JsonObject> all = myRecords(r.user, empty(status) ? null : status).stream()
                .filter(x -> empty(docType) || docType.equals(s(x, "docTypeId")))
                .filter(x -> empty(name) || s(x, "patientName").contains(name.trim()))
                .filter(x -> empty(dataType) || dataType.trim().equals(s(x, "dataType")))
                .sorted(Comparator.comparingLong((JsonObject x) -> l(x, "createTime")).reversed())
                .map(this::recordJson).toList();
        return page(all, r.i("pageAt", 1), r.i("pageSize", 20), true);
    }

    private JsonObject recordDetail(NurseServer.Req r) {
        JsonObject rec = accessibleRecord(r, r.p("baseId"), null);
        JsonObject d = recordJson(rec);
        d.addProperty("dataType", Integer.parseInt(s(rec, "dataType")));
        d.remove("docTypeCode");
        d.remove("p1");
        JsonObject ext = rec.getAsJsonObject("ext");
        JsonArray extList = new JsonArray();
        for (String k : ext.keySet()) {
            extList.add(obj("key", k, "value", ext.get(k).getAsString()));
        }
        d.add("ext", ext);
        d.add("extList", extList);
        JsonObject signer = s.user(s(rec, "signedBy"));
        JsonObject signet = signer == null ? null : s.signets.stream().filter(g -> s(signer, "no").equals(s(g, "nurseNo"))
                && b(g, "isDefault") && b(g, "isValid")).findFirst().orElse(null);
        d.addProperty("signImgData", signet == null ? "" : s(signet, "imgData"));
        return d;
    }

    /** Verifies a P7 over the record's to-sign text; returns the grant it is signed under (null: the nurse's own). */
    private JsonObject checkRecordSign(JsonObject u, JsonObject rec, String signature) {
        if (!"0".equals(s(rec, "status"))) {
            throw fail(E_STATE, "记录" + s(rec, "id") + "不是待签名状态");
        }
        JsonObject proxy = null;
        if (!s(u, "no").equals(s(rec, "nurseNo"))) {
            proxy = proxyFor(s(rec, "nurseNo"), u);
            if (proxy == null) {
                throw fail(E_FORBIDDEN, "没有该护士的有效签名授权");
            }
        }
        checkP7(u, signature, List.of(utf8(recordToSign(rec))));
        return proxy;
    }

    /** Verifies a P7 over the record's to-sign text and marks it signed (as proxy when asked). */
    private void signRecord(JsonObject u, JsonObject rec, String signature, String via) {
        JsonObject proxy = checkRecordSign(u, rec, signature);
        rec.addProperty("status", "1");
        rec.addProperty("signature", signature);
        rec.addProperty("signDate", System.currentTimeMillis());
        rec.addProperty("signedBy", s(u, "no"));
        if (proxy != null) {
            rec.addProperty("signProxyId", s(proxy, "id"));
        }
        addLog(u, 2, docTypeName(s(rec, "docTypeId")) + " " + s(rec, "patientName"), via);
        log("record " + s(rec, "id") + " signed by " + s(u, "no") + (proxy != null ? " for " + s(rec, "nurseNo") : ""));
    }

    private Object recordSign(NurseServer.Req r) {
        JsonObject rec = accessibleRecord(r, r.p("baseId"), r.p("licensorNo"));
        if ("1".equals(r.p("signProxyTag")) && !empty(r.p("licensorNo")) && !r.p("licensorNo").equals(s(rec, "nurseNo"))) {
            throw fail(E_FORBIDDEN, "记录不属于授权人");
        }
        signRecord(r.user, rec, need(r, "signature"), "护理记录签名");
        return null;
    }

    private Object recordInvalidate(NurseServer.Req r) {
        JsonObject rec = accessibleRecord(r, r.p("baseId"), null);
        if (!no(r).equals(s(rec, "nurseNo"))) {
            throw fail(E_FORBIDDEN, "只能作废本人的记录");
        }
        if ("2".equals(s(rec, "status"))) {
            throw fail(E_STATE, "记录已作废");
        }
        rec.addProperty("status", "2");
        rec.addProperty("invalidTime", System.currentTimeMillis());
        return null;
    }

    private static List<String> ids(String joined) {
        return Arrays.stream(joined == null ? new String[0] : joined.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    private JsonObject recordBatchToSign(NurseServer.Req r) {
        JsonArray data = new JsonArray();
        for (String id : ids(need(r, "baseIds"))) {
            JsonObject rec = accessibleRecord(r, id, null);
            if ("0".equals(s(rec, "status"))) {
                data.add(obj("baseId", id, "val", recordToSign(rec)));
            }
        }
        return obj("data", data, "entityId", s.newId("BATCH"));
    }

    private Object recordBatchSign(NurseServer.Req r) {
        return batch(r, "baseId", item -> accessibleRecord(r, s(item, "baseId"), null),
                (rec, item) -> checkRecordSign(r.user, rec, s(item, "val")),
                (rec, item) -> signRecord(r.user, rec, s(item, "val"), "批量签名"));
    }

    /**
     * Checks each item at once (found, the nurse's to sign, not already waiting, the signature); the good ones
     * wait in the signing queue, which records them as signed one after another, QUEUE_MS apart.
     */
    private Object batch(NurseServer.Req r, String idKey, java.util.function.Function<JsonObject, JsonObject> find,
            java.util.function.BiConsumer<JsonObject, JsonObject> check, java.util.function.BiConsumer<JsonObject, JsonObject> signer) {
        if (r.json == null || !r.json.has("data")) {
            throw fail(E_PARAM, "缺少参数: data");
        }
        int ok = 0;
        List<String> failed = new ArrayList<>();
        for (JsonElement e : r.json.getAsJsonArray("data")) {
            JsonObject item = e.getAsJsonObject();
            try {
                JsonObject target = find.apply(item);
                if (target.has("queuedBy")) {
                    throw fail(E_STATE, "已在签署队列中");
                }
                check.accept(target, item);
                target.addProperty("queuedBy", no(r));
                queue(target, () -> signer.accept(target, item), ++ok * QUEUE_MS);
            } catch (NurseServer.Fail f) {
                failed.add(s(item, idKey) + ": " + f.getMessage());
            }
        }
        if (!failed.isEmpty()) {
            return s.envelope(E_SIGN, "成功" + ok + "条，失败" + failed.size() + "条: " + String.join("; ", failed), false, null);
        }
        return s.envelope(0, "批量签名成功" + ok + "条", true, null);
    }

    /** Records a queued item after DELAY ms on the queue's worker; while the queue is held it waits on. */
    private void queue(JsonObject target, Runnable signer, long delay) {
        s.signQueue.schedule(() -> {
            synchronized (s.lock) {
                if (s.signQueueHeld) {
                    queue(target, signer, QUEUE_MS);
                    return;
                }
                target.remove("queuedBy");
                try {
                    signer.run();
                } catch (NurseServer.Fail f) {
                    log("queued " + s(target, "id") + " not signed: " + f.getMessage());
                }
            }
        }, delay, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private JsonObject summary(NurseServer.Req r) {
        return obj("ToSign", myRecords(r.user, "0").size(), "Signed", myRecords(r.user, "1").size(),
                "Invalid", myRecords(r.user, "2").size(),
                "Inform", (int) s.informs.stream().filter(i -> no(r).equals(s(i, "nurseNo")) && "0".equals(s(i, "status"))).count(),
                "BatchSignQueue", s.records.stream().anyMatch(x -> no(r).equals(s(x, "queuedBy")))
                        || s.informs.stream().anyMatch(i -> no(r).equals(s(i, "queuedBy"))));
    }

    private JsonArray idList(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(obj("id", s(i, "id"))));
        return a;
    }

    // ================= consent notices =================

    private JsonObject accessibleInform(NurseServer.Req r, String id, String licensorNo) {
        if (empty(id)) {
            throw fail(E_PARAM, "缺少参数: informId");
        }
        JsonObject inf = s.informs.stream().filter(x -> id.equals(s(x, "id"))).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "告知书不存在"));
        if (!no(r).equals(s(inf, "nurseNo")) && proxyFor(s(inf, "nurseNo"), r.user) == null && !no(r).equals(s(inf, "signedBy"))) {
            throw fail(E_FORBIDDEN, "无权访问该告知书");
        }
        return inf;
    }

    private byte[] informToSignBytes(JsonObject inf) {
        return utf8("INFORM|" + s(inf, "id") + "|" + s(inf, "fileUid") + "|" + Gm.hex(Gm.sm3(s.fileBytes.get(s(inf, "fileUid"))))
                + "|" + s(inf, "nurseNo"));
    }

    private JsonObject informJson(JsonObject inf) {
        JsonObject nurse = s.user(s(inf, "nurseNo"));
        JsonArray files = new JsonArray();
        if (s(inf, "voiceUid") != null) {
            files.add(obj("fileUid", s(inf, "voiceUid"), "informId", s(inf, "id"), "patientSignInfoId", s(inf, "patientSignInfoId")));
        }
        return obj("createTime", String.valueOf(l(inf, "createTime")), "createTimeTs", String.valueOf(l(inf, "createTime")),
                "dept", s(inf, "dept"), "fileName", s(inf, "fileName"), "fileType", s(inf, "fileType"), "fileUid", s(inf, "fileUid"),
                "fingerConfig", "0", "id", s(inf, "id"), "nurseName", s(nurse, "uname"), "nurseNo", s(inf, "nurseNo"),
                "nurseSignDate", inf.has("nurseSignDate") ? String.valueOf(l(inf, "nurseSignDate")) : "", "origin", "standin-his",
                "p1", "", "pageHeight", 842, "pageTotal", 1, "pageWidth", 595, "patientCardNumber", s(inf, "patientCardNumber"),
                "patientName", s(inf, "patientName"),
                "patientSignDate", inf.has("patientSignDate") ? String.valueOf(l(inf, "patientSignDate")) : "",
                "patientSignInfoId", s(inf, "patientSignInfoId"), "processStatus", processStatus(inf), "signFiles", files,
                "signType", "P1", "signerCardNo", s(inf, "patientCardNumber"), "signerName", s(inf, "signerName"),
                "signerPhotoUid", "", "signerRelation", s(inf, "signerRelation"), "status", s(inf, "status"));
    }

    private JsonObject informBody(JsonObject hospital, JsonObject inf) {
        JsonObject nurse = s.user(s(inf, "nurseNo"));
        JsonArray holders = new JsonArray();
        holders.add(obj("id", s(inf, "id") + "-N", "informId", s(inf, "id"), "name", s(nurse, "uname"), "fieldName", "nurseSign",
                "type", "nurse", "content", s(inf, "nurseSignature"), "position", "1,400,120",
                "signTime", inf.has("nurseSignDate") ? String.valueOf(l(inf, "nurseSignDate")) : null, "clientType", "Android"));
        holders.add(obj("id", s(inf, "id") + "-P", "informId", s(inf, "id"), "name", s(inf, "signerName"), "fieldName", "patientSign",
                "type", "patient", "content", s(inf, "patientSignature"), "position", "1,120,120",
                "signTime", inf.has("patientSignDate") ? String.valueOf(l(inf, "patientSignDate")) : null, "clientType", "WeChat"));
        return obj("id", s(inf, "id"), "origin", "standin-his", "fileName", s(inf, "fileName"), "fileUid", s(inf, "fileUid"),
                "pageWidth", 595, "pageHeight", 842, "pageTotal", 1, "nurseNo", s(inf, "nurseNo"), "dept", s(inf, "dept"),
                "patientName", s(inf, "patientName"), "patientNo", s(inf, "patientNo"), "patientCardNumber", s(inf, "patientCardNumber"),
                "signerRelation", s(inf, "signerRelation"), "signerPhotoUid", "", "signerName", s(inf, "signerName"),
                "signerCardNo", s(inf, "patientCardNumber"), "status", Integer.parseInt(s(inf, "status")),
                "createTimeTs", String.valueOf(l(inf, "createTime")),
                "nurseSignDate", inf.has("nurseSignDate") ? String.valueOf(l(inf, "nurseSignDate")) : null,
                "patientSignDate", inf.has("patientSignDate") ? String.valueOf(l(inf, "patientSignDate")) : null,
                "nurseName", s(nurse, "uname"), "holders", holders, "fileType", Integer.parseInt(s(inf, "fileType")),
                "patientSignInfoId", s(inf, "patientSignInfoId"), "fingerConfig", false,
                "showMiniQrButton", !s.uiConfig(hospital, "inform", "hideMiniQrButton"),
                "processStatus", processStatus(inf), "signType", "P1", "appId", "standin-his", "createTime", l(inf, "createTime"));
    }

    private JsonObject informPage(NurseServer.Req r) {
        String nurseNo = empty(r.p("nurseNo")) ? no(r) : r.p("nurseNo").trim();
        if (!nurseNo.equals(no(r))) {
            throw fail(E_FORBIDDEN, "只能查询本人的告知书");
        }
        String status = r.p("status");
        String name = r.p("patientName");
        List<JsonObject> all = s.informs.stream().filter(i -> nurseNo.equals(s(i, "nurseNo")))
                .filter(i -> empty(status) || status.trim().equals(s(i, "status")))
                .filter(i -> empty(name) || s(i, "patientName").contains(name.trim()))
                .sorted(Comparator.comparingLong((JsonObject x) -> l(x, "createTime")).reversed())
                .map(this::informJson).toList();
        return page(all, r.i("pageAt", 1), r.i("pageSize", 20), false);
    }

    private String informToSign(NurseServer.Req r) {
        JsonObject inf = accessibleInform(r, r.p("informId"), r.p("licensorNo"));
        checkCertParam(r.user, r.p("cert"));
        if (!"0".equals(s(inf, "status"))) {
            throw fail(E_STATE, "告知书不是待签名状态");
        }
        return b64(informToSignBytes(inf));
    }

    /** The certificate the app sends must be the user's current one when it is given. */
    private void checkCertParam(JsonObject u, String cert) {
        if (empty(cert)) {
            return;
        }
        byte[] sent = b64(cert);
        for (byte[] c : signingCerts(u)) {
            if (Arrays.equals(c, sent)) {
                return;
            }
        }
        throw fail(E_NO_CERT, "证书与服务器记录不一致，请更新证书");
    }

    /** Verifies a P1 over the notice's to-sign bytes; returns the grant it is signed under (null: the nurse's own). */
    private JsonObject checkInformSign(JsonObject u, JsonObject inf, String signature) {
        if (!"0".equals(s(inf, "status"))) {
            throw fail(E_STATE, "告知书" + s(inf, "id") + "不是待签名状态");
        }
        JsonObject proxy = null;
        if (!s(u, "no").equals(s(inf, "nurseNo"))) {
            proxy = proxyFor(s(inf, "nurseNo"), u);
            if (proxy == null) {
                throw fail(E_FORBIDDEN, "没有该护士的有效签名授权");
            }
        }
        checkP1(u, signature, informToSignBytes(inf));
        return proxy;
    }

    private void signInform(JsonObject u, JsonObject inf, String signature, String via) {
        JsonObject proxy = checkInformSign(u, inf, signature);
        inf.addProperty("status", "1");
        inf.addProperty("nurseSignature", signature);
        inf.addProperty("nurseSignDate", System.currentTimeMillis());
        inf.addProperty("signedBy", s(u, "no"));
        if (proxy != null) {
            inf.addProperty("signProxyId", s(proxy, "id"));
        }
        addLog(u, 2, s(inf, "fileName"), via);
        log("inform " + s(inf, "id") + " signed by " + s(u, "no") + (proxy != null ? " for " + s(inf, "nurseNo") : ""));
    }

    private Object informSign(NurseServer.Req r) {
        JsonObject inf = accessibleInform(r, r.p("informId"), r.p("licensorNo"));
        signInform(r.user, inf, need(r, "signature"), "告知书签名");
        return null;
    }

    private JsonObject informBatchToSign(NurseServer.Req r) {
        checkCertParam(r.user, r.p("cert"));
        JsonArray data = new JsonArray();
        for (String id : ids(need(r, "informIds"))) {
            JsonObject inf = accessibleInform(r, id, null);
            if ("0".equals(s(inf, "status"))) {
                data.add(obj("informId", id, "val", b64(informToSignBytes(inf))));
            }
        }
        return obj("data", data, "entityId", s.newId("BATCH"));
    }

    private Object informBatchSign(NurseServer.Req r) {
        return batch(r, "informId", item -> accessibleInform(r, s(item, "informId"), null),
                (inf, item) -> checkInformSign(r.user, inf, s(item, "val")),
                (inf, item) -> signInform(r.user, inf, s(item, "val"), "批量签名"));
    }

    private String informQr(NurseServer.Req r) {
        String id = need(r, "fileId");
        JsonObject inf = s.informs.stream().filter(x -> id.equals(s(x, "id")) || id.equals(s(x, "fileUid"))).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "告知书不存在"));
        if (!no(r).equals(s(inf, "nurseNo"))) {
            throw fail(E_FORBIDDEN, "无权访问该告知书");
        }
        return b64(Media.linkCard(s.hospitalBase(r.hospital) + "patient/sign?informId=" + s(inf, "id")));
    }

    /** The patient's side (WeChat mini-program in production): a page that signs as the patient. */
    private Object patientSign(NurseServer.Req r) {
        String id = need(r, "informId");
        JsonObject inf = s.informs.stream().filter(x -> id.equals(s(x, "id"))).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "告知书不存在"));
        if ("POST".equals(r.method)) {
            if (!"1".equals(s(inf, "status"))) {
                throw fail(E_STATE, "告知书尚未由护士签名或已完成");
            }
            String voice = "voice-" + id;
            s.putFile(voice, "wav", voice + ".wav", Media.wav(1.5, 523), null);
            inf.addProperty("voiceUid", voice);
            inf.addProperty("status", "3");
            inf.addProperty("patientSignDate", System.currentTimeMillis());
            inf.addProperty("patientSignInfoId", "PSI-" + id);
            inf.addProperty("patientSignature", Gm.hex(Gm.sm3(utf8(r.p("signerName", s(inf, "signerName")) + id))));
            log("inform " + id + " signed by patient " + r.p("signerName", s(inf, "signerName")));
            return null;
        }
        String html = "<!doctype html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>Patient signature</title></head><body><h3>" + esc(s(inf, "fileName")) + "</h3><p>Patient: "
                + esc(s(inf, "patientName")) + " / status " + esc(s(inf, "status")) + "</p>"
                + "<form method='post'><input type='hidden' name='informId' value='" + esc(id) + "'>"
                + "<input name='signerName' value='" + esc(s(inf, "signerName")) + "'><button>Sign as patient</button></form></body></html>";
        return new NurseServer.Raw(200, "text/html;charset=UTF-8", utf8(html));
    }

    private String voiceOfSignInfo(String signInfoId) {
        return s.informs.stream().filter(i -> signInfoId.equals(s(i, "patientSignInfoId"))).map(i -> s(i, "voiceUid"))
                .findFirst().orElse(signInfoId);
    }

    /** A stored file; the token travels in the query (token= or Authorization=). */
    private Object download(NurseServer.Req r, String tokenParam, String uid) {
        String token = r.query.get(tokenParam);
        if (token == null) {
            token = r.ex.getRequestHeaders().getFirst("Authorization");
        }
        if (!s.authenticate(r, token)) {
            return s.unauthorized();
        }
        JsonObject f = s.files.get(uid);
        if (f == null) {
            throw fail(E_NOT_FOUND, "文件不存在");
        }
        String type = "wav".equals(s(f, "kind")) ? "audio/wav" : "application/pdf";
        return new NurseServer.Raw(200, type, s.fileBytes.get(uid));
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
                .replace("\"", "&quot;");
    }

    // ================= counter-sign meetings =================

    private JsonObject meeting(String id) {
        return s.meetings.stream().filter(m -> s(m, "id").equals(id)).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "会签不存在"));
    }

    private List<JsonObject> persons(JsonObject m) {
        return list(m, "persons");
    }

    private int meetingStatus(JsonObject m) {
        if (persons(m).stream().allMatch(p -> p.get("signStatus").getAsInt() == 2)) {
            return 2;
        }
        return l(m, "deadline") < System.currentTimeMillis() ? 3 : 1;
    }

    /** Sequential meetings (signOrder 2, 顺序签署) open one signer at a time; unordered ones (1, 无序签署) everyone. */
    private void refresh(JsonObject m) {
        boolean sequential = m.get("signOrder").getAsInt() == 2;
        boolean opened = false;
        for (JsonObject p : persons(m)) {
            if (p.get("signStatus").getAsInt() == 2) {
                continue;
            }
            p.addProperty("signStatus", sequential && opened ? 0 : 1);
            opened = true;
        }
    }

    private JsonObject person(JsonObject m, String no) {
        return persons(m).stream().filter(p -> no.equals(s(p, "no"))).findFirst().orElse(null);
    }

    private JsonObject meetingJson(JsonObject m) {
        JsonArray docs = new JsonArray();
        for (JsonObject d : list(m, "docs")) {
            docs.add(obj("createTime", String.valueOf(l(m, "createTime")), "docFileUid", s(d, "docFileUid"), "docName", s(d, "docName"),
                    "docOriginFileUid", s(d, "docFileUid"), "filePath", "", "id", s(d, "docFileUid"), "meetingId", s(m, "id"),
                    "pageHeight", "842", "pageTotal", 1, "pageWidth", "595"));
        }
        return obj("meetingCreateTime", l(m, "createTime"), "meetingDeadLine", l(m, "deadline"), "meetingId", s(m, "id"),
                "meetingName", s(m, "name"), "meetingStatus", meetingStatus(m), "signDocumentList", docs,
                "signedPerson", (int) persons(m).stream().filter(p -> p.get("signStatus").getAsInt() == 2).count(),
                "sumPerson", persons(m).size());
    }

    private JsonObject meetingPage(NurseServer.Req r) {
        int apply = r.i("meetApplyStatus", 1);
        int tab = r.i("meetSignStatus", 0);
        String name = r.p("meetName");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : s.meetings) {
            refresh(m);
            JsonObject me = person(m, no(r));
            boolean initiator = no(r).equals(s(m, "initiator"));
            if (me == null && !initiator || apply == 2 && !initiator || !empty(name) && !s(m, "name").contains(name.trim())) {
                continue;
            }
            int st = meetingStatus(m);
            boolean myTurn = me != null && me.get("signStatus").getAsInt() == 1;
            if (tab == 0 && st == 1 && !myTurn || tab == 1 && st == 1 && myTurn || tab == 2 && st == 2 || tab == 3 && st == 3) {
                all.add(m);
            }
        }
        all.sort(Comparator.comparingLong((JsonObject m) -> l(m, "createTime")).reversed());
        return page(all.stream().map(this::meetingJson).toList(), r.i("pageAt", 1), r.i("pageSize", 20), true);
    }

    private JsonArray meetingPersons(NurseServer.Req r) {
        JsonObject m = meeting(need(r, "meetingId"));
        refresh(m);
        JsonArray a = new JsonArray();
        long mid = Long.parseLong(s(m, "id"));
        for (JsonObject p : persons(m)) {
            JsonObject u = s.user(s(p, "no"));
            a.add(obj("createTime", l(m, "createTime"), "dept", s(u, "dept"), "id", mid * 1000 + p.get("signOrder").getAsLong(),
                    "meetingId", mid, "no", s(p, "no"), "personType", 1L, "phoneNumber", s(u, "cellphone"), "realName", s(u, "uname"),
                    "signOrder", p.get("signOrder").getAsLong(), "signStatus", p.get("signStatus").getAsInt(),
                    "signTime", l(p, "signTime"), "title", s(u, "title"), "updateTime", Math.max(l(p, "signTime"), l(m, "createTime"))));
        }
        return a;
    }

    private JsonObject meetingToSign(NurseServer.Req r) {
        JsonObject m = meeting(need(r, "meetingId"));
        refresh(m);
        JsonObject me = person(m, no(r));
        if (meetingStatus(m) != 1 || me == null || me.get("signStatus").getAsInt() != 1) {
            throw fail(E_STATE, meetingStatus(m) == 3 ? "会签已过期" : "当前不是您的签署环节");
        }
        checkCertParam(r.user, r.p("signCert"));
        JsonArray out = new JsonArray();
        JsonObject pending = new JsonObject();
        JsonArray files = r.json != null && r.json.has("signFiles") ? r.json.getAsJsonArray("signFiles") : new JsonArray();
        for (JsonObject d : list(m, "docs")) {
            String uid = s(d, "docFileUid");
            JsonElement placement = null;
            for (JsonElement e : files) {
                if (uid.equals(s(e.getAsJsonObject(), "docFileUid"))) {
                    placement = e.getAsJsonObject().get("signInfo");
                }
            }
            String text = "MEETING|" + s(m, "id") + "|" + uid + "|" + Gm.hex(Gm.sm3(s.fileBytes.get(uid))) + "|" + no(r) + "|"
                    + Gm.hex(Gm.sm3(utf8(placement == null ? "" : placement.toString()))) + "|" + System.currentTimeMillis();
            String toSign = b64(utf8(text));
            pending.add(uid, obj("toSign", toSign, "signInfo", placement));
            out.add(obj("docFileUid", uid, "toSign", toSign));
        }
        me.add("pending", pending);
        return obj("meetingId", s(m, "id"), "signFiles", out);
    }

    private Object meetingSign(NurseServer.Req r) {
        JsonObject m = meeting(need(r, "meetingId"));
        refresh(m);
        JsonObject me = person(m, no(r));
        if (me == null || me.get("signStatus").getAsInt() != 1 || !me.has("pending")) {
            throw fail(E_STATE, "请先获取待签数据");
        }
        JsonObject pending = me.getAsJsonObject("pending");
        JsonArray files = r.json == null || !r.json.has("signFiles") ? new JsonArray() : r.json.getAsJsonArray("signFiles");
        for (String uid : pending.keySet()) {
            JsonObject sent = null;
            for (JsonElement e : files) {
                if (uid.equals(s(e.getAsJsonObject(), "docFileUid"))) {
                    sent = e.getAsJsonObject();
                }
            }
            String toSign = s(pending.getAsJsonObject(uid), "toSign");
            if (sent == null || !toSign.equals(s(sent, "toSign"))) {
                throw fail(E_PARAM, "文件" + uid + "缺少签名或待签数据不一致");
            }
            checkP1(r.user, s(sent, "signature"), b64(toSign));
        }
        me.add("signatures", files);
        me.add("placements", pending);
        me.remove("pending");
        me.addProperty("signStatus", 2);
        me.addProperty("signTime", System.currentTimeMillis());
        refresh(m);
        addLog(r.user, 2, s(m, "name"), "会签");
        log("meeting " + s(m, "id") + " signed by " + no(r) + (meetingStatus(m) == 2 ? " (complete)" : ""));
        return null;
    }

    private JsonArray libraryFiles(NurseServer.Req r) {
        String name = r.p("fileName");
        JsonArray a = new JsonArray();
        List<JsonObject> all = new ArrayList<>(s.library);
        s.files.values().stream().filter(f -> no(r).equals(s(f, "owner")))
                .forEach(f -> all.add(obj("fileUid", s(f, "uid"), "fileName", s(f, "name"))));
        for (JsonObject f : all) {
            if (empty(name) || s(f, "fileName").contains(name.trim())) {
                a.add(obj("fileUid", s(f, "fileUid"), "fileName", s(f, "fileName"), "selected", false));
            }
        }
        return a;
    }

    private JsonArray uploadFiles(NurseServer.Req r) {
        List<NurseServer.Part> parts = r.parts.getOrDefault("file", List.of());
        if (parts.isEmpty()) {
            throw fail(E_PARAM, "缺少文件");
        }
        JsonArray a = new JsonArray();
        for (NurseServer.Part p : parts) {
            if (p.bytes.length < 5 || !new String(p.bytes, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
                throw fail(E_PARAM, "只支持PDF文件: " + p.filename);
            }
            String uid = s.newId("pdf-up-");
            s.putFile(uid, "pdf", p.filename == null ? uid + ".pdf" : p.filename, p.bytes, no(r));
            a.add(obj("fileUid", uid, "fileName", p.filename, "selected", false));
        }
        return a;
    }

    private JsonArray signatories(NurseServer.Req r) {
        String name = r.p("realName");
        JsonArray a = new JsonArray();
        for (JsonObject u : s.users) {
            if (b(u, "valid") && !b(u, "destroyed") && (empty(name) || s(u, "uname").contains(name.trim()))) {
                a.add(obj("no", s(u, "no"), "realName", s(u, "uname"), "dept", s(u, "dept"), "title", s(u, "title"),
                        "phoneNumber", s(u, "cellphone"), "selected", false, "personType", 1));
            }
        }
        return a;
    }

    private JsonObject addMeeting(NurseServer.Req r) {
        if (r.json == null) {
            throw fail(E_PARAM, "请求体应为JSON");
        }
        String name = need(r, "meetingName");
        JsonArray docs = new JsonArray();
        for (JsonElement e : r.json.has("signFiles") ? r.json.getAsJsonArray("signFiles") : new JsonArray()) {
            String uid = s(e.getAsJsonObject(), "fileUid");
            if (uid == null || !s.files.containsKey(uid)) {
                throw fail(E_NOT_FOUND, "文件不存在: " + uid);
            }
            docs.add(obj("docFileUid", uid, "docName", s(e.getAsJsonObject(), "fileName")));
        }
        JsonArray persons = new JsonArray();
        int order = 1;
        for (JsonElement e : r.json.has("signPersons") ? r.json.getAsJsonArray("signPersons") : new JsonArray()) {
            String pno = s(e.getAsJsonObject(), "no");
            if (s.user(pno) == null) {
                throw fail(E_NOT_FOUND, "签署人不存在: " + pno);
            }
            persons.add(obj("no", pno, "signOrder", order++, "signStatus", 0));
        }
        if (docs.size() == 0 || persons.size() == 0) {
            throw fail(E_PARAM, "请选择文件和签署人");
        }
        long deadline = parseTime(r.p("deadline"));
        if (deadline <= System.currentTimeMillis()) {
            throw fail(E_PARAM, "截止时间必须晚于当前时间");
        }
        String id = String.valueOf(s.meetings.stream().mapToLong(m -> Long.parseLong(s(m, "id"))).max().orElse(0) + 1);
        JsonObject m = obj("id", id, "name", name, "initiator", no(r), "createTime", System.currentTimeMillis(), "deadline", deadline,
                "signOrder", r.i("signOrder", 1), "smsNotify", r.i("smsNotify", 0), "remark", r.p("remark"),
                "initType", r.i("initType", 0), "docs", docs, "persons", persons);
        s.meetings.add(m);
        refresh(m);
        if (r.i("smsNotify", 0) == 1) {
            for (JsonObject p : persons(m)) {
                log("SMS to " + s(s.user(s(p, "no")), "cellphone") + ": please counter-sign \"" + name + "\"");
            }
        }
        log("meeting " + id + " created by " + no(r));
        return obj("meetingName", name, "signUrl", "");
    }

    // ================= signets =================

    private JsonObject signetJson(JsonObject g) {
        return obj("createTime", String.valueOf(l(g, "createTime")), "extension", s(g, "extension"), "fileName", s(g, "fileName"),
                "id", s(g, "id"), "imgData", s(g, "imgData"), "isDefault", b(g, "isDefault"), "isHandwrite", b(g, "isHandwrite"),
                "isValid", b(g, "isValid"), "nurseNo", s(g, "nurseNo"));
    }

    private JsonArray signetList(NurseServer.Req r) {
        String nurseNo = s.user(r.p("query_nurseNo_eq")) != null ? r.p("query_nurseNo_eq") : no(r);
        String valid = r.p("query_isValid_eq");
        JsonArray a = new JsonArray();
        for (JsonObject g : s.signets) {
            if (nurseNo.equals(s(g, "nurseNo")) && (empty(valid) || b(g, "isValid") == ("1".equals(valid) || "true".equals(valid)))) {
                a.add(signetJson(g));
            }
        }
        return a;
    }

    private JsonObject mySignet(NurseServer.Req r) {
        String id = need(r, "id");
        return s.signets.stream().filter(g -> id.equals(s(g, "id")) && no(r).equals(s(g, "nurseNo"))).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "签章不存在"));
    }

    private Object addSignet(NurseServer.Req r) {
        String img = need(r, "imgData");
        String data = img.contains(",") ? img.substring(img.indexOf(',') + 1) : img;
        byte[] bytes = b64(data);
        boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        boolean jpg = bytes.length > 3 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8;
        if (!png && !jpg) {
            throw fail(E_PARAM, "签章图片应为PNG或JPEG");
        }
        boolean first = s.signets.stream().noneMatch(g -> no(r).equals(s(g, "nurseNo")) && b(g, "isValid"));
        String id = s.newId("S");
        String ext = empty(r.p("extension")) ? (png ? "png" : "jpg") : r.p("extension");
        s.signets.add(obj("id", id, "nurseNo", no(r), "isDefault", first, "isHandwrite", r.i("isHandwrite", 0) == 1,
                "extension", ext, "fileName", id + "." + ext, "imgData", b64(bytes), "isValid", true,
                "createTime", System.currentTimeMillis()));
        return null;
    }

    private Object invalidSignet(NurseServer.Req r) {
        JsonObject g = mySignet(r);
        g.addProperty("isValid", false);
        if (b(g, "isDefault")) {
            g.addProperty("isDefault", false);
            s.signets.stream().filter(x -> no(r).equals(s(x, "nurseNo")) && b(x, "isValid")).findFirst()
                    .ifPresent(x -> x.addProperty("isDefault", true));
        }
        return null;
    }

    private Object defaultSignet(NurseServer.Req r) {
        JsonObject g = mySignet(r);
        if (!b(g, "isValid")) {
            throw fail(E_STATE, "签章已作废");
        }
        s.signets.stream().filter(x -> no(r).equals(s(x, "nurseNo"))).forEach(x -> x.addProperty("isDefault", false));
        g.addProperty("isDefault", true);
        return null;
    }

    // ================= login shortcuts and auto-sign =================

    /** Candidates for a signed "content" field: the text itself and its Base64 decoding. */
    private static List<byte[]> contentTexts(String content) {
        List<byte[]> out = new ArrayList<>();
        out.add(utf8(content));
        try {
            out.add(Base64.getDecoder().decode(content.trim()));
        } catch (RuntimeException ignored) {
            // not Base64
        }
        return out;
    }

    private Object enableLoginConfig(NurseServer.Req r) {
        String type = need(r, "type");
        checkP7(r.user, need(r, "signature"), contentTexts(need(r, "content")));
        JsonObject st = s.settings(r.user);
        if (!st.has("loginConfigs")) {
            st.add("loginConfigs", new JsonObject());
        }
        st.getAsJsonObject("loginConfigs").addProperty(type, System.currentTimeMillis());
        log("login shortcut " + ("1".equals(type) ? "fingerprint" : "2".equals(type) ? "face" : type) + " on for " + no(r));
        return true;
    }

    private Object disableLoginConfig(NurseServer.Req r) {
        JsonObject st = s.settings(r.user);
        if (st.has("loginConfigs")) {
            st.getAsJsonObject("loginConfigs").remove(need(r, "type"));
            if (st.getAsJsonObject("loginConfigs").size() == 0) {
                st.remove("nonce");
            }
        }
        return true;
    }

    private boolean autoSignNow(JsonObject u) {
        JsonObject a = s.settings(u).getAsJsonObject("autoSign");
        if (a == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (a.get("days").getAsInt() > 0 && now > l(a, "since") + a.get("days").getAsLong() * DAY) {
            return false;
        }
        String hm = NurseServer.time("HH:mm", now);
        return empty(s(a, "begin")) || empty(s(a, "end")) || hm.compareTo(s(a, "begin")) >= 0 && hm.compareTo(s(a, "end")) <= 0;
    }

    private JsonObject autoSignV2(JsonObject u) {
        JsonObject a = s.settings(u).getAsJsonObject("autoSign");
        return a == null ? obj("days", 0, "begin", "", "end", "", "enable", false)
                : obj("days", a.get("days").getAsInt(), "begin", s(a, "begin"), "end", s(a, "end"), "enable", autoSignNow(u));
    }

    private Object enableAutoSign(NurseServer.Req r, boolean v2) {
        String content = need(r, "content");
        List<byte[]> texts = contentTexts(content);
        if (v2) {
            for (byte[] t : new ArrayList<>(texts)) {
                texts.add(utf8(new String(t, StandardCharsets.UTF_8) + r.p("begin", "") + r.p("end", "") + r.i("days", 0)));
            }
        }
        checkP7(r.user, need(r, "signature"), texts);
        s.settings(r.user).add("autoSign", obj("since", System.currentTimeMillis(), "begin", v2 ? r.p("begin", "") : "",
                "end", v2 ? r.p("end", "") : "", "days", v2 ? r.i("days", 0) : 0, "v2", v2));
        log("cloud auto-sign on for " + no(r));
        return true;
    }

    // ================= proxies =================

    private JsonArray colleagues(NurseServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject u : s.users) {
            if (!no(r).equals(s(u, "no")) && b(u, "valid") && !b(u, "destroyed")) {
                JsonObject j = userJson(u, r.hospital, null);
                j.addProperty("active", u.get("liveResult").getAsInt() == 1);
                j.addProperty("liveResult", String.valueOf(u.get("liveResult").getAsInt()));
                j.addProperty("loginPort", "app");
                j.remove("appConfig");
                j.remove("uiConfig");
                j.remove("isOpenAutoSignNew");
                a.add(j);
            }
        }
        return a;
    }

    private JsonObject createProxy(JsonObject licensor, String licenseeNo, String deadline, String content, String signature) {
        JsonObject licensee = s.user(licenseeNo);
        if (licensee == null || licenseeNo.equals(s(licensor, "no"))) {
            throw fail(E_PARAM, "被授权人无效");
        }
        long until = parseTime(deadline);
        if (until <= System.currentTimeMillis()) {
            throw fail(E_PARAM, "授权截止时间必须晚于当前时间");
        }
        JsonObject p = obj("id", s.newId("P"), "licensorNo", s(licensor, "no"), "licenseeNo", licenseeNo,
                "authorizedTime", System.currentTimeMillis(), "deadline", until, "content", content,
                "signature", signature, "terminate", false);
        s.proxies.add(p);
        log("proxy " + s(p, "id") + ": " + s(licensor, "no") + " -> " + licenseeNo + " until " + NurseServer.time("yyyy-MM-dd HH:mm", until));
        return p;
    }

    private Object addProxy(NurseServer.Req r) {
        String content = r.p("content", "");
        String signature = r.p("signature");
        if (!empty(signature)) {
            checkP7(r.user, signature, contentTexts(content));
        }
        String text = contentTexts(content).size() > 1 ? new String(contentTexts(content).get(1), StandardCharsets.UTF_8) : content;
        createProxy(r.user, need(r, "no"), need(r, "deadline"), text, signature);
        return true;
    }

    private JsonArray proxyList(Predicate<JsonObject> which) {
        JsonArray a = new JsonArray();
        for (JsonObject p : s.proxies) {
            if (which.test(p)) {
                JsonObject lr = s.user(s(p, "licensorNo"));
                JsonObject le = s.user(s(p, "licenseeNo"));
                a.add(obj("id", s(p, "id"), "licensorName", s(lr, "uname"), "licensorNo", s(p, "licensorNo"),
                        "licenseeName", s(le, "uname"), "licenseeNo", s(p, "licenseeNo"), "licenseePhone", s(le, "cellphone"),
                        "authorizedTime", String.valueOf(l(p, "authorizedTime")), "authorizedDeadline", String.valueOf(l(p, "deadline")),
                        "signature", s(p, "signature") == null ? "" : s(p, "signature"), "terminate", b(p, "terminate") || !proxyActive(p)));
            }
        }
        return a;
    }

    private Object terminateProxy(NurseServer.Req r) {
        String id = need(r, "id");
        JsonObject p = s.proxies.stream().filter(x -> id.equals(s(x, "id"))
                && (no(r).equals(s(x, "licensorNo")) || no(r).equals(s(x, "licenseeNo")))).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "授权不存在"));
        p.addProperty("terminate", true);
        log("proxy " + id + " terminated by " + no(r));
        return true;
    }

    private JsonObject proxyById(NurseServer.Req r, String id) {
        return s.proxies.stream().filter(x -> x.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> fail(E_NOT_FOUND, "授权不存在"));
    }

    /** A record or notice as the proxy lists show it. */
    private JsonObject proxyItem(JsonObject item, boolean record, int total) {
        JsonObject owner = s.user(s(item, "nurseNo"));
        JsonObject signer = s.user(s(item, "signedBy"));
        return obj("id", s(item, "id"), "dataBaseId", s(item, "id"), "dataType", record ? "1" : "2", "isPatient", "0",
                "fileName", record ? docTypeName(s(item, "docTypeId")) : s(item, "fileName"), "nurseNo", s(item, "nurseNo"),
                "nurseCardNo", s(owner, "cardNo"), "uname", signer != null ? s(signer, "uname") : s(owner, "uname"),
                "priority", "0", "processStatus", processStatus(item), "status", s(item, "status"),
                "signDate", item.has("signDate") ? String.valueOf(l(item, "signDate"))
                        : item.has("nurseSignDate") ? String.valueOf(l(item, "nurseSignDate")) : "",
                "createTime", String.valueOf(l(item, "createTime")), "updateTime", String.valueOf(l(item, "createTime")),
                "deleted", "0", "signature", record ? s(item, "signature") : s(item, "nurseSignature"),
                "signProxyId", s(item, "signProxyId"), "signType", record ? "P7" : "P1", "patientName", s(item, "patientName"),
                "patientAge", s(item, "patientAge"), "patientSex", s(item, "patientSex"),
                "docTypeName", record ? docTypeName(s(item, "docTypeId")) : "", "terminated", "0", "total", total);
    }

    private JsonArray proxyItems(List<JsonObject> items, boolean record, NurseServer.Req r) {
        List<JsonObject> sorted = items.stream().sorted(Comparator.comparingLong((JsonObject x) -> l(x, "createTime")).reversed()).toList();
        JsonArray a = new JsonArray();
        for (JsonObject x : slice(sorted, r.i("pageAt", 1), r.i("pageSize", 20))) {
            a.add(proxyItem(x, record, sorted.size()));
        }
        return a;
    }

    private List<JsonObject> itemsOf(String dataType) {
        return "2".equals(dataType) ? s.informs : s.records;
    }

    private JsonArray proxyPendingData(NurseServer.Req r) {
        JsonObject p = proxyById(r, need(r, "id"));
        if (!no(r).equals(s(p, "licenseeNo")) || !proxyActive(p)) {
            throw fail(E_FORBIDDEN, "授权已失效");
        }
        String dataType = r.p("dataType", "1");
        return proxyItems(itemsOf(dataType).stream().filter(x -> s(p, "licensorNo").equals(s(x, "nurseNo"))
                && "0".equals(s(x, "status"))).toList(), !"2".equals(dataType), r);
    }

    private JsonArray proxySignedData(NurseServer.Req r) {
        JsonObject p = proxyById(r, need(r, "id"));
        if (!no(r).equals(s(p, "licensorNo")) && !no(r).equals(s(p, "licenseeNo"))) {
            throw fail(E_FORBIDDEN, "无权查看该授权");
        }
        String dataType = r.p("dataType", "1");
        return proxyItems(itemsOf(dataType).stream().filter(x -> s(p, "id").equals(s(x, "signProxyId"))).toList(),
                !"2".equals(dataType), r);
    }

    private JsonArray proxySignedByMe(NurseServer.Req r) {
        String licensor = need(r, "licensorNo");
        String dataType = r.p("dataType", "1");
        return proxyItems(itemsOf(dataType).stream().filter(x -> licensor.equals(s(x, "nurseNo")) && no(r).equals(s(x, "signedBy"))
                && s(x, "signProxyId") != null).toList(), !"2".equals(dataType), r);
    }

    // ================= new standard: tickets and H5 pages =================

    private JsonObject userCertStatus(NurseServer.Req r) {
        JsonObject local = latestCert(r.user, false);
        JsonObject cloud = latestCert(r.user, true);
        return obj("hasCert", local != null, "isNewCert", local != null && b(local, "newStandard"),
                "hasCloudCert", cloud != null, "isNewCloudCert", cloud != null && b(cloud, "newStandard"),
                "certId", local == null ? "" : s(local, "certId"), "certSn", local == null ? "" : s(local, "sn"),
                "notAfter", local == null ? "" : String.valueOf(l(local, "notAfter")),
                "cloudNotAfter", cloud == null ? "" : String.valueOf(l(cloud, "notAfter")),
                "entityId", local == null ? "" : s(local, "certId"));
    }

    private JsonObject ticket(NurseServer.Req r, String kind, int envType, String key, JsonArray items) {
        String id = s.newToken();
        JsonObject t = obj("id", id, "kind", kind, "userNo", no(r), "hospitalId", s(r.hospital, "id"), "envType", envType,
                "key", key, "items", items, "status", "open", "entityId", s.newId("ENT"), "created", System.currentTimeMillis());
        s.tickets.put(id, t);
        return t;
    }

    /** The apply page's backend enrols the nurse with the shield's management server before the page asks for a CSR. */
    private NurseServer.Req enrolWithShield(NurseServer.Req r) {
        s.shield().manage("register", obj("companyId", s(s.shield, "companyId"), "secretKey", s(s.shield, "companySecret"),
                "loginid", s(r.user, "id"), "phone", s(r.user, "cellphone"), "comname", s(r.hospital, "name"), "email", ""));
        return r;
    }

    private JsonObject certUrl(JsonObject t) {
        String url = s.hospitalBase(s.hospitals.stream().filter(h -> s(h, "id").equals(s(t, "hospitalId"))).findFirst().get())
                + "newCert/page/" + s(t, "id");
        JsonObject local = latestCert(s.user(s(t, "userNo")), false);
        return obj("webToken", s(t, "id"), "url", url, "signUrl", url, "expireTime", String.valueOf(l(t, "created") + 30 * 60_000L),
                "requestId", s(t, "id"), "entityId", s(t, "entityId"), "businessType", s(t, "kind"),
                "signType", list(t, "items").stream().anyMatch(i -> "p1".equals(s(i, "format"))) ? "P1" : "P7",
                "signP7", "", "toSignEncoding", "UTF-8", "signCertSn", local == null ? "" : s(local, "sn"),
                "signCertBase64", local == null ? "" : s(local, "der"), "signBatchId", s(t, "entityId"), "signResultInfos", "");
    }

    private Object certResult(NurseServer.Req r, String kind) {
        String entityId = need(r, "entityId");
        JsonObject t = s.tickets.values().stream().filter(x -> entityId.equals(s(x, "entityId")) && no(r).equals(s(x, "userNo")))
                .findFirst().orElseThrow(() -> fail(E_NOT_FOUND, "申请记录不存在"));
        if (!"done".equals(s(t, "status"))) {
            throw fail(E_STATE, "证书申请尚未完成");
        }
        return obj("certId", s(t, "certId"), "type", r.p("type", kind));
    }

    private JsonObject item(String dataId, String kind, String toSign, String format, String owner) {
        return obj("dataId", dataId, "kind", kind, "toSign", toSign, "format", format, "owner", owner, "status", 0);
    }

    /** fetchCertSignUrl / fetchCertBatchSignUrl: what the H5 page will have the shield sign. */
    private JsonObject signUrl(NurseServer.Req r, boolean batchCall) {
        int env = r.i("envType", 0);
        JsonArray items = new JsonArray();
        String key;
        if (!empty(r.p("qrCode"))) {
            JsonObject q = qr(r.p("qrCode"));
            key = s(q, "code");
            if (env == 1) {
                String toSign = s(qrAttr(r), "toSign");
                items.add(item(key, "qrLogin", toSign, "p7", null));
            } else {
                JsonObject origin = qrOrigin(fake(r, "imgUid", key));
                boolean rec = "SOURCE_DATA".equals(s(origin, "type"));
                items.add(item(s(origin, "baseId"), rec ? "record" : "inform", s(origin, "sign"), rec ? "p7" : "p1", null));
            }
        } else if (!empty(r.p("dataId")) || !empty(r.p("dataIds"))) {
            List<String> dataIds = ids(empty(r.p("dataIds")) ? r.p("dataId") : r.p("dataIds"));
            key = String.join(",", dataIds);
            for (String id : dataIds) {
                boolean inform = env == 5 || env == 11 || env != 4 && env != 10 && s.informs.stream().anyMatch(i -> id.equals(s(i, "id")));
                if (inform) {
                    JsonObject inf = accessibleInform(r, id, null);
                    items.add(item(id, "inform", b64(informToSignBytes(inf)), "p1", s(inf, "nurseNo")));
                } else {
                    JsonObject rec = accessibleRecord(r, id, null);
                    items.add(item(id, "record", recordToSign(rec), "p7", s(rec, "nurseNo")));
                }
            }
        } else if (!empty(r.p("proxyNo"))) {
            key = "";
            String text = "PROXY|" + no(r) + "|" + r.p("proxyNo") + "|" + r.p("deadline", "");
            JsonObject it = item(r.p("proxyNo"), "proxy", text, "p7", null);
            it.addProperty("deadline", r.p("deadline", ""));
            items.add(it);
        } else if (!empty(r.p("toSign"))) {
            key = "";
            items.add(item("", env == 6 ? "loginConfig1" : env == 7 ? "loginConfig2" : "content", r.p("toSign"), "p7", null));
        } else {
            throw fail(E_PARAM, "缺少待签名数据");
        }
        if (items.size() == 0) {
            throw fail(E_STATE, "没有可签名的数据");
        }
        return certUrl(ticket(r, batchCall ? "batchSign" : "sign", env, key, items));
    }

    private NurseServer.Req fake(NurseServer.Req r, String name, String value) {
        NurseServer.Req x = new NurseServer.Req();
        x.user = r.user;
        x.hospital = r.hospital;
        x.form.put(name, value);
        return x;
    }

    private JsonObject signResult(NurseServer.Req r) {
        int env = r.i("envType", 0);
        String key = !empty(r.p("qrCode")) ? r.p("qrCode") : !empty(r.p("dataIds")) ? String.join(",", ids(r.p("dataIds"))) : "";
        JsonObject t = null;
        for (JsonObject x : s.tickets.values()) {
            if (no(r).equals(s(x, "userNo")) && x.get("envType").getAsInt() == env && key.equals(s(x, "key"))
                    && s(x, "kind").endsWith("ign")) {
                t = x;
            }
        }
        if (t == null) {
            throw fail(E_NOT_FOUND, "没有对应的签名任务");
        }
        List<JsonObject> items = list(t, "items");
        return obj("totalCount", items.size(),
                "successCount", (int) items.stream().filter(i -> i.get("status").getAsInt() == 1).count(),
                "failCount", (int) items.stream().filter(i -> i.get("status").getAsInt() == 2).count());
    }

    private JsonObject ccPwdStatus(JsonObject u) {
        JsonObject c = s.settings(u).getAsJsonObject("ccPwd");
        boolean on = c != null && b(c, "enabled") && l(c, "validEnd") > System.currentTimeMillis();
        return obj("passwordlessAuthEnabled", on, "authToken", on ? s(c, "authToken") : "",
                "validStart", c == null ? "" : NurseServer.time("yyyy-MM-dd HH:mm:ss", l(c, "validStart")),
                "validEnd", c == null ? "" : NurseServer.time("yyyy-MM-dd HH:mm:ss", l(c, "validEnd")));
    }

    /** newCert/page/{ticket}[/info|/report]: the H5 page, what it shows, and what it reports. */
    private Object page(NurseServer.Req r) {
        String rest = r.path.substring(r.path.indexOf("newCert/page/") + "newCert/page/".length());
        String id = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        String action = rest.contains("/") ? rest.substring(rest.indexOf('/') + 1) : "";
        JsonObject t = s.tickets.get(id);
        if (t == null || System.currentTimeMillis() - l(t, "created") > 30 * 60_000L) {
            throw fail(E_NOT_FOUND, "页面已失效");
        }
        r.user = s.user(s(t, "userNo"));
        r.hospital = s.hospitals.stream().filter(h -> s(h, "id").equals(s(t, "hospitalId"))).findFirst().get();
        if ("info".equals(action)) {
            JsonObject info = obj("kind", s(t, "kind"), "envType", t.get("envType").getAsInt(), "status", s(t, "status"),
                    "entityId", s(t, "entityId"), "username", s(r.user, "id"), "realName", s(r.user, "uname"), "items", t.get("items"));
            if (s(t, "kind").equals("certList")) {
                info.add("certs", certList(r.user));
            } else if (s(t, "kind").equals("cloudCertList")) {
                info.add("certs", cloudCertList(r.user));
            }
            return info;
        }
        if ("report".equals(action)) {
            return report(r, t);
        }
        return new NurseServer.Raw(200, "text/html;charset=UTF-8", utf8(PAGE.replace("{kind}", s(t, "kind"))));
    }

    private Object report(NurseServer.Req r, JsonObject t) {
        String kind = s(t, "kind");
        JsonObject u = r.user;
        switch (kind) {
            case "apply": {
                SubjectPublicKeyInfo spki = csr(need(r, "csr"));
                JsonObject cert = issue(u, r.hospital, spki, false, true, "active", r.p("deviceId"), r.p("dunUserName", s(u, "id")));
                cert.addProperty("confirmed", System.currentTimeMillis());
                s.certs.stream().filter(c -> s(u, "no").equals(s(c, "userNo")) && !b(c, "cloud") && c != cert
                        && "active".equals(s(c, "status"))).forEach(c -> c.addProperty("status", "revoked"));
                t.addProperty("status", "done");
                t.addProperty("certId", s(cert, "certId"));
                JsonObject out = applyCertJson(cert, spki);
                out.addProperty("entityId", s(t, "entityId"));
                out.addProperty("busiType", "apply");
                return out;
            }
            case "cloudApply": {
                JsonObject out = applyCloud(u, r.hospital, true);
                t.addProperty("status", "done");
                t.addProperty("certId", s(out, "id"));
                out.addProperty("entityId", s(t, "entityId"));
                out.addProperty("busiType", "cloudApply");
                return out;
            }
            case "ccPwdAuth": {
                boolean on = !"false".equals(r.p("enable", "true"));
                long now = System.currentTimeMillis();
                s.settings(u).add("ccPwd", obj("enabled", on, "authToken", s.newToken(), "validStart", now,
                        "validEnd", now + r.i("days", 30) * DAY));
                t.addProperty("status", "done");
                log("password-free cloud certificate use " + (on ? "on" : "off") + " for " + s(u, "no"));
                return ccPwdStatus(u);
            }
            case "sign":
            case "batchSign":
                return reportSign(r, t);
            default:
                throw fail(E_STATE, "该页面没有可提交的结果");
        }
    }

    private JsonObject reportSign(NurseServer.Req r, JsonObject t) {
        JsonObject u = r.user;
        JsonArray infos = r.json != null && r.json.has("signInfos") ? r.json.getAsJsonArray("signInfos") : new JsonArray();
        for (JsonObject it : list(t, "items")) {
            String sig = null;
            for (JsonElement e : infos) {
                if (s(it, "dataId").equals(s(e.getAsJsonObject(), "dataId"))) {
                    sig = s(e.getAsJsonObject(), "signature");
                }
            }
            if (sig == null || it.get("status").getAsInt() == 1) {
                continue;
            }
            try {
                switch (s(it, "kind")) {
                    case "record":
                        signRecord(u, accessibleRecord(r, s(it, "dataId"), null), sig, "H5签名");
                        break;
                    case "inform":
                        signInform(u, accessibleInform(r, s(it, "dataId"), null), sig, "H5签名");
                        break;
                    case "qrLogin": {
                        JsonObject q = qr(s(it, "dataId"));
                        checkP7(u, sig, List.of(utf8(s(it, "toSign"))));
                        qrDone(u, q);
                        break;
                    }
                    case "proxy":
                        checkP7(u, sig, List.of(utf8(s(it, "toSign"))));
                        createProxy(u, s(it, "dataId"), s(it, "deadline"), s(it, "toSign"), sig);
                        break;
                    default: {
                        checkP7(u, sig, List.of(utf8(s(it, "toSign"))));
                        if (s(it, "kind").startsWith("loginConfig")) {
                            JsonObject st = s.settings(u);
                            if (!st.has("loginConfigs")) {
                                st.add("loginConfigs", new JsonObject());
                            }
                            st.getAsJsonObject("loginConfigs").addProperty(s(it, "kind").substring(11), System.currentTimeMillis());
                        }
                        addLog(u, 2, "H5 content", "H5签名");
                    }
                }
                it.addProperty("status", 1);
            } catch (NurseServer.Fail f) {
                it.addProperty("status", 2);
                it.addProperty("error", f.getMessage());
            }
        }
        boolean allDone = list(t, "items").stream().allMatch(i -> i.get("status").getAsInt() != 0);
        if (allDone) {
            t.addProperty("status", "done");
        }
        return signResultOf(t);
    }

    private JsonObject signResultOf(JsonObject t) {
        List<JsonObject> items = list(t, "items");
        JsonArray infos = new JsonArray();
        items.forEach(i -> infos.add(obj("dataId", s(i, "dataId"), "status", i.get("status").getAsInt(), "error", s(i, "error"))));
        return obj("entityId", s(t, "entityId"), "totalCount", items.size(),
                "successCount", (int) items.stream().filter(i -> i.get("status").getAsInt() == 1).count(),
                "failCount", (int) items.stream().filter(i -> i.get("status").getAsInt() == 2).count(), "signInfos", infos);
    }

    /**
     * The H5 page. It reads its ticket from .../info and reports to .../report. Inside the app's
     * WebView it drives the shield through the JS bridge (JsInterface: ADD_LISTENER, DUN_P7_SING_CA,
     * DUN_P1_SING_CA, DUN_APPLY_CERT_CA, DUN_IMPORT_CERT_CA, CERTBUSI_*); in a plain browser the
     * signatures / CSR can be pasted.
     */
    private static final String PAGE = String.join("\n",
            "<!doctype html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>",
            "<title>Mobile certificate</title></head><body>",
            "<h3 id='title'>{kind}</h3><div id='items'></div>",
            "<p><input id='pin' type='password' placeholder='PIN'></p>",
            "<p><textarea id='paste' rows='4' cols='40' placeholder='CSR or {\"signInfos\":[...]} when there is no app bridge'></textarea></p>",
            "<button id='go'>OK</button> <button id='close'>Close</button><pre id='out'></pre>",
            "<script>",
            "var base=location.href.split('?')[0].replace(/\\/$/,''), info=null, waits={};",
            "var B=window.MobileShieldJs||window.JsInterface||window.jsInterface||window.android||window.Android||null;",
            "function show(x){document.getElementById('out').textContent=typeof x=='string'?x:JSON.stringify(x,null,1);}",
            "function post(p,d){return fetch(base+'/'+p,{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify(d)}).then(function(r){return r.json();});}",
            "window.standinCallback=function(s){var j=typeof s=='string'?JSON.parse(s):s,f=waits[j.callbackActiveName];if(f){delete waits[j.callbackActiveName];f(j);}};",
            "function call(n,body){return new Promise(function(ok){waits['C_'+n]=ok;B[n](JSON.stringify({body:body}));});}",
            "function notify(n,body){try{if(B&&B[n])B[n](JSON.stringify({body:body}));}catch(e){}}",
            "if(B&&B.ADD_LISTENER)B.ADD_LISTENER('standinCallback');",
            "fetch(base+'/info').then(function(r){return r.json();}).then(function(j){info=j.body;var h='';",
            " (info.items||[]).forEach(function(i){h+='<p>'+i.kind+' '+i.dataId+' ('+i.format+')</p>';});",
            " (info.certs||[]).forEach(function(c){h+='<p>'+(c.certSn||c.sn)+'</p>';});",
            " document.getElementById('items').innerHTML=h;document.getElementById('title').textContent=info.kind+' - '+info.realName;});",
            "function pasted(){var t=document.getElementById('paste').value.trim();return t;}",
            "async function sign(){var pin=document.getElementById('pin').value,out=[];",
            " if(!B){return post('report',JSON.parse(pasted()));}",
            " for(var i of info.items){var p1=i.format=='p1';",
            "  var j=await call(p1?'DUN_P1_SING_CA':'DUN_P7_SING_CA',{username:info.username,pin:pin,signOri:i.toSign,isOriBase64Decode:p1,oriBase64Decode:p1});",
            "  if(!j.result){throw j;} out.push({dataId:i.dataId,signature:p1?j.data.sign:j.data.P7Sign});}",
            " var res=await post('report',{signInfos:out});",
            " notify('CERTBUSI_SIGN_COMPLETED_CA',{userName:info.username,entityId:info.entityId,signInfos:out,signData:{time:''+Date.now()}});",
            " return res;}",
            "async function apply(){var pin=document.getElementById('pin').value;",
            " var body={};if(info.kind=='apply'){if(B){var j=await call('DUN_APPLY_CERT_CA',{username:info.username,pin:pin});if(!j.result)throw j;body.csr=j.data.CSR;}else body.csr=pasted();}",
            " body.dunUserName=info.username;var res=await post('report',body);",
            " if(res.success&&B&&info.kind=='apply'){await call('DUN_IMPORT_CERT_CA',{username:info.username,signCert:res.body.signCert,encCert:res.body.encCert,encPrivate:res.body.encKey});}",
            " if(res.success)notify('CERTBUSI_CERT_APPLY_COMPLETED_CA',{busiType:res.body.busiType,entityId:res.body.entityId});",
            " return res;}",
            "document.getElementById('go').onclick=function(){var k=info.kind,p;",
            " if(k=='sign'||k=='batchSign')p=sign();else if(k=='apply'||k=='cloudApply')p=apply();",
            " else if(k=='ccPwdAuth')p=post('report',{enable:true});else p=Promise.resolve('nothing to submit');",
            " p.then(function(r){show(r);notify('CERTBUSI_CLOSE_WEB_CA',{operationType:k});}).catch(function(e){show(e);});};",
            "document.getElementById('close').onclick=function(){notify('CERTBUSI_CLOSE_WEB_CA',{operationType:info?info.kind:'close'});};",
            "</script></body></html>");
}
