// Stand-in for the game's server: accounts, catalogue, credits and baby saves kept in memory, served on a loopback port.
package com.galtetra.stub;

import com.galtetra.config.Settings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * Answers every path that the app's tasks call under api/, for both of the game's hosts:
 * DataLoader sends them here when the system property nursery.server holds the URL that
 * {@link #start()} returns. Balances, products, saves and tokens live in memory until stop().
 */
public class GameServer {

    /** Product id to credits, for what the tasks sell once; consumables are bought one at a time. */
    private static final Map<Integer, Integer> PRODUCTS = table(
            1103, 7, 1104, 9, 1105, 9, 1106, 9, 1107, 9, 1201, 10, 1202, 11, 1203, 9, 1204, 11, 1205, 11,
            1301, 10, 1302, 11, 1402, 9, 1403, 10, 1404, 10, 2101, 10, 2103, 9, 2104, 9, 2105, 9, 2202, 9,
            2203, 9, 2204, 11, 2205, 9, 2206, 11, 2207, 11, 2301, 11, 2302, 10, 2303, 10, 2304, 10, 2402, 11,
            2403, 10, 2404, 10, 1003, 7, 1004, 7, 1006, 7, 1007, 7, 2002, 7, 2003, 7, 3001, 7, 3003, 7,
            3101, 9, 3102, 9, 3111, 10, 3201, 7, 3202, 7, 3203, 7, 3301, 7, 4001, 7);
    private static final Map<Integer, Integer> CONSUMABLES = table(5001, 10, 201, 1, 301, 1);
    private static final int REANIMATE_BABY = 50;
    private static final Map<String, Object> BALANCE_ERROR =
            reply("Success", 0, "Type", "balance_error", "Message", "Not enough credits");

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Set<String> purchaseTokens = new HashSet<String>();
    private final List<String> received = new ArrayList<String>();
    private final Date notificationsEnd = new Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
    private HttpServer server;

    /** Starts on a free loopback port and returns the base URL, ending in a slash. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/api/", "");
        Object out;
        int code = 200;
        try {
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            JsonObject in = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!in.has(kv[0])) {
                    in.addProperty(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            out = answer(path, in);
            if (out == null) {
                code = 404;
                out = reply("Message", "No such path: " + path);
            }
        } catch (RuntimeException e) {
            code = 400;
            out = reply("Success", 0, "Type", "request_error", "Message", String.valueOf(e.getMessage()));
        }
        byte[] bytes = (out instanceof String ? (String) out : gson.toJson(out)).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private Object answer(String path, JsonObject in) {
        switch (path) {
            case "users/register":
                if (accounts.containsKey(text(in, "Email"))) {
                    return reply("status", "1");
                }
                Account created = new Account();
                created.id = accounts.size() + 1;
                created.login = text(in, "Email");
                created.password = text(in, "Password");
                created.firstName = text(in, "FirstName");
                created.lastName = text(in, "LastName");
                accounts.put(created.login, created);
                return reply("access_token", token(created), "status", "0");
            case "users":
                Account account = accounts.get(text(in, "Email"));
                if (account == null || !account.password.equals(text(in, "Password"))) {
                    return reply("status", "2");
                }
                return reply("access_token", token(account), "status", "0");
            case "users/RestorePassword":
                // The app shows this answer as it comes, so it is plain text.
                return accounts.containsKey(text(in, "Email"))
                        ? "The password is sent to " + text(in, "Email")
                        : "No account for " + text(in, "Email");
            case "users/notifications":
                return new Object[] {reply("Type", "FOLLOWUS", "EndTime", notificationsEnd),
                        reply("Type", "SUBSCRIBE", "EndTime", notificationsEnd)};
            case "product":
                return reply("products", pairs("id", "price", PRODUCTS),
                        "consumable_products", pairs("id", "price", CONSUMABLES),
                        "hire_nanny", pairs("time", "price", Settings.getHireNanny()),
                        "save_items", pairs("item_number", "price", Settings.getSaveItems()),
                        "reanimate_baby", REANIMATE_BABY);
            default:
                Account user = tokens.get(text(in, "access_token"));
                return user == null ? reply("Success", 0, "Type", "token_error", "Message", "Unknown access token")
                        : answer(path, in, user);
        }
    }

    private Object answer(String path, JsonObject in, Account user) {
        switch (path) {
            case "users/get":
                return user;
            case "product/buyproduct":
                int productId = in.get("clothing_id").getAsInt();
                Integer price = PRODUCTS.containsKey(productId) ? PRODUCTS.get(productId) : CONSUMABLES.get(productId);
                if (price == null) {
                    return reply("Success", 0, "Type", "product_error", "Message", "No product " + productId);
                }
                if (!pay(user, price)) {
                    return BALANCE_ERROR;
                }
                int quantity = 1;
                if (CONSUMABLES.containsKey(productId)) {
                    quantity = ++consumable(user, productId).quantity;
                } else {
                    user.productIds.add(productId);
                }
                return paid(user, "Qty", quantity);
            case "product/useproduct":
                Consumable consumable = consumable(user, in.get("product_id").getAsInt());
                if (consumable.quantity <= 0) {
                    return BALANCE_ERROR;
                }
                consumable.quantity--;
                return paid(user, "Qty", consumable.quantity);
            case "product/hirenanny":
                Integer nanny = Settings.getHireNanny().get(Integer.parseInt(text(in, "nanny_time")));
                if (nanny == null) {
                    return reply("Success", 0, "Type", "product_error", "Message", "No nanny for " + text(in, "nanny_time") + " hours");
                }
                return pay(user, nanny) ? paid(user) : BALANCE_ERROR;
            case "product/reanimateBaby":
                return pay(user, REANIMATE_BABY) ? paid(user) : BALANCE_ERROR;
            case "product/buyAdditionalSaveItem":
                int items = in.get("itemNumber").getAsInt();
                Integer itemsPrice = Settings.getSaveItems().get(items);
                if (itemsPrice == null) {
                    return reply("Success", 0, "Type", "product_error", "Message", "No offer of " + items + " save items");
                }
                if (!pay(user, itemsPrice)) {
                    return BALANCE_ERROR;
                }
                user.babySaveItems += items;
                return paid(user);
            case "users/AddBonusCredits":
                SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
                Date now = new Date();
                int count = user.rewardsDate != null && day.format(now).equals(day.format(user.rewardsDate)) ? user.rewardsCount : 0;
                if (count >= 3) {
                    return reply("Success", 0, "Type", "rewards_limit", "Message", "No more rewards today");
                }
                user.rewardsCount = count + 1;
                user.rewardsDate = now;
                user.balance += Integer.parseInt(text(in, "credits"));
                return paid(user);
            case "users/addcredits":
                if (!"0".equals(text(in, "purchaseState")) || text(in, "purchaseToken") == null) {
                    return reply("Success", 0, "Type", "purchase_error", "Message", "Not a completed purchase");
                }
                if (purchaseTokens.add(text(in, "purchaseToken"))) {
                    user.balance += Settings.getPrice(text(in, "productId"));
                }
                return paid(user);
            case "baby/uploadbaby":
                Save save = new Save();
                save.name = text(in, "babyname");
                save.age = text(in, "babyAge");
                save.file = text(in, "babyfile");
                Save old = save(user, save.name);
                if (old == null) {
                    user.babies.add(save);
                } else {
                    user.babies.set(user.babies.indexOf(old), save);
                }
                return reply("Babies", user.babies, "status", 1);
            case "baby/downloadbaby":
                Save found = save(user, text(in, "babyname"));
                return found == null ? reply("Message", "No save named " + text(in, "babyname"))
                        : reply("babyname", found.name, "babyAge", found.age, "babyfile", found.file);
            case "baby/removebaby":
                user.babies.remove(save(user, text(in, "babyname")));
                return reply("Babies", user.babies, "status", 1);
            case "users/sendscore":
                user.score = Integer.parseInt(text(in, "score"));
                user.maxScore = Math.max(user.maxScore, user.score);
                return reply("Success", 1);
            case "logs":
            case "feedback":
                received.add(path + " " + in);
                return reply("Success", 1);
            default:
                return null;
        }
    }

    private String token(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    private static String text(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean pay(Account user, int price) {
        if (user.balance < price) {
            return false;
        }
        user.balance -= price;
        user.modifiedAt = new Date();
        return true;
    }

    private static Map<String, Object> paid(Account user, Object... more) {
        Map<String, Object> reply = reply("Success", 1, "Balance", user.balance, "balance", user.balance);
        reply.putAll(reply(more));
        return reply;
    }

    private static Consumable consumable(Account user, int productId) {
        for (Consumable c : user.consumables) {
            if (c.productId == productId) {
                return c;
            }
        }
        Consumable c = new Consumable(productId, 0);
        user.consumables.add(c);
        return c;
    }

    private static Save save(Account user, String name) {
        for (Save s : user.babies) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    private static Map<String, Object> reply(Object... keysAndValues) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            reply.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return reply;
    }

    private static List<Map<String, Object>> pairs(String key, String value, Map<Integer, Integer> table) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Integer, Integer> e : table.entrySet()) {
            list.add(reply(key, e.getKey(), value, e.getValue()));
        }
        return list;
    }

    private static Map<Integer, Integer> table(int... idsAndPrices) {
        Map<Integer, Integer> table = new LinkedHashMap<Integer, Integer>();
        for (int i = 0; i < idsAndPrices.length; i += 2) {
            table.put(idsAndPrices[i], idsAndPrices[i + 1]);
        }
        return table;
    }

    /** A profile as users/get sends it; a new account starts as anonymous play does. */
    private static class Account {
        @SerializedName("Id") int id;
        @SerializedName("Balance") int balance = 3;
        @SerializedName("Score") int score;
        @SerializedName("MaxScore") int maxScore;
        @SerializedName("BabySaveItems") int babySaveItems = 3;
        @SerializedName("FirstName") String firstName;
        @SerializedName("LastName") String lastName;
        @SerializedName("Login") String login;
        @SerializedName("CreatedAt") Date createdAt = new Date();
        @SerializedName("ModifiedAt") Date modifiedAt = createdAt;
        @SerializedName("Babies") List<Save> babies = new ArrayList<Save>();
        @SerializedName("ProductIDs") Set<Integer> productIds = new LinkedHashSet<Integer>();
        @SerializedName("ConsumableProducts") List<Consumable> consumables = new ArrayList<Consumable>();
        @SerializedName("RewardsCount") int rewardsCount;
        @SerializedName("RewardsDate") Date rewardsDate;
        transient String password;

        Account() {
            consumables.add(new Consumable(201, 2));
            consumables.add(new Consumable(301, 2));
        }
    }

    private static class Consumable {
        @SerializedName("ProductID") int productId;
        @SerializedName("Quantity") int quantity;

        Consumable(int productId, int quantity) {
            this.productId = productId;
            this.quantity = quantity;
        }
    }

    /** A saved baby: its name and age go into lists, its Base64 file only to downloadbaby. */
    private static class Save {
        @SerializedName("Name") String name;
        @SerializedName("Age") String age;
        transient String file;
    }
}
