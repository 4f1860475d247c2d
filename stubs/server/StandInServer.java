package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own servers (the root lookup, the user, device, public, cloud and push
 * servers, and the app store page the About page's update check reads), which cannot be had: one small HTTP server on 127.0.0.1 that answers the paths the app
 * calls with the request fields and JSON shapes its callers use. Accounts, tokens, verification
 * codes, devices, shares, push mappings and messages live in memory, so what one call changes the
 * next one returns. Cloud storage is never bought: orders stay unpaid, and the cloud holds only the
 * clips handed to addCloudClip (as a camera uploads them); third-party sign-in is not available.
 * The older generation's shop (products, service options, pictures, carts, addresses), its forum
 * (posts with uploaded pictures, replies, likes, shares, follows) and its object store (files
 * behind signed addresses) are kept the same way. Cameras report their alarms (kept as messages and
 * pushed: the data waits in pushes for the FCM stand-in) and the QR pairing whose Wi-Fi they joined.
 * <p>
 * The app is pointed at it by the system property hapseemate.server (its base URL, e.g.
 * http://127.0.0.1:8090). Fields the app encrypts use the shared AES encoding (key: the system
 * property hapseemate.aes.key, else the app's default); signed code requests are decrypted with the
 * private half of the app's RSA key.
 */
public final class StandInServer {

    public static final String AES_KEY_SETTING = "hapseemate.aes.key";
    public static final String AES_DEFAULT_KEY = "hapseemate.key16";
    private static final String RSA_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKtMOH4Eh+izROZlwXJ3B+JN1S58V6hUvcR7DfIc5Y0JLnmsUIJRmIKg1RAb5NnzP8i4Xo/NSE1A22h3VfdEml8GPecTwTc84zy027j2VqoKQ/wiloCziNy+eq4Gkz69o960HZjCB9npqONJV3KtvkQ7TDzThh37VhmaAPSrx7sRAgMBAAECgYAApUXlO7EjcGGHGMUU4Fv4P2DZTwCpksAwWGJiEjfPQ0SYksyu4Q3ZGDAVYnWHWMJZyFAa7KQkHmV1TFXXm7uVNIW34Js0Uc1AXHyKc9FZ7IQyzjMkpauZeanagrSvKk63XS94c7gIl061ivvPkHnte2CvYMHMouwUQqZQu1k0wQJBANJopdOzqWdB6gE85O1WS8S9Tc+p1ReMqndichPo+zOa2liH0KRTBfvwAYSeXRFrMl1roraiEo0L6Lj8qLeV73kCQQDQahZrf6OX43xuR9SzLj0+JOwY7/A1H0jOhvPaoAh4ieAvMJYrtpRaPKoehsR4k19IdRDYTVp9GEC048WQwspZAkBzzCwXSrVcoqYKcFz9UZT5fcWpGCqyfzQB6CgoVPyK9hpcxsJI7XhJo1jyh8VopLpfN7GhGalj/r3hsQuZnebhAkBV/+C+fQ3haCJ5UzSmt2bYFN5DsAabtQwTBMbtKOo16xbSAieFZDK1RaEhNZUu+AjyWjQYPVsgkXhp7C8i++4JAkEAyef6HbRMukdgSgKmsc5UoLhOyukncsbuK7dEamBagklaEfNmvJyCeG5VPSNFS+I+3yx6YawvKdPNNQN4ho1N3Q==";

    /** One account. The password is kept plain; the app sends and receives it AES-encrypted. */
    public static final class User {
        public int id;
        public String phone = "";
        public String email = "";
        public String pwd;
        public String token;
        public String name = "";
    }

    /** One device on one account; a shared device points at its owner. */
    public static final class Dev {
        public int id;
        public int userId;
        public String did;
        public String pwd;
        public String name;
        public String type;
        public int recordSwitch;
        public boolean shared;
        public int masterId;
        public int shareId;
        public int access;
        /** Cloud storage state as the list gives it ("-2": never activated, as no cloud service was bought). */
        public String suitState = "-2";
    }

    /** One push mapping (mid) of a device. */
    public static final class Mapping {
        public String mid;
        public String did;
        public int ispush = 1;
        /** made by the mob push service (answers 200) rather than another one (answers 0) */
        public boolean mob;
    }

    /** One alarm message of a device. */
    public static final class Message {
        public int id;
        public String did;
        public int etype;
        public long time;
        public String imgPath = "";
    }

    /** One line of the older shop's cart: a product (type "0") or a service combo (type "1"). */
    public static final class CartLine {
        public int cartId;
        public int productId;
        public String type = "0";
        public String name;
        public double price;
        public int quantity;
        public int count;
    }

    /** A product of the older shop. */
    public static final class Product {
        public int productId;
        public String name;
        public String no;
        public double price;
        public int stock;
        public String infoJson = "{}";
    }

    /** One option of a paid service (its serviceId): notices ("a" SMS, "b" voice) or months of storage. */
    public static final class ServiceItem {
        public int id;
        public int serviceId;
        public String name;
        public String description = "";
        public float price;
        public String option;
        public int brandId;
        public String serviceType = "";
        public String specName = "";
    }

    /** A picture of a product or service (owner: its id) of a kind ("5" banner, "6" detail). */
    public static final class Image {
        public int owner;
        public String type;
        public String url;
    }

    /** A post of the older forum's life circle, with its pictures (addresses) and replies. */
    public static final class Topic {
        public int topicId;
        public int userId;
        public String userName = "";
        public String title = "";
        public String content;
        public String type;
        public String createTime;
        public int zanCount;
        public int shareCount;
        public List<Map<String, String>> imageList = new ArrayList<>();
        public List<Reply> replyList = new ArrayList<>();
    }

    /** A reply to a post, to its author or to another reply's author. */
    public static final class Reply {
        public int replyId;
        public int topicId;
        public int userId;
        public int toUserId;
        public String content;
    }

    /** A code session: the code sent to an account, found again by its sid. */
    private static final class Session {
        String account;
        String code;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private HttpServer http;
    private String base;
    private int nextId = 1;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Dev> devices = new ArrayList<>();
    public final Map<String, Mapping> mappings = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    /** fault reports as the app sent them */
    public final List<JsonObject> faultReports = new ArrayList<>();
    /** did -> the newest firmware version; a device reporting another one is offered it */
    public final Map<String, String> latestFirmware = new HashMap<>();
    /** The last code "sent" to each account (the stand-in prints it instead of sending it). */
    public final Map<String, String> codes = new HashMap<>();
    /** The older system-info page's firmware check: its path (/avsversion/GKW/Chip0001/AvsVersion.html) -> the newest version's text (e.g. GKW-1.2.4.20240101). */
    public final Map<String, String> firmwarePages = new HashMap<>();
    /** The Me tab's banners as the app lists them (title, url, imgPath). */
    public final JsonArray banners = new JsonArray();
    /** The version the app store page gives (the About page's update check); null: none listed. */
    public String storeVersion;
    /** Pushes sent for cameras' alarms (the data FCM hands the app), until whoever stands in for FCM takes them. */
    public final java.util.concurrent.BlockingQueue<Map<String, String>> pushes = new java.util.concurrent.LinkedBlockingQueue<>();
    /** Dids that cameras reported for a QR pairing (relatInfo). */
    public final Map<String, List<String>> pairings = new HashMap<>();
    /** The older shop: its products and each account's cart (by token). */
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<String, List<CartLine>> carts = new HashMap<>();
    /** The older shop's services (their options) and the pictures of products and of services. */
    public final List<ServiceItem> services = new ArrayList<>();
    public final List<Image> productImages = new ArrayList<>();
    public final List<Image> serviceImages = new ArrayList<>();
    /** SMS ("a") and voice-call ("b") notices the cloud sent for devices' alarms. */
    public static final class Notice {
        public String did;
        public String type = "a";
        public String day;
        public String time;
        public String number;
    }

    public final List<Notice> notices = new ArrayList<>();
    /** Each account's delivery addresses (by token), in the fields the app reads. */
    public final Map<String, List<JsonObject>> receipts = new HashMap<>();
    /** The older forum: posts newest last, uploaded pictures by number, who follows whom, who liked what. */
    public final List<Topic> topics = new ArrayList<>();
    public final List<byte[]> forumImages = new ArrayList<>();
    /** Files in the older cloud's object store by key (pictures and videos); geturl signs an address to one. */
    public final Map<String, byte[]> ossFiles = new java.util.concurrent.ConcurrentHashMap<>();
    public final Map<String, java.util.Set<String>> follows = new HashMap<>();
    private final Map<Integer, java.util.Set<String>> zans = new HashMap<>();
    /** The version answer: 0 or 1 none, 2 the app must update, 3 under repair (with forceMessage). */
    public int forceVer;
    public String forceMessage = "";
    private final Map<String, String> signKeys = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Accounts whose code the older screens checked, until the change it allows is made. */
    private final java.util.Set<String> verified = new java.util.HashSet<>();
    /** The number each alarm host ("data" of the older notify-number page) sends its alarm notices to. */
    public final Map<String, String> notifyPhones = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInServer server = new StandInServer();
        server.start(port);
        System.out.println("stand-in server on " + server.base() + " (-D" + "hapseemate.server=" + server.base() + ")");
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port); returns this. */
    public synchronized StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadShop();
        return this;
    }

    /** The older shop's own catalogue, stubs/server/shop.json: its products and its services' options. */
    private void loadShop() throws IOException {
        JsonObject shop = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/shop.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : shop.getAsJsonArray("products")) {
            Product product = gson.fromJson(e, Product.class);
            products.put(product.productId, product);
        }
        for (JsonElement e : shop.getAsJsonArray("services")) services.add(gson.fromJson(e, ServiceItem.class));
    }

    /** Not under the server's lock: stop waits for the request being handled, which may be waiting for that lock. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = http;
            http = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** The base URL: the value for the hapseemate.server setting. */
    public String base() {
        return base;
    }

    /** Adds an alarm message for a device, as a camera's alarm would. */
    public synchronized Message addMessage(String did, int etype) {
        Message m = new Message();
        m.id = nextId++;
        m.did = did;
        m.etype = etype;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        String type = "application/json; charset=UTF-8";
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] raw = readBytes(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = null;
            List<byte[]> files = new ArrayList<>();
            if (body.trim().startsWith("{")) {
                json = JsonParser.parseString(body).getAsJsonObject();
            } else if (contentType == null || !contentType.startsWith("multipart/")) {
                parseForm(body, p);
            } else {
                parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), p, files);
            }
            String sid = ex.getRequestHeaders().getFirst("sid");
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/cloud/file/") || path.startsWith("/forum/image/") || path.startsWith("/oss/")) {
                byte[] clip = path.startsWith("/forum/image/") ? forumImage(path)
                        : path.startsWith("/oss/") ? ossFiles.get(path.substring(5)) : cloudFile(path);
                ex.getResponseHeaders().set("Content-Type", "video/mp2t");
                ex.sendResponseHeaders(clip == null ? 404 : 200, clip == null ? -1 : clip.length);
                try (OutputStream os = ex.getResponseBody()) {
                    if (clip != null) os.write(clip);
                }
                return;
            }
            synchronized (this) {
                answer = path.startsWith("/topic/") || path.startsWith("/circle/") || path.startsWith("/follow/")
                        ? forum(path, jsonFields(p, json), files) : route(path, p, json, sid == null ? p.get("JSESSIONID") : sid);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found");
                return;
            }
            if (answer.startsWith("<")) {
                type = "text/html; charset=UTF-8";
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
            return;
        }
        send(ex, 200, type, answer);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A multipart form: its fields into p, the contents of its file parts into files. */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, String> p, List<byte[]> files) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, split).contains("filename=")) {
                files.add(value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private String route(String path, Map<String, String> p, JsonObject json, String sid) throws Exception {
        switch (path) {
            case "/domainname/all": return rootLookup();
            // account
            case "/user/checkAccount": return checkAccount(p);
            case "/user/vfcode": return vfcode(p);
            case "/user/checkVfcode": return checkVfcode(p, sid);
            case "/user/register": return register(p, sid);
            case "/user/login": return login(p);
            case "/user/tokenLogin": return tokenLogin(p);
            case "/user/forgetPwd": return forgetPwd(p, sid);
            case "/user/changePhone": return changeAccount(p, sid, true);
            case "/user/changeEmail": return changeAccount(p, sid, false);
            case "/user/delete": return deleteUser(p);
            case "/user/threeLogin": return status("-2", "third-party sign-in is not available");
            case "/user/threeOff": return byToken(p.get("token")) == null ? status("-3", "token invalid") : ok(userData(byToken(p.get("token"))));
            case "/user/login.html": return oldLogin(p);
            case "/user/checkaccount.html": return oldCheckAccount(p.get("email_phone"));
            case "/user/reg.html": return oldRegister(p);
            case "/user/getvfcode.html": return oldVfcode(p.get("email_phone"));
            case "/user/check_vfcode.html": return oldCheckCode(sid, p.get("vfcode"));
            case "/user/modename.html": return oldRename(p);
            case "/user/modphone.html": return oldChangeAccount(p, p.get("phone"), true);
            case "/user/modemail.html": return oldChangeAccount(p, p.get("email"), false);
            case "/user/forgetpwd.html": return oldPassword(p);
            case "/cloudservice/updatenotifyphone.html": return notifyPhone(p);
            // the older shop (orders are never paid)
            case "/prod/info.html": return productInfo(p);
            case "/prod/image.html": return productImages(p);
            case "/service/info.html": return serviceInfo(p);
            case "/service/detailimgs.html": return serviceImages(p);
            case "/manual.php": return page("Manual", "Manual (language " + p.get("language") + ").");
            case "/cart/list.html": return cartList(p);
            case "/cart/add.html": return cartAdd(p);
            case "/cart/update.html": return cartUpdate(p);
            case "/cart/delete.html": return cartDelete(p.get("cid"));
            case "/cart/delete2.html": return cartDelete(p.get("cids"));
            case "/cloudservice/whichdayofmonth.html": return noticeDays(p);
            case "/cloudservice/dayrecords.html": return noticeRecords(p);
            case "/receipt/list.html": return receiptList(p);
            case "/receipt/add.html": return receiptAdd(p);
            case "/receipt/modify.html": return receiptModify(p);
            case "/receipt/del.html": return receiptDelete(p);
            case "/alioss/geturl.html": return ossFiles.containsKey(p.get("key"))
                    ? "{\"status\":\"0\",\"signurl\":" + gson.toJson(base + "/oss/" + p.get("key")) + "}"
                    : "{\"status\":\"-2\",\"result\":\"no such file\"}";
            case "/order/pay.html": return "{\"code\":\"-1\",\"paid\":false}";
            // devices and sharing
            case "/device/list": return deviceList(p);
            case "/device/add": return deviceAdd(p);
            case "/device/delete": return deviceDelete(p);
            case "/device/updateName": return deviceUpdate(p, true);
            case "/device/updatePwd": return deviceUpdate(p, false);
            case "/device/share": return share(p);
            case "/device/shareUsers": return shareUsers(p);
            case "/device/unshare": return unshare(p);
            case "/device/shareAccess": return shareAccess(p);
            case "/device/shareSign": return shareSign(p);
            case "/device/shareByQrcode": return shareByQrcode(p);
            case "/device/did": return pairedDid(p);
            // versions, device types, banners, ads
            case "/public/checkVer": return "{\"status\":\"200\",\"ver\":" + forceVer + ",\"massage\":" + gson.toJson(forceMessage) + "}";
            case "/public/deviceType": return deviceTypes();
            case "/public/banner": return "{\"status\":\"0\",\"data\":" + banners + "}";
            case "/public/advSwitch": return "{\"status\":0,\"ver\":0,\"advType\":0}";
            case "/public/advStatus": return status("0", null);
            case "/public/fileList": return "{\"status\":\"200\",\"data\":[]}";
            case "/public/cloudbirds/help": return page("Help", "Help and feedback.");
            case "/privacy": return page("Privacy policy", "Privacy policy.");
            case "/support": return page("Support", "Support.");
            case "/store/apps/details": return storeVersion == null ? page("App", "No release.") : "<html><body><div><span>Current Version</span><span>" + storeVersion + "</span></div></body></html>";
            // cloud storage: never bought
            case "/cloud/auth": return "{\"code\":1,\"error\":\"no cloud storage service\"}";
            case "/cloud/recordSwitch": return recordSwitch(p);
            case "/cloud/monthFlag": return "{\"code\":0,\"date\":" + gson.toJson(p.get("ym")) + ",\"data\":" + gson.toJson(cloudDays(p.get("did"), p.get("ym"))) + "}";
            case "/cloud/tsList": return "{\"code\":0,\"date\":" + gson.toJson(p.get("date")) + ",\"data\":" + cloudTsList(p.get("did"), p.get("date")) + "}";
            case "/cloud/download": return "{\"code\":0,\"data\":" + gson.toJson(cloudDownload(p)) + "}";
            case "/cloud/delete": cloudDelete(p); return "{\"code\":0,\"status\":\"0\"}";
            case "/cloud/buy": return page("Cloud storage", "Cloud storage is not purchased for this device.");
            case "/cloud/orderInfo": return orderInfo(p);
            case "/cloud/card": return page("4G card", "No 4G card service.");
            case "/cloud/wechatToken": return "{\"errcode\":40001,\"errmsg\":\"not available\"}";
            case "/cloud/warranty": return warranty(json);
            // push
            case "/push/mapping": return mapping(p);
            case "/push/unmapping": return unmapping(p);
            case "/push/delMappings": return delMappings(p);
            case "/push/sync": return sync(p);
            case "/push/alarm": return alarm(p);
            case "/push/messages": return queryMessages(p);
            case "/push/cleanMessages": return cleanMessages(p);
            case "/push/versionCheck": return versionCheck(json);
            // what the cameras report: an alarm, and the pairing (QR code) whose Wi-Fi they joined
            case "/camera/alarm": return cameraAlarm(p.get("did"), parseInt(p.get("etype")), p.get("pic"));
            case "/camera/pair": return cameraPair(p.get("relatInfo"), p.get("did"));
            default: return firmwarePages.get(path);
        }
    }

    // ---------------------------------------------------------------- replies

    // ---------------------------------------------------------------- the older forum

    private static Map<String, String> jsonFields(Map<String, String> p, JsonObject json) {
        if (json != null) {
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return p;
    }

    private Topic topic(String id) {
        for (Topic t : topics) {
            if (String.valueOf(t.topicId).equals(id)) return t;
        }
        return null;
    }

    private Topic newTopic(Map<String, String> p) {
        Topic t = new Topic();
        t.topicId = nextId++;
        t.userId = parseInt(p.get("userid"));
        t.content = p.get("content");
        t.type = p.get("type");
        t.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        topics.add(t);
        return t;
    }

    private String forum(String path, Map<String, String> p, List<byte[]> files) {
        Topic topic = topic(p.get("topicid"));
        switch (path) {
            case "/topic/add.html": {
                Topic t = newTopic(p);
                for (byte[] file : files) {
                    forumImages.add(file);
                    t.imageList.add(Map.of("url", base + "/forum/image/" + (forumImages.size() - 1), "type", "1"));
                }
                return "{\"status\":\"0\",\"data\":\"" + t.topicId + "\"}";
            }
            case "/topic/list.html": {
                List<Topic> mine = new ArrayList<>();
                for (int i = topics.size() - 1; i >= 0; i--) {
                    if (String.valueOf(topics.get(i).userId).equals(p.get("userid"))) mine.add(topics.get(i));
                }
                int size = parseInt(p.get("pagesize"));
                int from = (parseInt(p.get("pageno")) - 1) * size;
                return from >= mine.size() ? code("-2", null) : code("0", mine.subList(from, Math.min(mine.size(), from + size)));
            }
            case "/topic/delete.html": return code(topic != null && topics.remove(topic) ? "0" : "-2", null);
            case "/follow/concern.html": {
                java.util.Set<String> followed = follows.computeIfAbsent(p.get("userid"), k -> new java.util.HashSet<>());
                boolean changed = "0".equals(p.get("state")) ? followed.add(p.get("followuserid")) : followed.remove(p.get("followuserid"));
                return code(changed ? "0" : "-2", null);
            }
            case "/circle/reply.html": {
                if (topic == null) return code("-2", null);
                Reply r = new Reply();
                r.replyId = nextId++;
                r.topicId = topic.topicId;
                r.userId = parseInt(p.get("userid"));
                r.toUserId = parseInt(p.get("touserid"));
                r.content = p.get("content");
                topic.replyList.add(r);
                return code("0", String.valueOf(r.replyId));
            }
            case "/circle/deletereply.html":
                for (Topic t : topics) {
                    if (t.replyList.removeIf(r -> String.valueOf(r.replyId).equals(p.get("replyid")))) return code("0", null);
                }
                return code("-2", null);
            case "/circle/zan.html": {
                if (topic == null) return code("-2", null);
                java.util.Set<String> likers = zans.computeIfAbsent(topic.topicId, k -> new java.util.HashSet<>());
                boolean changed = "1".equals(p.get("flg")) ? likers.add(p.get("userid")) : likers.remove(p.get("userid"));
                topic.zanCount = likers.size();
                return code(changed ? "0" : "-2", null);
            }
            case "/circle/share.html": {
                if (topic == null) return code("-2", null);
                topic.shareCount++;
                Topic t = newTopic(p);
                t.type = topic.type;
                t.imageList.addAll(topic.imageList);
                return code("0", String.valueOf(t.topicId));
            }
            default: return null;
        }
    }

    private synchronized byte[] forumImage(String path) {
        int n = parseInt(path.substring("/forum/image/".length()));
        return n >= 0 && n < forumImages.size() ? forumImages.get(n) : null;
    }

    private String status(String status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (error != null) o.addProperty("error", error);
        return o.toString();
    }

    private String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.add("data", gson.toJsonTree(data));
        return o.toString();
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    private String rootLookup() throws Exception {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("cloud", encrypt(base));
        data.put("privacy", encrypt(base + "/privacy"));
        data.put("user", encrypt(base));
        data.put("version", encrypt(base));
        data.put("push", encrypt(base));
        data.put("support", encrypt(base + "/support"));
        return ok(data);
    }

    // ---------------------------------------------------------------- account

    private static boolean isAccount(String s) {
        return s != null && (s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || s.matches("\\+?\\d{5,15}"));
    }

    private User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    private User byId(int id) {
        for (User u : users.values()) {
            if (u.id == id) return u;
        }
        return null;
    }

    private Map<String, Object> userData(User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", String.valueOf(u.id));
        d.put("phone", u.phone);
        d.put("email", u.email);
        d.put("pwd", encryptQuiet(u.pwd));
        d.put("token", u.token);
        d.put("userType", "0");
        return d;
    }

    private String checkAccount(Map<String, String> p) {
        String account = p.get("email_phone");
        if (!isAccount(account)) return status("-2", "invalid account");
        return users.containsKey(account) ? status("-4", "account exists") : status("-3", "no such account");
    }

    /**
     * The first request gets a signing key (status "1", the key AES-encrypted); the signed repeat
     * (sign = the request fields with signKey, RSA-encrypted) gets the code sent and the session id
     * of the code (status "0").
     */
    private String vfcode(Map<String, String> p) throws Exception {
        String sign = p.get("sign");
        if (sign == null) {
            String account = p.get("email_phone");
            if (!isAccount(account)) return status("-2", "invalid account");
            String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            signKeys.put(account, key);
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("data", encrypt(key));
            return o.toString();
        }
        Map<String, String> signed = new HashMap<>();
        parseSigned(rsaDecrypt(sign), signed);
        String account = signed.get("email_phone");
        String key = account == null ? null : signKeys.remove(account);
        if (key == null || !key.equals(signed.get("signKey"))) return status("-2", "bad sign");
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("data", sendCode(account));
        return o.toString();
    }

    /** A new code for the account, printed instead of sent; returns the session id that finds it. */
    private String sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        System.out.println("stand-in server: code for " + account + ": " + code);
        Session s = new Session();
        s.account = account;
        s.code = code;
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, s);
        return sid;
    }

    private static void parseSigned(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(pair.substring(0, i), pair.substring(i + 1));
        }
    }

    /** null when the code is right, else the error reply: "-13" no such session, "-14" wrong code. */
    private String checkCode(String sid, String code, String wrongStatus) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) return status("-13", "code expired");
        if (!s.code.equals(code)) return status(wrongStatus, "wrong code");
        return null;
    }

    private String checkVfcode(Map<String, String> p, String sid) {
        String err = checkCode(sid, p.get("vfcode"), "-4");
        return err != null ? err : status("0", null);
    }

    private String register(Map<String, String> p, String sid) {
        String err = checkCode(sid, p.get("vfcode"), "-14");
        if (err != null) return err;
        String account = sessions.get(sid).account;
        if (!account.equals(p.get("name"))) return status("-2", "invalid account");
        if (users.containsKey(account)) return status("-4", "account exists");
        String pwd = decryptQuiet(p.get("pwd"));
        if (pwd.isEmpty()) return status("-5", "invalid password");
        User u = new User();
        u.id = nextId++;
        if (account.contains("@")) u.email = account; else u.phone = account;
        u.pwd = pwd;
        users.put(account, u);
        sessions.remove(sid);
        return status("0", null);
    }

    private String login(Map<String, String> p) {
        User u = users.get(p.get("name"));
        if (u == null || !u.pwd.equals(decryptQuiet(p.get("pwd")))) return status("-2", "wrong account or password");
        u.token = UUID.randomUUID().toString().replace("-", "");
        return ok(userData(u));
    }

    /** The older screens' login: the password as typed, answered as {code, data} with the user. */
    private String oldLogin(Map<String, String> p) {
        User u = users.get(p.get("name"));
        JsonObject o = new JsonObject();
        if (u == null || !u.pwd.equals(p.get("pwd"))) {
            o.addProperty("code", "-2");
            o.addProperty("ret", "-2");
            return o.toString();
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = new JsonObject();
        d.addProperty("userId", String.valueOf(u.id));
        d.addProperty("phone", u.phone);
        d.addProperty("email", u.email);
        d.addProperty("token", u.token);
        o.addProperty("code", "0");
        o.addProperty("ret", "0");
        o.add("data", d);
        return o.toString();
    }

    /** The older account screens' reply: the result under code, status, ret and data alike (data, when given, instead). */
    private static String old(String result, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", result);
        o.addProperty("code", result);
        o.addProperty("status", result);
        o.addProperty("data", data == null ? result : data);
        return o.toString();
    }

    /**
     * "-2" not an account, "-3" free; an existing one is "-4" under code and ret (the register and
     * phone pages' reading) and "-10" under status (the forgotten-password page's: go on to the code).
     */
    private String oldCheckAccount(String account) {
        if (!isAccount(account)) return old("-2", null);
        if (!users.containsKey(account)) return old("-3", null);
        JsonObject o = JsonParser.parseString(old("-4", null)).getAsJsonObject();
        o.addProperty("status", "-10");
        return o.toString();
    }

    /** The account must have passed a code check. */
    private String oldRegister(Map<String, String> p) {
        String account = p.get("name");
        if (!verified.remove(account)) return old("-2", null);
        if (users.containsKey(account)) return old("-4", null);
        String pwd = p.get("pwd");
        if (pwd == null || pwd.isEmpty()) return old("-5", null);
        User u = new User();
        u.id = nextId++;
        if (account.contains("@")) u.email = account; else u.phone = account;
        u.pwd = pwd;
        users.put(account, u);
        return old("0", null);
    }

    /** A code sent to the account, without signing; the data is the session id the check names. */
    private String oldVfcode(String account) {
        if (!isAccount(account)) return old("-2", null);
        return old("0", sendCode(account));
    }

    private String oldCheckCode(String sid, String code) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) return old("-3", null);
        if (!s.code.equals(code)) return old("-4", null);
        sessions.remove(sid);
        verified.add(s.account);
        return old("0", null);
    }

    private String oldRename(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null) return old("-3", null);
        u.name = p.get("name");
        return old("0", null);
    }

    /** The new phone or e-mail must have passed a code check. */
    private String oldChangeAccount(Map<String, String> p, String account, boolean phone) {
        User u = byToken(p.get("token"));
        if (u == null) return old("-3", null);
        if (!verified.remove(account) || users.containsKey(account)) return old("-2", null);
        rekey(u, account, phone);
        return old("0", null);
    }

    /** Logged in: the old password is checked; else the account must have passed a code check. */
    private String oldPassword(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null) {
            u = users.get(p.get("email_phone"));
            if (u == null) return old("-2", null);
            if (!verified.remove(p.get("email_phone"))) return old("-4", null);
        } else if (!u.pwd.equals(p.get("oldp"))) {
            return old("-5", null);
        }
        String pwd = p.get("newp");
        if (pwd == null || pwd.isEmpty()) return old("-6", null);
        u.pwd = pwd;
        return old("0", null);
    }

    /** The old number must be the one kept (any, when none is), the new one must have passed a code check. */
    private String notifyPhone(Map<String, String> p) {
        String kept = notifyPhones.get(p.get("data"));
        if (kept != null && !kept.equals(p.get("oldphone"))) return status("-42", "old number wrong");
        if (!verified.remove(p.get("newphone"))) return status("-1", "number not checked");
        notifyPhones.put(p.get("data"), p.get("newphone"));
        return status("0", null);
    }

    private String code(String code, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (data != null) o.add("data", gson.toJsonTree(data));
        return o.toString();
    }

    private String productInfo(Map<String, String> p) {
        Product product = products.get(Integer.valueOf(p.get("pid")));
        return product == null ? code("-2", null) : code("0", product);
    }

    private String productImages(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (Image image : productImages) {
            if (String.valueOf(image.owner).equals(p.get("pid")) && image.type.equals(p.get("type"))) {
                JsonObject o = new JsonObject();
                o.addProperty("imgpath", image.url);
                list.add(o);
            }
        }
        return list.size() == 0 ? code("-2", null) : code("0", list);
    }

    private String serviceInfo(Map<String, String> p) {
        if (byToken(p.get("token")) == null) return code("-3", null);
        List<ServiceItem> found = new ArrayList<>();
        for (ServiceItem item : services) {
            if (String.valueOf(item.serviceId).equals(p.get("serid"))) found.add(item);
        }
        return found.isEmpty() ? code("-2", null) : code("0", found);
    }

    private String serviceImages(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (Image image : serviceImages) {
            if (String.valueOf(image.owner).equals(p.get("pno"))
                    && (image.type.equals(p.get("imgtype1")) || image.type.equals(p.get("imgtype2")))) {
                JsonObject o = new JsonObject();
                o.addProperty("url", image.url);
                o.addProperty("imageType", image.type);
                list.add(o);
            }
        }
        return list.size() == 0 ? code("-2", null) : code("0", list);
    }

    /** The days of month "yyyy-M" with notices of a type for a device: status, count, data [{day}]. */
    private String noticeDays(Map<String, String> p) {
        String[] ym = p.get("month").split("-");
        String prefix = String.format("%s-%02d-", ym[0], Integer.parseInt(ym[1]));
        JsonArray days = new JsonArray();
        for (Notice n : notices) {
            if (n.did.equals(p.get("did")) && n.type.equals(p.get("type")) && n.day.startsWith(prefix)) {
                JsonObject d = new JsonObject();
                d.addProperty("day", String.valueOf(Integer.parseInt(n.day.substring(8))));
                days.add(d);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", days.size() == 0 ? "-40" : "0");
        o.addProperty("count", String.valueOf(days.size()));
        o.add("data", days);
        return o.toString();
    }

    private String noticeRecords(Map<String, String> p) {
        List<Notice> found = new ArrayList<>();
        for (Notice n : notices) {
            if (n.did.equals(p.get("did")) && n.type.equals(p.get("type")) && n.day.equals(p.get("day"))) found.add(n);
        }
        return ok(found);
    }

    private String receiptList(Map<String, String> p) {
        if (byToken(p.get("token")) == null) return code("-3", null);
        List<JsonObject> list = receipts.get(p.get("token"));
        return list == null || list.isEmpty() ? code("-2", null) : code("0", list);
    }

    private String receiptAdd(Map<String, String> p) {
        if (byToken(p.get("token")) == null) return code("-3", null);
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId++);
        receiptFields(a, p);
        receipts.computeIfAbsent(p.get("token"), k -> new ArrayList<>()).add(a);
        return code("0", String.valueOf(a.get("id").getAsInt()));
    }

    private JsonObject receipt(Map<String, String> p) {
        for (JsonObject a : receipts.getOrDefault(p.get("token"), new ArrayList<>())) {
            if (a.get("id").getAsString().equals(p.get("id"))) return a;
        }
        return null;
    }

    private String receiptModify(Map<String, String> p) {
        if (byToken(p.get("token")) == null) return code("-3", null);
        JsonObject a = receipt(p);
        if (a == null) return code("-8", null);
        receiptFields(a, p);
        return code("0", null);
    }

    private String receiptDelete(Map<String, String> p) {
        if (byToken(p.get("token")) == null) return code("-3", null);
        JsonObject a = receipt(p);
        return a != null && receipts.get(p.get("token")).remove(a) ? code("0", null) : code("-2", null);
    }

    private static void receiptFields(JsonObject a, Map<String, String> p) {
        for (String[] f : new String[][]{{"name", "name"}, {"phone", "phone"}, {"province", "prov"}, {"city", "city"},
                {"county", "county"}, {"address", "address"}, {"zipcode", "zipcode"}, {"defaultFlag", "default"}}) {
            a.addProperty(f[0], p.get(f[1]));
        }
    }

    private String cartList(Map<String, String> p) {
        List<CartLine> cart = carts.get(p.get("token"));
        if (byToken(p.get("token")) == null) return code("-3", null);
        if (cart == null || cart.isEmpty()) return code("-2", null);
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        JsonArray combos = new JsonArray();
        for (CartLine line : cart) {
            line.count = line.quantity;
            ("1".equals(line.type) ? items : combos).add(gson.toJsonTree(line));
        }
        data.add("cartItems", items);
        data.add("comboItems", combos);
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.add("data", data);
        return o.toString();
    }

    private String cartAdd(Map<String, String> p) {
        if (byToken(p.get("token")) == null) return code("-3", null);
        Product product = products.get(Integer.valueOf(p.get("pid")));
        CartLine line = new CartLine();
        line.cartId = nextId++;
        line.productId = Integer.parseInt(p.get("pid"));
        line.type = p.get("type");
        line.name = product == null ? "" : product.name;
        line.price = product == null ? 0 : product.price;
        for (ServiceItem item : "1".equals(line.type) ? services : new ArrayList<ServiceItem>()) {
            if (item.id == line.productId) {
                line.name = item.name;
                line.price = item.price;
            }
        }
        line.quantity = Integer.parseInt(p.get("num"));
        carts.computeIfAbsent(p.get("token"), k -> new ArrayList<>()).add(line);
        return code("0", String.valueOf(line.cartId));
    }

    private CartLine cartLine(int cartId) {
        for (List<CartLine> cart : carts.values()) {
            for (CartLine line : cart) {
                if (line.cartId == cartId) return line;
            }
        }
        return null;
    }

    private String cartUpdate(Map<String, String> p) {
        CartLine line = cartLine(Integer.parseInt(p.get("cid")));
        int quantity = line == null ? 0 : line.quantity + Integer.parseInt(p.get("num"));
        if (quantity < 1) return code("-2", null);
        line.quantity = quantity;
        return code("0", null);
    }

    private String cartDelete(String cids) {
        boolean found = false;
        for (String cid : cids.split(",")) {
            CartLine line = cartLine(Integer.parseInt(cid.trim()));
            for (List<CartLine> cart : carts.values()) {
                found |= cart.remove(line);
            }
        }
        return code(found ? "0" : "-2", null);
    }

    private String tokenLogin(Map<String, String> p) {
        User u = byToken(p.get("tk"));
        return u == null ? status("-3", "token invalid") : ok(userData(u));
    }

    /** With a code session: the forgotten password is reset; without: the old password is checked. */
    private String forgetPwd(Map<String, String> p, String sid) {
        User u;
        if (sid != null && sessions.containsKey(sid)) {
            String err = checkCode(sid, p.get("vfcode"), "-14");
            if (err != null) return err;
            u = users.get(sessions.get(sid).account);
            if (u == null) return status("-2", "no such account");
            sessions.remove(sid);
        } else {
            u = byToken(p.get("token"));
            if (u == null) return status("-4", "not logged in");
            if (!u.pwd.equals(decryptQuiet(p.get("oldp")))) return status("-5", "old password wrong");
        }
        String pwd = decryptQuiet(p.get("newp"));
        if (pwd.isEmpty()) return status("-6", "password empty");
        u.pwd = pwd;
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("data", u.token);
        return o.toString();
    }

    private String changeAccount(Map<String, String> p, String sid, boolean phone) {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        String err = checkCode(sid, p.get("vfcode"), "-14");
        if (err != null) return err;
        String account = sessions.remove(sid).account;
        if (users.containsKey(account)) return status("-2", "account exists");
        rekey(u, account, phone);
        return status("0", null);
    }

    /** The user's phone or mail becomes the account; the user is kept under it. */
    private void rekey(User u, String account, boolean phone) {
        users.values().remove(u);
        if (phone) u.phone = account; else u.email = account;
        users.put(account, u);
    }

    private String deleteUser(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null || !String.valueOf(u.id).equals(p.get("id"))) return status("-3", "token invalid");
        users.values().remove(u);
        devices.removeIf(d -> d.userId == u.id);
        return status("0", null);
    }

    // ---------------------------------------------------------------- devices

    private Dev device(int userId, String did) {
        for (Dev d : devices) {
            if (d.userId == userId && d.did.equals(did)) return d;
        }
        return null;
    }

    private Dev owned(String did) {
        for (Dev d : devices) {
            if (!d.shared && d.did.equals(did)) return d;
        }
        return null;
    }

    private Map<String, Object> camera(Dev d) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", d.id);
        c.put("uid", encryptQuiet(d.did));
        c.put("pwd", encryptQuiet(d.pwd));
        c.put("name", d.name);
        c.put("type", d.type);
        c.put("isShareDevice", d.shared);
        c.put("shareDeviceId", d.shareId);
        c.put("shareAccess", d.access);
        c.put("masterId", d.masterId);
        User master = byId(d.masterId);
        c.put("masterAccount", master == null ? "" : (master.phone.isEmpty() ? master.email : master.phone));
        c.put("suitState", d.suitState);
        c.put("recordSwitch", d.recordSwitch);
        c.put("bucketName", "");
        return c;
    }

    private String deviceList(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        List<Object> list = new ArrayList<>();
        for (Dev d : devices) {
            if (d.userId == u.id) list.add(camera(d));
        }
        return ok(list);
    }

    private String deviceAdd(Map<String, String> p) {
        User u = byToken(p.get("utoken"));
        if (u == null) return status("-7", "token invalid");
        String did = decryptQuiet(p.get("did"));
        if (did.isEmpty()) return status("-2", "invalid did");
        if (p.get("name") == null || p.get("name").isEmpty()) return status("-3", "invalid name");
        if (device(u.id, did) != null) return status("-5", "already added");
        Dev d = new Dev();
        d.id = nextId++;
        d.userId = u.id;
        d.masterId = u.id;
        d.did = did;
        d.pwd = decryptQuiet(p.get("pwd"));
        d.name = p.get("name");
        d.type = p.get("type");
        devices.add(d);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("deviceId", String.valueOf(d.id));
        data.put("shareId", "0");
        data.put("suitState", d.suitState);
        data.put("bucketName", "");
        data.put("recordSwitch", "0");
        return ok(data);
    }

    private String deviceDelete(Map<String, String> p) {
        User u = byToken(p.get("utoken"));
        if (u == null) return status("-3", "token invalid");
        Dev d = device(u.id, decryptQuiet(p.get("did")));
        if (d == null) return status("-2", "no such device");
        devices.remove(d);
        if (!d.shared) devices.removeIf(x -> x.shared && x.did.equals(d.did) && x.masterId == u.id);
        return status("0", null);
    }

    private String deviceUpdate(Map<String, String> p, boolean name) {
        User u = byToken(p.get("utoken"));
        if (u == null) return status("-3", "token invalid");
        Dev d = device(u.id, decryptQuiet(p.get("did")));
        if (d == null) return status("-2", "no such device");
        if (name) d.name = p.get("name"); else d.pwd = decryptQuiet(p.get("pwd"));
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("data", "");
        return o.toString();
    }

    private Dev shareTo(User master, Dev own, User friend, int access) {
        Dev d = new Dev();
        d.id = nextId++;
        d.userId = friend.id;
        d.did = own.did;
        d.pwd = own.pwd;
        d.name = own.name;
        d.type = own.type;
        d.shared = true;
        d.masterId = master.id;
        d.shareId = d.id;
        d.access = access;
        devices.add(d);
        return d;
    }

    private String share(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        Dev own = device(u.id, p.get("did"));
        User friend = users.get(p.get("toAccount"));
        if (own == null || own.shared || friend == null || friend == u) return status("-4", "invalid user");
        if (device(friend.id, own.did) != null) return status("-7", "already shared");
        return ok(shareTo(u, own, friend, parseInt(p.get("access"))).shareId);
    }

    private String shareUsers(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        List<Object> list = new ArrayList<>();
        for (Dev d : devices) {
            if (d.shared && d.masterId == u.id && d.did.equals(p.get("did"))) {
                User f = byId(d.userId);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", d.userId);
                m.put("phone", f == null ? "" : f.phone);
                m.put("email", f == null ? "" : f.email);
                m.put("sharedId", d.shareId);
                m.put("access", d.access);
                list.add(m);
            }
        }
        return ok(list);
    }

    private Dev sharedEntry(User master, Map<String, String> p) {
        for (Dev d : devices) {
            if (d.shared && d.masterId == master.id && String.valueOf(d.shareId).equals(p.get("shareId"))) return d;
        }
        return null;
    }

    private String unshare(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        Dev d = sharedEntry(u, p);
        if (d == null) return status("-2", "no such share");
        devices.remove(d);
        return status("0", null);
    }

    private String shareAccess(Map<String, String> p) {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        Dev d = sharedEntry(u, p);
        if (d == null) return status("-2", "no such share");
        d.access = parseInt(p.get("access"));
        return status("0", null);
    }

    /** How long a share QR code is accepted after it was made. */
    private static final long SHARE_CODE_LIFE = 30 * 60 * 1000L;

    private static String sign(int masterId, String did, String deviceId, String access, String time) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] h = md.digest((masterId + "|" + did + "|" + deviceId + "|" + access + "|" + time + "|stand-in").getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", h[i]));
        return sb.toString();
    }

    private String shareSign(Map<String, String> p) throws Exception {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        if (device(u.id, p.get("did")) == null) return status("-2", "no such device");
        return ok(sign(u.id, p.get("did"), p.get("deviceId"), p.get("access"), p.get("time")));
    }

    private String shareByQrcode(Map<String, String> p) throws Exception {
        User u = byToken(p.get("token"));
        if (u == null) return status("-3", "token invalid");
        int masterId = parseInt(p.get("masterId"));
        User master = byId(masterId);
        Dev own = master == null ? null : device(masterId, p.get("did"));
        if (own == null || !sign(masterId, p.get("did"), p.get("deviceId"), p.get("access"), p.get("time")).equals(p.get("sign"))) {
            return status("-5", "invalid share code");
        }
        if (System.currentTimeMillis() - Long.parseLong(p.get("time")) > SHARE_CODE_LIFE) return status("-6", "share code expired");
        if (u == master || device(u.id, own.did) != null) return status("-7", "already added");
        return ok(shareTo(master, own, u, parseInt(p.get("access"))).shareId);
    }

    private String pairedDid(Map<String, String> p) {
        if (byToken(p.get("tk")) == null) return status("-6", "not logged in");
        List<String> dids = pairings.get(p.get("relatInfo"));
        if (dids == null || dids.isEmpty()) return status("-2", "no did yet");
        List<Object> list = new ArrayList<>();
        for (String did : dids) {
            Map<String, String> m = new HashMap<>();
            m.put("did", did);
            list.add(m);
        }
        return ok(list);
    }

    private String deviceTypes() {
        List<Object> types = new ArrayList<>();
        String[][] rows = {{"1", "01", "Camera", "scanCodeAddModel,networkCableAddModel,hostAddModel"},
                {"2", "09", "Battery camera", "scanCodeAddModel,acousticWaveAddModel"}};
        for (String[] r : rows) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", parseInt(r[0]));
            t.put("bigType", 1);
            t.put("bigName", "Cameras");
            t.put("devType", r[1]);
            t.put("devName", r[2]);
            t.put("connectType", r[3]);
            t.put("imgPath", "");
            types.add(t);
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("bigType", 1);
        group.put("bigName", "Cameras");
        group.put("list", types);
        List<Object> data = new ArrayList<>();
        data.add(group);
        return ok(data);
    }

    // ---------------------------------------------------------------- cloud

    /** Cloud clips a camera uploaded: did -> day (yyyyMMdd) -> ts (channel digit, HHmmss) -> clip. */
    public final Map<String, TreeMap<String, TreeMap<String, CloudClip>>> cloudClips = new HashMap<>();

    /** One uploaded clip: its length in seconds and its MPEG-TS bytes. */
    public static final class CloudClip {
        public int seconds;
        public byte[] data;
    }

    /** Keeps a clip as a camera's upload would. */
    public synchronized void addCloudClip(String did, String day, String ts, int seconds, byte[] data) {
        CloudClip c = new CloudClip();
        c.seconds = seconds;
        c.data = data;
        cloudClips.computeIfAbsent(did, k -> new TreeMap<>()).computeIfAbsent(day, k -> new TreeMap<>()).put(ts, c);
    }

    private TreeMap<String, CloudClip> cloudDay(String did, String day) {
        return cloudClips.getOrDefault(did, new TreeMap<>()).getOrDefault(day, new TreeMap<>());
    }

    /** The days (dd) of the month yyyyMM that hold clips. */
    private List<String> cloudDays(String did, String ym) {
        List<String> days = new ArrayList<>();
        for (Map.Entry<String, TreeMap<String, CloudClip>> e : cloudClips.getOrDefault(did, new TreeMap<>()).entrySet()) {
            if (e.getKey().startsWith(String.valueOf(ym)) && !e.getValue().isEmpty()) days.add(e.getKey().substring(6));
        }
        return days;
    }

    /** The day's clips as one played file (all clips in a row) and its list of ts and lengths. */
    private String cloudTsList(String did, String day) {
        TreeMap<String, CloudClip> clips = cloudDay(did, day);
        if (clips.isEmpty()) return "[]";
        JsonArray list = new JsonArray();
        for (Map.Entry<String, CloudClip> e : clips.entrySet()) {
            JsonObject ts = new JsonObject();
            ts.addProperty("ts", e.getKey());
            ts.addProperty("tslt", String.valueOf(e.getValue().seconds));
            list.add(ts);
        }
        JsonObject file = new JsonObject();
        file.addProperty("playUrl", base + "/cloud/file/" + did + "/" + day + ".ts");
        file.add("list", list);
        JsonArray data = new JsonArray();
        data.add(file);
        return data.toString();
    }

    /** The addresses of the clips from the one holding ts on, until tslt seconds are covered. */
    private List<String> cloudDownload(Map<String, String> p) {
        List<String> urls = new ArrayList<>();
        TreeMap<String, CloudClip> clips = cloudDay(p.get("did"), p.get("date"));
        String first = clips.floorKey(String.valueOf(p.get("ts")));
        int left = parseInt(p.get("tslt"));
        for (Map.Entry<String, CloudClip> e : (first == null ? clips : clips.tailMap(first, true)).entrySet()) {
            if (left <= 0) break;
            urls.add(base + "/cloud/file/" + p.get("did") + "/" + p.get("date") + "/" + e.getKey() + ".ts");
            left -= e.getValue().seconds;
        }
        return urls;
    }

    /** Deletes the day's clips up to and including ts. */
    private void cloudDelete(Map<String, String> p) {
        cloudDay(p.get("did"), p.get("date")).headMap(String.valueOf(p.get("ts")), true).clear();
    }

    /** /cloud/file/did/day.ts: the day's clips in a row; /cloud/file/did/day/ts.ts: one clip. */
    private synchronized byte[] cloudFile(String path) {
        String[] parts = path.substring("/cloud/file/".length()).replace(".ts", "").split("/");
        if (parts.length < 2) return null;
        TreeMap<String, CloudClip> clips = cloudDay(parts[0], parts[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, CloudClip> e : clips.entrySet()) {
            if (parts.length == 2 || e.getKey().equals(parts[2])) out.write(e.getValue().data, 0, e.getValue().data.length);
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    private String recordSwitch(Map<String, String> p) {
        String did = decryptQuiet(p.get("did"));
        int userId = parseInt(p.get("userId"));
        Dev d = device(userId, did);
        if (d == null) return "{\"code\":\"-2\",\"error\":\"no such device\"}";
        d.recordSwitch = parseInt(p.get("state"));
        return "{\"code\":\"0\"}";
    }

    private String orderInfo(Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("state", 0);
        data.addProperty("price", "0");
        data.addProperty("orderNo", p.get("orderNo"));
        data.addProperty("retain1", "");
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return o.toString();
    }

    // ---------------------------------------------------------------- push

    /**
     * The push server answers "200"; only a mapping on the older channel (sent without alias and
     * userId) is answered "0", as its caller reads it.
     */
    private static String pushOk(Map<String, String> p) {
        return p.containsKey("alias") || p.containsKey("userId") ? "200" : "0";
    }

    private Mapping mappingOf(String did) {
        for (Mapping m : mappings.values()) {
            if (m.did.equals(did)) return m;
        }
        Mapping m = new Mapping();
        m.mid = "m" + (nextId++);
        m.did = did;
        mappings.put(m.mid, m);
        return m;
    }

    private String mapping(Map<String, String> p) {
        String did = p.get("did");
        if (did == null || did.isEmpty()) return "{\"status\":\"-1\",\"result\":\"no did\",\"message\":\"no did\"}";
        Mapping m = mappingOf(did);
        m.mob = pushOk(p).equals("200");
        JsonObject o = new JsonObject();
        o.addProperty("status", pushOk(p));
        o.addProperty("result", "ok");
        o.addProperty("mid", m.mid);
        o.addProperty("did", did);
        o.addProperty("ispush", m.ispush);
        o.addProperty("alias", p.getOrDefault("alias", ""));
        return o.toString();
    }

    private String unmapping(Map<String, String> p) {
        String mid = p.get("mid");
        if (mid != null) {
            mappings.remove(mid);
        } else if (p.get("did") != null) {
            mappings.values().removeIf(m -> m.did.equals(p.get("did")));
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "200");
        o.addProperty("result", "ok");
        o.addProperty("mid", mid);
        return o.toString();
    }

    private String delMappings(Map<String, String> p) {
        String mids = p.get("mids");
        if (mids != null) {
            for (String mid : mids.split(",")) mappings.remove(mid);
        }
        return status("200", null);
    }

    private String sync(Map<String, String> p) {
        JsonArray out = new JsonArray();
        String dids = p.get("dids");
        if (dids != null && dids.startsWith("{")) {
            for (JsonElement e : JsonParser.parseString(dids).getAsJsonObject().getAsJsonArray("data")) {
                JsonObject d = e.getAsJsonObject();
                Mapping m = mappingOf(d.get("did").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("did", m.did);
                row.addProperty("mid", m.mid);
                row.addProperty("ispush", m.ispush);
                out.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "200");
        o.addProperty("count", String.valueOf(out.size()));
        o.add("data", out);
        o.addProperty("alias", p.getOrDefault("alias", ""));
        return o.toString();
    }

    private String alarm(Map<String, String> p) {
        Mapping m = mappings.get(p.get("mid"));
        if (m == null) return status("-1", "no such mapping");
        m.ispush = parseInt(p.get("ispush"));
        return status(m.mob ? "200" : "0", null);
    }

    private List<Message> messagesOf(int userId, String did) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (device(userId, m.did) != null && (did == null || did.isEmpty() || did.equals(m.did))) list.add(0, m);
        }
        return list;
    }

    private String queryMessages(Map<String, String> p) {
        int userId = parseInt(decryptQuiet(p.get("userId")));
        if (byId(userId) == null) return "{\"status\":-3,\"message\":\"no such user\"}";
        List<Message> all = messagesOf(userId, p.get("did"));
        int page = Math.max(1, parseInt(p.get("page")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * 20; i < Math.min(all.size(), page * 20); i++) {
            Message m = all.get(i);
            Dev d = device(userId, m.did);
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(m.id));
            row.addProperty("did", m.did);
            row.addProperty("dname", d.name);
            row.addProperty("dsname", "");
            row.addProperty("etype", m.etype);
            row.addProperty("dsIndex", 0);
            row.addProperty("imgPath", m.imgPath);
            row.addProperty("msgTime", String.valueOf(m.time));
            row.addProperty("msgDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(m.time));
            row.addProperty("isShareDevice", String.valueOf(d.shared));
            row.addProperty("suitState", d.suitState);
            data.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "ok");
        o.addProperty("page", page);
        o.addProperty("total", all.size());
        o.add("data", data);
        return o.toString();
    }

    private String cleanMessages(Map<String, String> p) {
        int userId = parseInt(decryptQuiet(p.get("userId")));
        if (byId(userId) == null) return "{\"status\":-3,\"message\":\"no such user\"}";
        String ids = p.get("ids");
        List<Message> own = messagesOf(userId, null);
        if (ids == null || ids.isEmpty()) {
            messages.removeAll(own);
        } else {
            List<String> wanted = java.util.Arrays.asList(ids.split(","));
            messages.removeIf(m -> own.contains(m) && wanted.contains(String.valueOf(m.id)));
        }
        return "{\"status\":200,\"message\":\"ok\"}";
    }

    /**
     * A camera's alarm: kept as a message of the accounts that hold the camera, its snapshot (Base64) in the
     * object store, and pushed (FCM's data) to its mapping if push is on there (ispush 0: the app's switch keeps
     * 0 for on, 1 for off).
     */
    private String cameraAlarm(String did, int etype, String pic) throws IOException {
        Message message = addMessage(did, etype);
        if (pic != null) {
            ossFiles.put("alarm/" + message.id + ".jpg", Base64.getDecoder().decode(pic));
            message.imgPath = base + "/oss/alarm/" + message.id + ".jpg";
        }
        for (Mapping m : mappings.values()) {
            if (!m.did.equals(did) || m.ispush != 0) continue;
            Map<String, String> data = new LinkedHashMap<>();
            data.put("did", did);
            for (Dev d : devices) {
                if (d.did.equals(did)) data.put("dev_name", java.net.URLEncoder.encode(d.name, "UTF-8"));
            }
            data.put("mesg_type", String.valueOf(etype));
            pushes.add(data);
        }
        return status("0", null);
    }

    private String cameraPair(String relatInfo, String did) {
        List<String> dids = pairings.computeIfAbsent(relatInfo, k -> new ArrayList<>());
        if (!dids.contains(did)) dids.add(did);
        return status("0", null);
    }

    /** Every device is on its newest firmware: version "0" for each did asked about. */
    private String warranty(JsonObject json) {
        if (json == null || !json.has("token") || byToken(json.get("token").getAsString()) == null) return status("-3", "token invalid");
        faultReports.add(json);
        return "{\"status\":\"200\",\"data\":{}}";
    }

    private String versionCheck(JsonObject json) {
        JsonArray data = new JsonArray();
        if (json != null && json.has("verList")) {
            JsonElement list = JsonParser.parseString(json.get("verList").getAsString());
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject row = new JsonObject();
                String did = e.getAsJsonObject().get("did").getAsString();
                JsonElement ver = e.getAsJsonObject().get("version");
                String latest = latestFirmware.get(did);
                row.addProperty("did", did);
                row.addProperty("version", latest != null && (ver == null || !latest.equals(ver.getAsString())) ? "1" : "0");
                data.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.add("data", data);
        return o.toString();
    }

    // ---------------------------------------------------------------- encodings

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static SecretKeySpec aesKey() {
        return new SecretKeySpec(System.getProperty(AES_KEY_SETTING, AES_DEFAULT_KEY).getBytes(StandardCharsets.UTF_8), "AES");
    }

    /** The shared AES encoding (AES/ECB/PKCS5Padding, Base64). */
    public static String encrypt(String plain) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, aesKey());
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, aesKey());
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static String encryptQuiet(String plain) {
        try {
            return plain == null ? "" : encrypt(plain);
        } catch (Exception e) {
            return "";
        }
    }

    private static String decryptQuiet(String text) {
        try {
            return text == null ? "" : decrypt(text);
        } catch (Exception e) {
            return "";
        }
    }

    private static String rsaDecrypt(String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getMimeDecoder().decode(text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(c.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
