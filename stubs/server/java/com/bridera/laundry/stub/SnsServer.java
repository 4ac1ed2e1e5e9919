// A stand-in for Amazon SNS as LoginActivity's push registration uses it through the AWS SDK's
// AmazonSNSClient, held in memory, for the tests and the app's start on this machine. LaundryServer
// serves it on /sns. It answers the query API (a form-encoded POST naming its Action) for the nine
// actions that job calls, in SNS's XML reply shapes: platform endpoints made from a platform
// application ARN, a token and custom user data; topics; subscriptions of endpoints to topics.
// Every answer is computed from what was sent; a bad request gets an SNS error reply.
package com.bridera.laundry.stub;

import java.net.URLDecoder;
import java.util.*;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

final class SnsServer {
    private static final String XMLNS = "http://sns.amazonaws.com/doc/2010-03-31/";
    /**
     * Topics always get this one fixed account and region, unlike SNS, which uses the caller's
     * account and the region of the endpoint called.
     */
    private static final String ACCOUNT = "000000000000", TOPIC_PREFIX = "arn:aws:sns:us-west-2:" + ACCOUNT + ":";
    private static final int PAGE = 100;                                       // SNS lists at most 100 items a call

    private record Endpoint(String app, Map<String, String> attributes) { }
    private record Sub(String arn, String topic, String protocol, String endpoint) { }

    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();               // endpoint ARN -> endpoint
    private final Map<String, Map<String, String>> topics = new LinkedHashMap<>();       // topic ARN -> attributes
    private final Map<String, Sub> subs = new LinkedHashMap<>();                         // subscription ARN -> subscription

    private static final class Fail extends RuntimeException {
        final int code;
        final String type;
        Fail(int code, String type, String message) { super(message); this.code = code; this.type = type; }
    }

    /** Answers one request body; LaundryServer calls it under its own lock. */
    LaundryServer.Reply answer(String body) {
        try {
            Map<String, String> in = form(body);
            String action = in.getOrDefault("Action", "");
            return new LaundryServer.Reply(200, switch (action) {
                case "CreatePlatformEndpoint" -> reply(action, "<EndpointArn>" + esc(createEndpoint(in)) + "</EndpointArn>");
                case "DeleteEndpoint" -> { endpoints.remove(need(in, "EndpointArn")); yield reply(action, null); }
                case "ListEndpointsByPlatformApplication" -> reply(action, listEndpoints(in));
                case "CreateTopic" -> reply(action, "<TopicArn>" + esc(createTopic(need(in, "Name"))) + "</TopicArn>");
                case "ListTopics" -> reply(action, page(new ArrayList<>(topics.keySet()), in, "Topics", t -> "<TopicArn>" + esc(t) + "</TopicArn>"));
                // Any attribute name is stored without a check, unlike SNS, which refuses
                // attribute names it does not know.
                case "SetTopicAttributes" -> { topic(in).put(need(in, "AttributeName"), in.getOrDefault("AttributeValue", "")); yield reply(action, null); }
                case "Subscribe" -> reply(action, "<SubscriptionArn>" + esc(subscribe(in)) + "</SubscriptionArn>");
                case "ListSubscriptionsByTopic" -> reply(action, listSubscriptions(in));
                case "Unsubscribe" -> { if (subs.remove(need(in, "SubscriptionArn")) == null) throw notFound("Subscription"); yield reply(action, null); }
                // Other SNS actions, such as Publish, are refused here, though SNS serves them.
                default -> throw new Fail(400, "InvalidAction", "The action " + action + " is not valid for this endpoint.");
            }, "text/xml");
        } catch (Fail f) {
            return new LaundryServer.Reply(f.code, "<ErrorResponse xmlns=\"" + XMLNS + "\"><Error><Type>Sender</Type><Code>" + f.type
                    + "</Code><Message>" + esc(f.getMessage()) + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>", "text/xml");
        }
    }

    /** Idempotent per application and token, as SNS is: the same token with other user data is refused. */
    private String createEndpoint(Map<String, String> in) {
        String app = need(in, "PlatformApplicationArn"), token = need(in, "Token");
        // Only the ARN's shape is checked here, while SNS also answers NotFound when the platform
        // application does not exist.
        if (!app.matches("arn:aws:sns:[a-z0-9-]+:\\d{12}:app/[^/]+/[^/]+")) throw invalid("PlatformApplicationArn", "not a platform application ARN");
        Map<String, String> attributes = new TreeMap<>();
        for (int i = 1; in.containsKey("Attributes.entry." + i + ".key"); i++) {
            attributes.put(in.get("Attributes.entry." + i + ".key"), in.getOrDefault("Attributes.entry." + i + ".value", ""));
        }
        attributes.put("Token", token);
        attributes.putIfAbsent("Enabled", "true");
        if (in.containsKey("CustomUserData")) attributes.put("CustomUserData", in.get("CustomUserData"));
        for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
            Endpoint old = e.getValue();
            if (!old.app.equals(app) || !old.attributes.get("Token").equals(token)) continue;
            if (!old.attributes.equals(attributes)) throw invalid("Token", "Endpoint " + e.getKey() + " already exists with the same Token, but different attributes.");
            return e.getKey();
        }
        String arn = app.replaceFirst(":app/", ":endpoint/") + "/" + UUID.randomUUID();
        endpoints.put(arn, new Endpoint(app, attributes));
        return arn;
    }

