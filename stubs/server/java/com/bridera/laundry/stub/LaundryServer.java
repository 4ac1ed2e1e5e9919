// A stand-in for the laundry payment server (the endpoints of IUser) and for the card tokenizer that
// NewCardActivity calls, held in memory, for the tests and the app's start on this machine. Each
// start loads /seed.json from the class path; every answer is computed from the request and that
// data. JSON keys follow the app's entity classes (com.bridera.laundry.entity).
package com.bridera.laundry.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request goes through handle, which reads the body, runs route while holding this object's
 * lock, and turns a thrown Fail into a JSON error with that status. Because route is synchronized,
 * the seed and the maps of sessions, OTPs, transactions and vends see one request at a time. The
 * seed's accounts, balances and wallets are changed in place. Sessions, Txn and Vend records hold
 * references to those same seed objects, so a charge or refund changes what the next login or
 * balance call reports.
 */
public final class LaundryServer {
    /**
     * FAILED, SUCCESS and REFUNDED are the Status values of Transaction rows: settle writes one of
     * the first two, and the correction and refund calls move rows on from there.
     */
    private static final String API = "/api", SNS = "/sns", FAILED = "checkout-failed", SUCCESS = "success", REFUNDED = "refunded";
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    /**
     * Exchanges run on this pool, several at once; only reading the body happens outside the lock.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject seed;                                      // accounts, locations, countries; changed in place
    private final Map<String, JsonObject> sessions = new HashMap<>();   // session token -> account
    private final Map<String, String> otps = new HashMap<>();           // pending OTP -> phone
    private final Map<String, Txn> txns = new HashMap<>();              // transaction id -> transaction
    private final Map<String, Vend> vends = new HashMap<>();            // vending TransactionUID -> open vend
    private final SnsServer sns = new SnsServer();                      // the SNS stand-in, served on /sns
    /**
     * Used only to draw OTPs.
     */
    private final Random random = new Random();
    /**
     * One counter, always pre-incremented, for cards, transactions, wallets, vend UIDs and
     * tokenizer tokens, so the first id handed out is 1001 and no two of them share a number while
     * the server runs.
     */
    private int seq = 1000;                                             // ids for cards, transactions, wallets, tokens

    /** A charged line, kept for refunds: its Transaction row (which holds the Status) and what paid for it. */
    private record Txn(JsonObject account, JsonObject balance, JsonObject wallet, JsonObject row, double card, double loyalty, double walletAmount, int minutes) {
        String id() { return s(row, "TransactionID"); }
        String status() { return s(row, "Status"); }
        /**
         * amount sums what the card, loyalty and wallet paid; a dryer-minute discount is not part
         * of it. TransactionID is also sent as a number, parsed from the row's string id.
         */
        JsonObject summary() { return o("txnid", id(), "TransactionID", Integer.parseInt(id()), "amount", money(card + loyalty + walletAmount)); }
    }

    /** A line to pay: machine, price, dryer cycle minutes (0 if none), and the dryer minutes redeemed on it and their worth. */
    private record Line(JsonObject machine, double price, int minutes, int redeemed, double dryerDiscount) { }
    /**
     * What a vending QR scan opened: who scanned, where, and which machine; kept under its
     * TransactionUID until vendingCharge pays it.
     */
    private record Vend(JsonObject account, JsonObject location, JsonObject machine) { }
    /**
     * Status code, body text and Content-Type of an answer; handle sends an empty body as no body
     * at all.
     */
    record Reply(int code, String body, String type) { }