    private String listEndpoints(Map<String, String> in) {
        String app = need(in, "PlatformApplicationArn");
        List<String> arns = new ArrayList<>();
        endpoints.forEach((arn, e) -> { if (e.app.equals(app)) arns.add(arn); });
        return page(arns, in, "Endpoints", arn -> {
            StringBuilder xml = new StringBuilder("<EndpointArn>" + esc(arn) + "</EndpointArn><Attributes>");
            endpoints.get(arn).attributes.forEach((k, v) -> xml.append("<entry><key>").append(esc(k)).append("</key><value>").append(esc(v)).append("</value></entry>"));
            return xml.append("</Attributes>").toString();
        });
    }

    /** Idempotent by name; topics are made in the stand-in's one account and region. */
    private String createTopic(String name) {
        // Names ending in .fifo are refused here, while SNS accepts them for FIFO topics; any
        // attributes or tags sent with CreateTopic are ignored.
        if (!name.matches("[A-Za-z0-9_-]{1,256}")) throw invalid("Name", "topic names take 1 to 256 letters, digits, hyphens and underscores");
        topics.computeIfAbsent(TOPIC_PREFIX + name, arn -> new TreeMap<>());
        return TOPIC_PREFIX + name;
    }

    private Map<String, String> topic(Map<String, String> in) {
        Map<String, String> topic = topics.get(need(in, "TopicArn"));
        if (topic == null) throw notFound("Topic");
        return topic;
    }

    /** Application endpoints must exist; subscribing the same endpoint twice answers the first subscription. */
    private String subscribe(Map<String, String> in) {
        String topic = need(in, "TopicArn"), protocol = need(in, "Protocol"), endpoint = need(in, "Endpoint");
        topic(in);
        // Protocols and endpoints other than application ones are accepted unchecked and
        // subscribed at once, unlike SNS, which validates them and leaves email or HTTP
        // subscriptions pending confirmation.
        if (protocol.equals("application") && !endpoints.containsKey(endpoint)) throw invalid("Endpoint", "no such application endpoint");
        for (Sub s : subs.values()) if (s.topic.equals(topic) && s.protocol.equals(protocol) && s.endpoint.equals(endpoint)) return s.arn;
        Sub sub = new Sub(topic + ":" + UUID.randomUUID(), topic, protocol, endpoint);
        subs.put(sub.arn, sub);
        return sub.arn;
    }

    private String listSubscriptions(Map<String, String> in) {
        topic(in);
        List<Sub> list = subs.values().stream().filter(s -> s.topic.equals(in.get("TopicArn"))).toList();
        return page(list, in, "Subscriptions", s -> "<SubscriptionArn>" + esc(s.arn) + "</SubscriptionArn><Owner>" + ACCOUNT + "</Owner><Protocol>"
                + esc(s.protocol) + "</Protocol><Endpoint>" + esc(s.endpoint) + "</Endpoint><TopicArn>" + esc(s.topic) + "</TopicArn>");
    }

    /** One page of members from NextToken (an index; empty for the first page), with the next one's token if more are left. */
    private static <T> String page(List<T> all, Map<String, String> in, String name, Function<T, String> member) {
        String next = in.getOrDefault("NextToken", "");
        int from;
        try {
            from = next.isEmpty() ? 0 : Integer.parseInt(next);
        } catch (NumberFormatException e) {
            throw invalid("NextToken", "not a token this service gave");
        }
        if (from < 0 || from > all.size()) throw invalid("NextToken", "not a token this service gave");
        StringBuilder xml = new StringBuilder("<" + name + ">");
        for (T t : all.subList(from, Math.min(all.size(), from + PAGE))) xml.append("<member>").append(member.apply(t)).append("</member>");
        xml.append("</").append(name).append(">");
        // The NextToken handed out is a plain list index, where SNS gives an opaque token.
        return from + PAGE < all.size() ? xml + "<NextToken>" + (from + PAGE) + "</NextToken>" : xml.toString();
    }

    private static String reply(String action, String result) {
        return "<" + action + "Response xmlns=\"" + XMLNS + "\">" + (result == null ? "" : "<" + action + "Result>" + result + "</" + action + "Result>")
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                if (!key.isEmpty()) out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "MalformedQueryString", "The request body is not form-encoded: " + e.getMessage());
        }
        return out;
    }

    private static String need(Map<String, String> in, String key) {
        String v = in.get(key);
        if (v == null || v.isBlank()) throw invalid(key, "is missing");
        return v;
    }

    private static Fail invalid(String key, String why) { return new Fail(400, "InvalidParameter", "Invalid parameter: " + key + ": " + why); }
    private static Fail notFound(String what) { return new Fail(404, "NotFound", what + " does not exist"); }
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