    /**
     * Thrown from anywhere under route to end the request with this status and an error body;
     * nothing changed before the throw is undone, so endpoints do their checks before they write.
     */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /**
     * Loads the seed and binds to the loopback address on port 0, so the system picks a free port
     * that the URL methods read back; nothing is served until start() starts the HttpServer.
     */
    private LaundryServer() throws IOException {
        try (InputStream in = LaundryServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new FileNotFoundException("/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static LaundryServer start() throws IOException {
        LaundryServer server = new LaundryServer();
        server.http.start();
        return server;
    }

    /**
     * All three URLs share the one port; route tells them apart by path.
     */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + API; }
    public String tokenizerUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/cardsecure/cs"; }
    public String snsUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + SNS; }
    /**
     * Stops at once, without waiting for open exchanges, then interrupts the pool threads; an
     * HttpServer can't be started again after this.
     */
    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // The body is read before taking the lock, so a slow upload doesn't hold up other
            // requests.
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            synchronized (this) { reply = route(ex, body); }
        } catch (Fail f) {
            reply = json(f.code, error(f.getMessage()));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            reply = json(400, error("Bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            // Any other runtime error, such as a field missing from a stored object, answers 500
            // with the exception text.
            reply = json(500, error("Stand-in server error: " + e));
        }
        byte[] bytes = reply.body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private Reply route(HttpExchange ex, String raw) {
        // Collapses runs of slashes and drops one trailing slash, so "/api//Account/Cards/"
        // becomes "/api/Account/Cards"; a lone "/" keeps its slash because the pattern needs a
        // character before it.
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceAll("(.)/$", "$1");
        // The session comes in a session_token header.
        String method = ex.getRequestMethod(), token = ex.getRequestHeaders().getFirst("session_token");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // The tokenizer form is read from a POST body only; other methods get an empty form, which
        // tokenize refuses as an unknown action.
        if (path.equalsIgnoreCase("/cardsecure/cs")) return tokenize(query(method.equals("POST") ? raw : null));
        // SNS requests of any method have their raw body handed to SnsServer.
        if (path.equals(SNS)) return sns.answer(raw);
        if (!path.startsWith(API + "/")) throw new Fail(404, "No such path: " + path);
        // p keeps the caller's case for codes taken from the path; lp is only for matching
        // endpoint names. For "/api/countries/MX/states", p is "/countries/MX/states" and seg is
        // countries, MX, states.
        String p = path.substring(API.length()), lp = p.toLowerCase(Locale.ROOT);
        String[] seg = p.substring(1).split("/");
        if (method.equals("GET")) {
            if (lp.equals("/countries")) return json(200, countries());
            // A country's states, by the code or numeric id in the middle segment.
            if (seg.length == 3 && seg[0].equalsIgnoreCase("countries") && seg[2].equalsIgnoreCase("states")) return json(200, states(seg[1]));
            if (lp.equals("/qrscan/machines/v2")) return json(200, qrScan(auth(token), q));
            if (lp.equals("/account/cards")) return json(200, ok("", "Credit_Cards", cardViews(auth(token))));
            // Any other three-segment GET ending in machines is read as customer code, location
            // code, machines.
            if (seg.length == 3 && seg[2].equalsIgnoreCase("machines")) return json(200, machines(auth(token), seg[0], seg[1]));
            throw new Fail(404, "No such endpoint: GET " + p);
        }
        // Only GET and POST are served.
        if (!method.equals("POST")) throw new Fail(405, "Method " + method + " is not allowed");
        // POST endpoints match on the lower-cased path, so letter case in the URL doesn't matter.
        // Every success answers 200. Refusals come as a thrown Fail with its own code, except the
        // dryer-minute calculation, which answers a Status false body with 200.
        return json(200, switch (lp) {
            case "/account/create" -> create(obj(raw));
            case "/user/login" -> login(obj(raw));
            case "/account/forgotpassword" -> forgotPassword(obj(raw));
            case "/account/requestotp" -> { optionalAuth(token); yield requestOtp(obj(raw)); }
            case "/account/verifyotp" -> { optionalAuth(token); yield verifyOtp(obj(raw)); }
            case "/account/updateuser" -> updateUser(auth(token), obj(raw));
            case "/account/change/password" -> changePassword(auth(token), obj(raw));
            case "/account/change/email" -> changeEmail(auth(token), obj(raw));
            case "/account/change/notificationsettings" -> notifications(auth(token), obj(raw));
            case "/account/addcard/v3" -> addCard(auth(token), obj(raw));
            case "/account/deletecard" -> deleteCard(auth(token), obj(raw));
            case "/account/verifycard" -> verifyCard(auth(token), obj(raw));
            case "/locations/search" -> searchLocations(auth(token), obj(raw));
            // The raw body goes through unparsed because an empty body is a valid request here.
            case "/account/loyaltybalance" -> loyaltyBalance(auth(token), raw);
            case "/account/walletbalance" -> ok("", "UserWallets", walletViews(auth(token)));
            case "/loyalty/dryerminutes/calculateforredeem" -> calculateDryerMinutes(auth(token), obj(raw));
            case "/payments/transaction/charge/v3" -> charge(auth(token), obj(raw));
            case "/payments/vending/charge" -> vendingCharge(auth(token), obj(raw));
            case "/payments/transaction/checkoutfailedcorrection" -> checkoutFailedCorrection(auth(token), obj(raw));
            case "/payments/transaction/refund" -> refund(auth(token), obj(raw));
            default -> throw new Fail(404, "No such endpoint: POST " + p);
        });
    }

    private JsonObject auth(String token) {
        // Tokens are only ever added to sessions, so a token from login stays valid for the
        // server's life; a missing or unknown one answers 401.
        JsonObject account = token == null ? null : sessions.get(token);
        if (account == null) throw new Fail(401, "Your session has expired. Please log in again.");
        return account;
    }

    /** OTP calls may come before login: no token is allowed there, an unknown one is not. */
    private void optionalAuth(String token) { if (token != null && !token.isEmpty()) auth(token); }

    // ---- accounts ------------------------------------------------------------------------------

    private JsonObject create(JsonObject in) {
        String phone = str(in, "phone");
        // Phones are compared by their digits, so a differently formatted copy of an existing
        // number also answers 409.
        if (account(phone) != null) throw new Fail(409, "An account with phone number " + phone + " already exists");
        // A new account starts with empty cards, balances and wallets and both notification kinds
        // on; its Address, when sent as an object, is stored with the country name added.
        seed.getAsJsonArray("accounts").add(o("phone", phone, "password", str(in, "password"), "name", str(in, "name"),
                "email", opt(in, "email"), "address", child(in, "Address") == null ? new JsonObject() : withCountry(child(in, "Address")),
                "SendSMSNotification", true, "SendPushNotification", true, "cards", new JsonArray(), "balances", new JsonArray(), "wallets", new JsonArray()));
        return ok("Account created for " + phone);
    }

    private JsonObject login(JsonObject in) {
        JsonObject a = account(str(in, "phone"));
        // An unknown phone and a wrong PIN give the same 401 and message.
        if (a == null || !s(a, "password").equals(str(in, "password"))) throw new Fail(401, "Invalid phone number or PIN");
        // Each login adds a new token; the account's earlier tokens stay valid alongside it.
        String token = UUID.randomUUID().toString();
        sessions.put(token, a);
        // The reply carries the profile, cards without CVVs, every loyalty balance, the wallets
        // and the seed's minimum app versions.
        return ok("Logged in as " + s(a, "name"), "Session_Token", token, "ErrorNumber", 0, "Profile", profile(a),
                "Credit_Cards", cardViews(a), "Loyalties", loyalties(a, null, null), "UserWallets", walletViews(a),
                "MinimumSupportedAppVersions", seed.get("MinimumSupportedAppVersions"));
    }

    private JsonObject forgotPassword(JsonObject in) {
        String phone = str(in, "phone");
        // Only checks that the phone belongs to an account; nothing is sent or changed.
        if (account(phone) == null) throw new Fail(404, "No account uses phone number " + phone);
        return ok("PIN reset instructions were sent to " + phone);
    }

    private JsonObject requestOtp(JsonObject in) {
        // The OTP is six digits with leading zeros kept, so a draw of 4217 becomes "004217".
        String phone = str(in, "PhoneNumber"), otp = String.format("%06d", random.nextInt(1_000_000));
        // A new request replaces any OTP still pending for the same phone digits, so only the
        // latest works.
        otps.values().removeIf(p -> digits(p).equals(digits(phone)));
        otps.put(otp, phone);
        return ok("OTP " + otp + " sent to " + phone);   // shown here, where a real server would text it
    }

    private JsonObject verifyOtp(JsonObject in) {
        // Looked up by the code alone and removed on use, so each OTP verifies once; the reply
        // names the phone it was issued for.
        String phone = otps.remove(str(in, "OTP"));
        if (phone == null) throw new Fail(400, "The OTP is wrong or has expired");
        return ok("Phone number " + phone + " verified");
    }

    private JsonObject updateUser(JsonObject a, JsonObject in) {
        // Phone, name and address are each optional, but at least one must come.
        String phone = opt(in, "PhoneNumber"), name = opt(in, "UserName");
        JsonObject address = child(in, "Address"), other = phone == null ? null : account(phone);
        if (phone == null && name == null && address == null) throw new Fail(400, "Send PhoneNumber, UserName or Address");
        // The phone may stay the caller's own; it answers 409 only when another account already
        // uses it.
        if (other != null && other != a) throw new Fail(409, "Phone number " + phone + " is already in use");
        if (phone != null) a.addProperty("phone", phone);
        if (name != null) a.addProperty("name", name);
        if (address != null) a.add("address", withCountry(address));
        return ok("Profile updated");
    }

    /** The app sends a CountryCode; the stored address also names the country, as the profile shows it. */
    private JsonObject withCountry(JsonObject address) {
        for (JsonObject c : objs(seed, "countries")) {
            // The code is matched without regard to case, and the address object is changed in
            // place; a missing CountryCode is compared as the text "null".
            if (s(c, "Code").equalsIgnoreCase(opt(address, "CountryCode") + "")) address.addProperty("Country", s(c, "Name"));
        }
        return address;
    }

    private JsonObject changePassword(JsonObject a, JsonObject in) {
        String old = str(in, "old_password"), pin = str(in, "new_password");
        // The old PIN must match the stored one exactly; the new one is stored as sent, trimmed.
        if (!s(a, "password").equals(old)) throw new Fail(400, "The current PIN is incorrect");
        a.addProperty("password", pin);
        return ok("PIN changed");
    }

    private JsonObject changeEmail(JsonObject a, JsonObject in) {
        String old = opt(in, "email"), email = str(in, "new_email");
        // The current email is optional; when given, it must match the stored one, ignoring case.
        if (old != null && !old.equalsIgnoreCase(s(a, "email"))) throw new Fail(400, "The current email address does not match");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Not a valid email address: " + email);
        a.addProperty("email", email);
        return ok("Email changed to " + email);
    }

    private JsonObject notifications(JsonObject a, JsonObject in) {
        // Both settings are required JSON booleans, read push first, then SMS.
        for (String key : new String[]{"SendPushNotification", "SendSMSNotification"}) a.addProperty(key, bool(in, key));
        return ok("Notification settings updated");
    }

    private static JsonObject profile(JsonObject a) {
        // Renames the stored lower-case fields to the capitalised keys the app's profile reads.
        return o("Name", a.get("name"), "Address", a.get("address"), "Email", a.get("email"), "Phone", a.get("phone"),
                "SendSMSNotification", a.get("SendSMSNotification"), "SendPushNotification", a.get("SendPushNotification"));
    }

    private JsonObject account(String phone) {
        // Phones match by their digits alone, so "(555) 987-6543" finds an account stored as
        // "5559876543"; the first match in seed order wins.
        for (JsonObject a : objs(seed, "accounts")) if (digits(s(a, "phone")).equals(digits(phone))) return a;
        return null;
    }

    // ---- cards ---------------------------------------------------------------------------------

    private JsonObject addCard(JsonObject a, JsonObject in) {
        // Spaces and hyphens are stripped from the number; the expiry is optional and stored under
        // two keys.
        String number = str(in, "card_number").replaceAll("[\\s-]", ""), cvv = str(in, "CVV"), expiry = opt(in, "Expire_Date_Month");
        if (!number.matches("\\d{12,19}")) throw new Fail(400, "Not a valid card number");
        if (!cvv.matches("\\d{3,4}")) throw new Fail(400, "Not a valid CVV");
        String id = String.valueOf(++seq), last4 = number.substring(number.length() - 4);
        // An explicit Card_Type wins; otherwise the brand comes from the first digit: 3 is Amex, 5
        // Mastercard, 6 Discover, anything else Visa.
        String type = opt(in, "Card_Type") != null ? opt(in, "Card_Type")
                : switch (number.charAt(0)) { case '3' -> "Amex"; case '5' -> "Mastercard"; case '6' -> "Discover"; default -> "Visa"; };
        // The CVV is stored for verifyCard to compare against and left out of every card view;
        // cards are marked verified as soon as they are added.
        a.getAsJsonArray("cards").add(o("cc_id", id, "Card_Holder_Name", opt(in, "Card_Holder_Name"), "Card_Type", type,
                "Last_4digits", last4, "ExpireDate", expiry, "Expire_Date_Month", expiry, "Zip", str(in, "Zip"), "CVV", cvv, "IsVerified", true,
                "IsForAuthenticationOnly", in.has("IsForAuthenticationOnly") && bool(in, "IsForAuthenticationOnly")));
        return ok("Card ending " + last4 + " added", "CC_ID", id, "isVerified", true);
    }

    private JsonObject deleteCard(JsonObject a, JsonObject in) {
        // card() answers 404 when the id isn't one of this account's cards, so nothing is removed
        // then.
        JsonObject card = card(a, str(in, "cc_id"));
        a.getAsJsonArray("cards").remove(card);
        return ok("Card ending " + s(card, "Last_4digits") + " deleted");
    }

    private JsonObject verifyCard(JsonObject a, JsonObject in) {
        JsonObject card = card(a, str(in, "cc_id"));
        // Compares against the values stored at addCard, as trimmed text, both exactly.
        if (!s(card, "CVV").equals(str(in, "CVV")) || !s(card, "Zip").equals(str(in, "Zip")))
            throw new Fail(400, "The CVV or ZIP code does not match the card");
        card.addProperty("IsVerified", true);
        return ok("Card ending " + s(card, "Last_4digits") + " verified", "CreditCards", cardViews(a));
    }

    private static JsonObject card(JsonObject a, String ccId) {
        // Searches only the given account's cards, so another account's id answers 404.
        for (JsonObject c : objs(a, "cards")) if (s(c, "cc_id").equals(ccId)) return c;
        throw new Fail(404, "No card with id " + ccId);
    }

    /** The saved cards as the app reads them: everything but the CVV. */
    private static JsonArray cardViews(JsonObject a) {
        JsonArray out = new JsonArray();
        // Copies each card without its CVV; the stored card keeps it.
        for (JsonObject c : objs(a, "cards")) out.add(without(c, "CVV"));
        return out;
    }

    // ---- locations and machines ----------------------------------------------------------------

    private JsonObject searchLocations(JsonObject a, JsonObject in) {
        Set<String> ssids = new HashSet<>();
        // SSIDs may come wrapped in double quotes, so one quote is stripped from each end:
        // "\"WashCo-Main\"" becomes WashCo-Main. Null entries are skipped.
        for (JsonElement e : array(in, "NetworkSSIDList")) if (!e.isJsonNull()) ssids.add(e.getAsString().replaceAll("^\"|\"$", ""));
        JsonArray found = new JsonArray();
        // A location is found when its ssid equals one of the sent names exactly, case included;
        // its info object is answered.
        for (JsonObject l : objs(seed, "locations")) if (ssids.contains(s(l, "ssid"))) found.add(l.get("info"));
        return ok(found.size() + " location(s) found", "Locations", found);
    }

    private JsonObject machines(JsonObject a, String custCode, String locCode) {
        JsonArray out = new JsonArray();
        // Only the type, number, model and status of each machine are listed.
        for (JsonObject m : objs(location(custCode, locCode), "machines"))
            out.add(o("MachineType", m.get("MachineType"), "MachineNumber", m.get("MachineNumber"), "Model", m.get("Model"), "Status", m.get("Status")));
        return ok("", "Machines", out);
    }

    private JsonObject qrScan(JsonObject a, Map<String, String> q) {
        // All three query parameters must be present and not blank; cust_id and location_id are
        // the codes, machine_id the number or MachineID.
        for (String key : new String[]{"cust_id", "location_id", "machine_id"})
            if (q.getOrDefault(key, "").isBlank()) throw new Fail(400, "Missing query parameter " + key);
        JsonObject loc = location(q.get("cust_id"), q.get("location_id")), info = loc.getAsJsonObject("info");
        // The machine is deep-copied so removing fields for the reply leaves the seed intact.
        JsonObject m = machine(loc, q.get("machine_id")), mi = m.deepCopy();
        // Status, the failsToStart switch and the vend item and price are kept from the reply; the
        // app sees readiness only as IsMachineReady.
        for (String hidden : new String[]{"Status", "failsToStart", "vendItem", "vendPrice"}) mi.remove(hidden);
        // MachineNumber is resent as a string whatever its seeded type.
        o(mi, "MachineNumber", s(m, "MachineNumber"), "CustomerCode", info.get("CustomerCode"), "LocationCode", info.get("LocationCode"), "IsMachineReady", ready(m));
        if (type(m).equals("vending")) {   // the vend's item and price reach the app by push; its charge names this id
            // Each scan of a vending machine opens a new vend, so scanning twice leaves two UIDs;
            // with seq at 1004 the UID is "VT1005".
            String uid = "VT" + (++seq);
            vends.put(uid, new Vend(a, loc, m));
            mi.addProperty("TransactionUID", uid);
        }
        // The location's loyalty and card-fee settings come in the same reply as the machine.
        return ok("", "location_info", o("locid", info.get("LocationCode"), "name", info.get("Name"), "custid", info.get("CustomerCode")),
                "machine_info", mi, "IsLoyaltyPaymentAllowed", loc.get("IsLoyaltyPaymentAllowed"),
                "IsCreditCardFeeCharged", loc.get("IsCreditCardFeeCharged"), "CreditCardFeePercentage", loc.get("CreditCardFeePercentage"));
    }

    private JsonObject location(String custCode, String locCode) {
        // Customer and location codes match without regard to case; an unknown pair answers 404.
        for (JsonObject l : objs(seed, "locations"))
            if (code(l, "CustomerCode").equalsIgnoreCase(custCode) && code(l, "LocationCode").equalsIgnoreCase(locCode)) return l;
        throw new Fail(404, "Unknown location " + custCode + "/" + locCode);
    }

    /** Finds a machine by its number (what QR codes and carts carry) or by its MachineID. */
    private static JsonObject machine(JsonObject loc, String id) {
        // MachineNumber must match exactly, MachineID ignoring case; the first machine matching
        // either wins.
        for (JsonObject m : objs(loc, "machines")) if (s(m, "MachineNumber").equals(id) || s(m, "MachineID").equalsIgnoreCase(id)) return m;
        throw new Fail(404, "Machine " + id + " was not found at " + code(loc, "Name"));
    }

    private static String code(JsonObject loc, String key) { return s(loc.getAsJsonObject("info"), key); }
    private static String type(JsonObject m) { return s(m, "MachineType").toLowerCase(Locale.ROOT); }
    /**
     * Only a Status of available or ready, in any case, counts as ready; "InUse", for one, does
     * not.
     */
    private static boolean ready(JsonObject m) { return s(m, "Status").matches("(?i)available|ready"); }

    // ---- balances ------------------------------------------------------------------------------

    /** A "" body answers every balance (LoyaltyBalance); a LoyaltyBalanceRequest one location's (CurrentCustomerBalance). */
    private JsonObject loyaltyBalance(JsonObject a, String raw) {
        // A blank body, or JSON that isn't an object, asks for every balance.
        JsonElement body = raw.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(raw);
        if (!body.isJsonObject()) return o("result", o("loyalty", loyalties(a, null, null)));
        JsonObject loc = location(str(body.getAsJsonObject(), "custid"), str(body.getAsJsonObject(), "locid"));
        balance(a, loc);   // a location not visited yet answers zero balances
        return o("result", o("loyalty", loyalties(a, code(loc, "CustomerCode"), code(loc, "LocationCode"))));
    }

    private JsonArray loyalties(JsonObject a, String cust, String locCode) {
        JsonArray out = new JsonArray();
        for (JsonObject b : objs(a, "balances")) {
            String c = s(b, "custid"), l = s(b, "locid");
            // With cust null every entry is listed; otherwise only the one for that customer and
            // location.
            if (cust != null && !(c.equalsIgnoreCase(cust) && l.equalsIgnoreCase(locCode))) continue;
            // Each stored balance must name a seeded location, or the lookup answers 404.
            JsonObject loc = location(c, l);
            // The loyalty balance goes out as text with two decimals, and the dryer minutes as
            // text too.
            out.add(o("custid", c, "customername", loc.get("customerName"), "locid", l, "locname", code(loc, "Name"), "email", a.get("email"),
                    "balance", money(num(b, "loyalty")), "balance_dryer_minutes", s(b, "dryerMinutes")));
        }
        return out;
    }

    private JsonArray walletViews(JsonObject a) {
        JsonArray out = new JsonArray();
        for (JsonObject w : objs(a, "wallets")) {
            String name = s(w, "custid");
            // The customer's name comes from a location with that customer code, the last one in
            // seed order; without one, the code itself is shown.
            for (JsonObject l : objs(seed, "locations")) if (code(l, "CustomerCode").equalsIgnoreCase(s(w, "custid"))) name = s(l, "customerName");
            out.add(o("UserWalletID", w.get("id"), "BalanceAmount", money(num(w, "balance")), "AmountRedeemed", money(num(w, "redeemed")),
                    "CustomerName", name, "CustomerCode", w.get("custid")));
        }
        return out;
    }

    /** The account's loyalty and dryer-minute entry for a location, made empty when missing. */
    private static JsonObject balance(JsonObject a, JsonObject loc) {
        String cust = code(loc, "CustomerCode"), locCode = code(loc, "LocationCode");
        for (JsonObject b : objs(a, "balances")) if (s(b, "custid").equalsIgnoreCase(cust) && s(b, "locid").equalsIgnoreCase(locCode)) return b;
        // A missing entry is created with zero loyalty and minutes and added to the account, so
        // later charges and refunds change this same object.
        JsonObject b = o("custid", cust, "locid", locCode, "loyalty", 0.0, "dryerMinutes", 0);
        a.getAsJsonArray("balances").add(b);
        return b;
    }

    /** The account's wallet with the location's laundry customer, made empty when missing. */
    private JsonObject wallet(JsonObject a, JsonObject loc) {
        for (JsonObject w : objs(a, "wallets")) if (s(w, "custid").equalsIgnoreCase(code(loc, "CustomerCode"))) return w;
        // A new wallet takes the next seq value as its id and starts at zero.
        JsonObject w = o("custid", code(loc, "CustomerCode"), "id", String.valueOf(++seq), "balance", 0.0, "redeemed", 0.0);
        a.getAsJsonArray("wallets").add(w);
        return w;
    }

    // ---- pricing and dryer minutes -------------------------------------------------------------

    /** Prices a cart item: a washer's cycle plus modifiers (free with a free cycle), or a dryer's minutes. */
    private static Line line(JsonObject loc, JsonObject item) {
        // mid is the machine's number or MachineID; vend holds the chosen cycle id or the dryer
        // minutes.
        JsonObject m = machine(loc, str(item, "mid")), vend = child(item, "vend");
        // A machine whose Status isn't ready is refused with 409, naming its status.
        if (!ready(m)) throw new Fail(409, "Machine " + s(m, "MachineNumber") + " is " + s(m, "Status"));
        if (vend == null) throw new Fail(400, "Missing field vend for machine " + s(m, "MachineNumber"));
        // Dryers are priced from the minutes alone; a fractional minute count is cut down to whole
        // minutes.
        if (type(m).equals("dryer")) return new Line(m, dryerPrice(m, (int) num(vend, "minutes")), (int) num(vend, "minutes"), 0, 0);
        // Anything that is neither dryer nor washer is refused here; vending goes through its own
        // endpoint.
        if (!type(m).equals("washer"))
            throw new Fail(400, "Machine " + s(m, "MachineNumber") + " is a vending machine: pay it through payments/vending/charge");
        // The cycle's price is looked up by the vend id among the washer's Vend_Options.
        double cycle = num(option(m, "Vend_Options", str(vend, "id")), "Price"), total = cycle;
        if (item.has("mod") && item.get("mod").isJsonArray())
            for (JsonObject mod : objs(item, "mod")) total += cycle == 0 ? 0 : num(option(m, "Modifiers", str(mod, "id")), "Price");
        return new Line(m, r2(total), 0, 0, 0);
    }

    private static JsonObject option(JsonObject m, String list, String id) {
        // Options are matched by their ID field as text; an unknown id answers 400.
        for (JsonObject option : objs(m, list)) if (s(option, "ID").equals(id)) return option;
        throw new Fail(400, "Machine " + s(m, "MachineNumber") + " has no option " + id + " in " + list);
    }

    /**
     * The first Vend_Option of a dryer defines the step: its Minutes and Price.
     */
    private static JsonObject step(JsonObject dryer) { return dryer.getAsJsonArray("Vend_Options").get(0).getAsJsonObject(); }
    /**
     * Steps are paid only when HasFreeSpecial is the text false, in any case; any other value
     * makes every step past the base free.
     */
    private static boolean paidSteps(JsonObject dryer) { return s(dryer, "HasFreeSpecial").equalsIgnoreCase("false"); }

    /** As the dryer screen counts: InitialAmount buys InitialMinutes, each further step costs Price less DiscountAmount (nothing with HasFreeSpecial). */
    private static double dryerPrice(JsonObject m, int minutes) {
        int base = m.get("InitialMinutes").getAsInt();
        if (minutes < base) throw new Fail(400, "Dryer " + s(m, "MachineNumber") + " needs at least " + base + " minutes");
        // The step price after the discount is floored at zero.
        double perStep = paidSteps(m) ? Math.max(0, num(step(m), "Price") - num(m, "DiscountAmount")) : 0;
        // Worked example: 20 minutes for 1.00 and 5-minute steps at 0.25 with no discount give 25
        // minutes at 1.00 + ceil(5 / 5) × 0.25 = 1.25. For 27 minutes that is ceil(7 / 5) = 2
        // steps, 1.50, since a started step is charged whole.
        return r2(num(m, "InitialAmount") + Math.ceil((minutes - base) / num(step(m), "Minutes")) * perStep);
    }

    /**
     * Spends the minute balance over the dryer lines in order: on each, as many whole steps of its
     * minutes as the balance covers, worth that share of its price. Answers DryerMinutesRedeemDetail.
     */
    private static JsonObject redeem(int balance, List<Line> dryers) {
        JsonArray details = new JsonArray();
        int left = balance;
        // Lines take minutes in order: a balance of 30 over two 25-minute lines with 5-minute
        // steps uses 25 on the first and 5 on the second, leaving 0.
        for (Line l : dryers) {
            JsonObject m = l.machine;
            // Only whole steps are spent: a balance of 12 on a 25-minute line with 5-minute steps
            // uses 10.
            int step = (int) num(step(m), "Minutes"), used = Math.min(left, l.minutes) / step * step, base = m.get("InitialMinutes").getAsInt();
            // The discount is the used share of the line's price: 10 of 25 minutes at 1.25 is
            // 0.50.
            double discount = r2(l.price * used / l.minutes);
            left -= used;
            // Price is what remains to pay after the discount; SpecialsDiscount, DiscountAmount
            // times the paid steps past the base, is only reported.
            details.add(o("BaseMinutes", base, "Minutes", l.minutes, "BasePrice", num(m, "InitialAmount"), "Price", r2(l.price - discount),
                    "Discount", discount, "OriginalPrice", l.price, "DryerMinutesRedeemed", used, "MachineNumber", m.get("MachineNumber").getAsInt(),
                    "SpecialsDiscount", paidSteps(m) ? r2(Math.ceil((l.minutes - base) / (double) step) * num(m, "DiscountAmount")) : 0.0));
        }
        // Nothing spendable, such as a zero balance or less than one step on every line, answers
        // 400.
        if (left == balance) throw new Fail(400, "Not enough dryer minutes: the balance is " + balance + " min");
        return o("InitialDryerMinutesBalance", balance, "FinalDryerMinutesBalance", left, "DryerDetails", details);
    }

    /** Prices the redemption only; the charge with dryerminutes true takes the minutes. */
    private JsonObject calculateDryerMinutes(JsonObject a, JsonObject in) {
        JsonObject loc = location(str(in, "CustomerCode"), str(in, "LocationCode"));
        List<Line> dryers = new ArrayList<>();
        for (JsonObject d : objs(in, "DryerVendDetails")) {
            // Every listed machine must be a dryer; line() then checks readiness and prices it.
            if (!type(machine(loc, str(d, "mid"))).equals("dryer")) throw new Fail(400, "Machine " + str(d, "mid") + " is not a dryer");
            dryers.add(line(loc, d));
        }
        if (dryers.isEmpty()) throw new Fail(400, "No dryers to redeem minutes on");
        JsonObject detail;
        try {
            // Only prices the redemption; the stored balance is not changed.
            detail = redeem(balance(a, loc).get("dryerMinutes").getAsInt(), dryers);
        } catch (Fail f) {
            return error(f.getMessage());   // a refused redemption is a Status false reply, read by onCalculateDryerMinutesSuccess
        }
        int used = detail.get("InitialDryerMinutesBalance").getAsInt() - detail.get("FinalDryerMinutesBalance").getAsInt();
        return ok(used + " dryer minutes can be redeemed", "DryerMinutesRedeemDetail", detail);
    }

    // ---- payments ------------------------------------------------------------------------------

    /** A PaymentRequest (cart.payment.cc_id) or a PaymentRequestByLoyalty (no payment). */
    private JsonObject charge(JsonObject a, JsonObject in) {
        JsonObject cart = child(in, "cart");
        if (cart == null) throw new Fail(400, "Missing field cart");
        JsonObject loc = location(str(cart, "custid"), str(cart, "locid")), pay = child(cart, "payment");
        // Discounts are optional: a missing object means no loyalty, wallet or dryer minutes.
        JsonObject disc = child(cart, "discounts") == null ? new JsonObject() : child(cart, "discounts");
        List<Line> lines = new ArrayList<>();
        // Every item is priced before anything is taken, so one bad item refuses the whole cart
        // with no change.
        for (JsonObject item : objs(cart, "items")) lines.add(line(loc, item));
        if (lines.isEmpty()) throw new Fail(400, "The cart is empty");
        if (disc.has("dryerminutes") && disc.get("dryerminutes").getAsBoolean()) {
            // Dryer lines are the ones with minutes; washers have 0.
            List<Line> dryers = lines.stream().filter(l -> l.minutes > 0).toList();
            if (dryers.isEmpty()) throw new Fail(400, "Dryer minutes apply only to dryers, and the cart has none");
            // Unlike the calculation endpoint, a redemption that spends nothing is refused here
            // with a 400.
            Iterator<JsonElement> details = redeem(balance(a, loc).get("dryerMinutes").getAsInt(), dryers).getAsJsonArray("DryerDetails").iterator();
            // The redeem details come in the same order as the dryer lines, so the iterator is
            // advanced only on lines with minutes, skipping washers.
            for (int i = 0; i < lines.size(); i++) {
                Line l = lines.get(i);
                if (l.minutes == 0) continue;
                JsonObject d = details.next().getAsJsonObject();
                lines.set(i, new Line(l.machine, l.price, l.minutes, d.get("DryerMinutesRedeemed").getAsInt(), num(d, "Discount")));
            }
        }
        // A cart without payment has no card id, which settle accepts only when nothing is left to
        // pay.
        return settle(a, loc, lines, disc.has("loyalty") ? num(disc, "loyalty") : 0, disc.has("wallet") ? num(disc, "wallet") : 0,
                pay == null ? null : opt(pay, "cc_id"));
    }

    /** Pays the vend opened by a QR scan of a vending machine, at the machine's seeded price. */
    private JsonObject vendingCharge(JsonObject a, JsonObject in) {
        String uid = str(in, "TransactionUID");
        Vend vend = vends.get(uid);
        // The vend must have been opened by the same account object as the caller's session;
        // otherwise it answers 404 as if unknown.
        if (vend == null || vend.account != a) throw new Fail(404, "Unknown vend transaction " + uid);
        // The price is the machine's seeded vendPrice, not anything the app sends; the amount keys
        // here are lower-case, and the card id is CreditCardId.
        JsonObject out = settle(a, vend.location, List.of(new Line(vend.machine, num(vend.machine, "vendPrice"), 0, 0, 0)),
                in.has("loyaltyamount") ? num(in, "loyaltyamount") : 0, in.has("walletamount") ? num(in, "walletamount") : 0, opt(in, "CreditCardId"));
        // The vend is dropped only after settle succeeds, so a refused charge can be sent again
        // with the same UID.
        vends.remove(uid);
        return out;
    }

    /**
     * Checks the discounts against the balances and the total, charges the rest to the card (plus
     * the location's card fee), takes the balances down and answers one transaction per line, in
     * order. Loyalty, then wallet money, covers the lines from the first on.
     */
    private JsonObject settle(JsonObject a, JsonObject loc, List<Line> lines, double loyalty, double walletAmount, String ccId) {
        // Looking up the balance and wallet creates empty ones for a first visit, before any
        // check.
        JsonObject bal = balance(a, loc), wal = wallet(a, loc), card = null;
        double total = 0, dryerDiscount = 0, fee = 0;
        for (Line l : lines) { total += l.price; dryerDiscount += l.dryerDiscount; }
        // All checks come before the first balance change below, so a refusal leaves the amounts
        // as they were.
        if (loyalty < 0 || walletAmount < 0) throw new Fail(400, "Discounts cannot be negative");
        if (loyalty > 0 && !loc.get("IsLoyaltyPaymentAllowed").getAsBoolean()) throw new Fail(400, "Loyalty payment is not allowed at " + code(loc, "Name"));
        // Half a cent of slack absorbs floating-point error in the sums: asking 5.004 against a
        // balance of 5.00 passes, 5.01 does not.
        if (loyalty > num(bal, "loyalty") + 0.005) throw new Fail(400, "Loyalty balance $" + money(num(bal, "loyalty")) + " is less than $" + money(loyalty));
        if (walletAmount > num(wal, "balance") + 0.005) throw new Fail(400, "Wallet balance $" + money(num(wal, "balance")) + " is less than $" + money(walletAmount));
        if (loyalty + walletAmount + dryerDiscount > total + 0.005)
            throw new Fail(400, "Discounts $" + money(loyalty + walletAmount + dryerDiscount) + " exceed the total $" + money(total));
        // Worked example: a total of 3.50 less loyalty 2.50 and wallet 0.50 leaves 0.50 for the
        // card.
        double due = r2(total - loyalty - walletAmount - dryerDiscount);
        // Anything above 0.004 still owed after rounding needs a verified card of this account.
        if (due > 0.004) {
            if (ccId == null) throw new Fail(400, "A card is needed to pay the remaining $" + money(due));
            card = card(a, ccId);
            if (!card.get("IsVerified").getAsBoolean()) throw new Fail(400, "Card ending " + s(card, "Last_4digits") + " is not verified");
            // The fee is a percentage of what the card pays: 3 percent of 10.00 is 0.30; it
            // appears only in the reply's message.
            if (loc.get("IsCreditCardFeeCharged").getAsBoolean()) fee = r2(due * num(loc, "CreditCardFeePercentage") / 100);
        }
        // Loyalty and wallet are taken down once for the whole cart; the wallet's redeemed total
        // grows by the same amount.
        o(bal, "loyalty", r2(num(bal, "loyalty") - loyalty));
        o(wal, "balance", r2(num(wal, "balance") - walletAmount), "redeemed", r2(num(wal, "redeemed") + walletAmount));
        JsonArray out = new JsonArray();
        // Loyalty, then wallet, covers each line in turn, and the card takes the rest. With lines
        // of 2.00 and 1.50, loyalty 2.50 and wallet 0.50, the first line takes 2.00 loyalty. The
        // second then takes 0.50 loyalty, 0.50 wallet and 0.50 card.
        double loyaltyLeft = loyalty, walletLeft = walletAmount;
        for (Line l : lines) {
            double rest = r2(l.price - l.dryerDiscount), byLoyalty = r2(Math.min(loyaltyLeft, rest));
            double byWallet = r2(Math.min(walletLeft, rest - byLoyalty)), byCard = r2(rest - byLoyalty - byWallet);
            loyaltyLeft -= byLoyalty;
            walletLeft -= byWallet;
            // Each line takes off the dryer minutes redeemed on it; washers redeem 0.
            bal.addProperty("dryerMinutes", bal.get("dryerMinutes").getAsInt() - l.redeemed);
            // A seeded failsToStart machine still takes the money, but its row is marked
            // checkout-failed for checkoutFailedCorrection to refund or complete.
            boolean fails = l.machine.has("failsToStart") && l.machine.get("failsToStart").getAsBoolean();
            // AmountDue is only the card's part of this line.
            JsonObject row = o("Status", fails ? FAILED : SUCCESS, "TransactionID", String.valueOf(++seq), "TransactionType",
                    l.machine.get("MachineType"), "MachineNumber", s(l.machine, "MachineNumber"), "AmountDue", money(byCard));
            // Each row is kept by its id with the balance and wallet objects it drew on, so a
            // refund puts the money back on them.
            txns.put(s(row, "TransactionID"), new Txn(a, bal, wal, row, byCard, byLoyalty, byWallet, l.redeemed));
            out.add(row);
        }
        String paid = card == null ? "Nothing charged to a card"
                : "Charged $" + money(due + fee) + " to card ending " + s(card, "Last_4digits") + " (card fee $" + money(fee) + ")";
        return ok(paid + "; loyalty $" + money(loyalty) + ", wallet $" + money(walletAmount) + ", dryer discount $" + money(dryerDiscount), "Transactions", out);
    }

    private JsonObject checkoutFailedCorrection(JsonObject a, JsonObject in) {
        // Both lists are optional, but one must name something; each id must be a transaction of
        // this account.
        List<Txn> refund = txnList(a, in, "TransactionsToRefund"), complete = txnList(a, in, "TransactionsToComplete");
        if (refund.isEmpty() && complete.isEmpty()) throw new Fail(400, "Send TransactionsToRefund or TransactionsToComplete");
        // All ids are checked before any change, so one bad id leaves every transaction as it was.
        for (Txn t : refund) if (t.status().equals(REFUNDED)) throw new Fail(409, "Transaction " + t.id() + " was already refunded");
        for (Txn t : complete) if (!t.status().equals(FAILED)) throw new Fail(409, "Transaction " + t.id() + " did not fail at checkout");
        JsonArray out = new JsonArray();
        for (Txn t : refund) out.add(refund(t));
        // Completing only marks the row a success; the money was already taken at the charge.
        for (Txn t : complete) {
            t.row.addProperty("Status", SUCCESS);
            out.add(t.summary());
        }
        return ok("Refunded " + refund.size() + " and completed " + complete.size() + " transaction(s)", "Transactions", out);
    }

    private JsonObject refund(JsonObject a, JsonObject in) {
        Txn t = txn(a, str(in, "TransactionID"));
        if (t.status().equals(REFUNDED)) throw new Fail(409, "Transaction " + t.id() + " was already refunded");
        // The reply's amount is the summary's sum of the card, loyalty and wallet parts.
        return ok("Refunded $" + s(refund(t), "amount") + " for machine " + s(t.row, "MachineNumber"), "txnid", t.id());
    }

    /** Gives back what the transaction took from the card, loyalty, wallet and dryer minutes. */
    private static JsonObject refund(Txn t) {
        // Loyalty, dryer minutes and wallet money go back to the objects the charge drew on; the
        // card part is only reported.
        t.row.addProperty("Status", REFUNDED);
        o(t.balance, "loyalty", r2(num(t.balance, "loyalty") + t.loyalty), "dryerMinutes", t.balance.get("dryerMinutes").getAsInt() + t.minutes);
        o(t.wallet, "balance", r2(num(t.wallet, "balance") + t.walletAmount), "redeemed", r2(num(t.wallet, "redeemed") - t.walletAmount));
        return t.summary();
    }

    private List<Txn> txnList(JsonObject a, JsonObject in, String key) {
        List<Txn> out = new ArrayList<>();
        // A missing or null list counts as empty.
        if (in.has(key) && !in.get(key).isJsonNull()) for (JsonElement e : array(in, key)) out.add(txn(a, e.getAsString()));
        return out;
    }

    private Txn txn(JsonObject a, String id) {
        Txn t = txns.get(id);
        // Another account's transaction answers 404, like an unknown id.
        if (t == null || t.account != a) throw new Fail(404, "Unknown transaction " + id);
        return t;
    }

    // ---- countries and the tokenizer -----------------------------------------------------------

    private JsonArray countries() {
        JsonArray out = new JsonArray();
        // Countries are listed without their states, which have their own endpoint.
        for (JsonObject c : objs(seed, "countries")) out.add(without(c, "states"));
        return out;
    }

    private JsonArray states(String country) {
        for (JsonObject c : objs(seed, "countries")) {
            // A country matches by Code ignoring case, or by CountryID exactly.
            if (!s(c, "Code").equalsIgnoreCase(country) && !s(c, "CountryID").equals(country)) continue;
            JsonArray out = new JsonArray();
            // Each state is copied and tagged with its country's code and id; the seed's states
            // stay unchanged.
            for (JsonObject state : objs(c, "states")) out.add(o(state.deepCopy(), "CountryCode", c.get("Code"), "CountryID", c.get("CountryID")));
            return out;
        }
        throw new Fail(404, "Unknown country " + country);
    }

    /** Answers a posted form "action=CE&data=NUMBER" with "action=CE&data=TOKEN": a 16-digit token, 9 + an 11-digit sequence + the last 4 digits. */
    private Reply tokenize(Map<String, String> q) {
        // Spaces and hyphens are stripped from the number before its length is checked.
        String number = q.getOrDefault("data", "").replaceAll("[\\s-]", "");
        if (!"CE".equals(q.get("action"))) return new Reply(400, "error=unknown action", "text/plain");
        if (!number.matches("\\d{12,19}")) return new Reply(400, "error=invalid card number", "text/plain");
        // Worked example: with seq at 1005 and a number ending 4242, the token is 9, then
        // 00000001006, then 4242.
        return new Reply(200, "action=CE&data=9" + String.format("%011d", ++seq) + number.substring(number.length() - 4), "text/plain");
    }

    // ---- small helpers -------------------------------------------------------------------------

    private static Reply json(int code, JsonElement body) { return new Reply(code, GSON.toJson(body), "application/json; charset=UTF-8"); }

    /** A ServerResponse with Status false; the message is both Message and the one entry of Errors. */
    private static JsonObject error(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return o("Status", false, "Message", message, "HasErrors", true, "Errors", errors);
    }

    /** A ServerResponse with Status true and a Message, plus the given key/value pairs. */
    private static JsonObject ok(String message, Object... more) { return o(o("Status", true, "Message", message, "HasErrors", false), more); }
    /**
     * Builds a fresh object from alternating keys and values.
     */
    private static JsonObject o(Object... kv) { return o(new JsonObject(), kv); }

    /** Puts key/value pairs into out: JSON elements as they are, numbers and booleans as such, anything else as a string. */
    private static JsonObject o(JsonObject out, Object... kv) {
        // kv alternates key and value, and keys must be Strings. A key given twice keeps its last
        // value. out is changed in place, which is how balances, wallets and rows are updated.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            out.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement j ? j : v instanceof Number n ? new JsonPrimitive(n)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString()));
        }
        return out;
    }

    private static JsonObject obj(String raw) {
        // A blank body, or any JSON that isn't an object such as an array, answers 400; malformed
        // JSON throws a parse error that handle also turns into 400.
        JsonElement e = raw.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(raw);
        if (!e.isJsonObject()) throw new Fail(400, "The request body must be a JSON object");
        return e.getAsJsonObject();
    }

    /** A request's optional text field, trimmed; null when missing or blank. */
    private static String opt(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Numbers come back as their text, "5" for 5; a nested object isn't text and makes the
        // request a bad request.
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? null : e.getAsString().trim();
    }

    private static String str(JsonObject o, String key) {
        String v = opt(o, key);
        // Required text: missing, null or blank answers 400.
        if (v == null) throw new Fail(400, "Missing field " + key);
        return v;
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Only a real JSON boolean counts; the string "true" answers 400.
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw new Fail(400, "Missing field " + key);
        return e.getAsBoolean();
    }

    private static JsonArray array(JsonObject o, String key) {
        // Also used on seed objects, so a seeded location without a machines array answers 400
        // too.
        if (!o.has(key) || !o.get(key).isJsonArray()) throw new Fail(400, "Missing field " + key);
        return o.getAsJsonArray(key);
    }

    /** The objects in an array field (400 when it is missing). */
    private static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        // An element that isn't an object throws IllegalStateException, which handle answers with
        // 400.
        for (JsonElement e : array(o, key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject without(JsonObject o, String key) {
        // Works on a deep copy, so the stored object keeps the key.
        JsonObject copy = o.deepCopy();
        copy.remove(key);
        return copy;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        // A null query gives an empty map. Pairs without '=' or with an empty name are skipped,
        // names and values are URL-decoded, and a repeated name keeps its last value:
        // "action=CE&data=4111" gives action CE and data 4111.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return out;
    }

    /**
     * Null when the key is missing or holds anything but an object.
     */
    private static JsonObject child(JsonObject o, String key) { return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null; }
    /**
     * A missing key throws NullPointerException here, which handle answers with 500.
     */
    private static String s(JsonObject o, String key) { return o.get(key).getAsString(); }   // a stored string field
    /**
     * Reads numbers through str, so both 1.25 and "1.25" parse; a missing field answers 400, and
     * so does text that isn't a number.
     */
    private static double num(JsonObject o, String key) { return Double.parseDouble(str(o, key)); }
    /**
     * Keeps only the digits: "+1 (555) 987-6543" gives "15559876543".
     */
    private static String digits(String phone) { return phone.replaceAll("\\D", ""); }
    /**
     * Two decimals with a dot whatever the default locale: 2.5 gives "2.50".
     */
    private static String money(double v) { return String.format(Locale.US, "%.2f", v); }
    /**
     * Rounds to cents with Math.round, halves up: 1.125 gives 1.13.
     */
    private static double r2(double v) { return Math.round(v * 100) / 100.0; }
}
