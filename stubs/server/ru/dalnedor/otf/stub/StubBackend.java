/*
 * Stand-in for the shop's backend: an HTTP server on 127.0.0.1 (free port) for tests and the start.
 * It serves the paths the app calls and computes each answer from the request and stubs/data.json.
 */
package ru.dalnedor.otf.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import ru.dalnedor.otf.core.webService.WebServiceApp;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubBackend {
    private static final Gson GSON = new Gson();
    private static final String[] ROWS = {"products", "constructorProducts", "additionalProducts"};
    private static String url;
    private static JsonObject data;
    private static final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> addresses = new ConcurrentHashMap<>();
    private static final List<JsonObject> orders = new ArrayList<>();

    /**
     * Starts the server once and points the app at it (system property otf.backend.url); call it
     * before the Application is created.
     */
    public static synchronized String url() {
        if (url == null) {
            try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs", "data.json")), UTF_8)) {
                data = GSON.fromJson(reader, JsonObject.class);
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StubBackend::handle);
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("otf.backend.url", url);
        // App keeps the base URL of its first start in this class loader: read the setting again.
        WebServiceApp.setBaseUrl(false);
        return url;
    }

    /**
     * The last request body of a path; for form calls the decoded "data" field.
     */
    public static String lastBody(String path) {
        return lastBodies.get(path);
    }

    public static String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        JsonObject pages = data.getAsJsonObject("pages");
        byte[] out;
        if (path.equals("splash.png")) {
            type = "image/png";
            out = splashPng();
        } else if (pages.has(path)) {
            type = "text/html; charset=utf-8";
            out = pages.get(path).getAsString().getBytes(UTF_8);
        } else {
            String body = read(exchange.getRequestBody());
            for (String field : body.split("&")) {
                if (field.startsWith("data=")) body = URLDecoder.decode(field.substring(5), "UTF-8");
            }
            lastBodies.put(path, body);
            JsonObject answer;
            try {
                answer = answer(path, body.isEmpty() ? new JsonObject() : GSON.fromJson(body, JsonObject.class));
            } catch (RuntimeException e) {
                answer = result(e.toString());
            }
            out = GSON.toJson(answer == null ? result("Unknown path " + path) : answer).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static JsonObject answer(String path, JsonObject request) {
        JsonObject result = result(null);
        String phone = text(request, "phone");
        switch (path) {
            case "getControlSettingItems":
                JsonObject settings = data.getAsJsonObject("settings").deepCopy();
                for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
                    if (entry.getKey().toLowerCase().contains("url")) entry.setValue(absolute(entry.getValue()));
                }
                result.add("settings", settings);
                result.add("templates", data.get("templates"));
                return result;
            case "getNavigationMenuItems":
                JsonArray items = data.getAsJsonArray("navigationMenuItems").deepCopy();
                for (JsonElement item : items) {
                    JsonObject o = item.getAsJsonObject();
                    if (text(o, "nameController").equals("aboutUsViewController")) o.add("params", absolute(o.get("params")));
                }
                return with(result, "items", items);
            case "getAppColor":
                return with(result, "colors", data.get("colors"));
            case "getLaunchScreenImage":
                return with(result, "image", absolute(data.get("launchImage")));
            case "getPromoItems":
                return with(result, "items", data.get("promoItems"));
            case "getMenuItems":
                return with(result, "items", data.get("categories"));
            case "getRegionsItems":
                return with(result, "regionsList", data.get("regions"));
            case "getPointSelfDelivery":
                return with(result, "pointsSelfDelivery", data.get("pickupPoints"));
            case "getStockItems":
                return with(result, "items", data.get("stocks"));
            case "getBonusesProductList":
                return with(result, "items", data.get("bonusProducts"));
            case "getConstructorItems":
                JsonArray parts = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("constructorItems")) {
                    if (item.getAsJsonObject().get("constructorId").getAsInt() == request.get("constructorId").getAsInt()) parts.add(item);
                }
                return with(result, "items", parts);
            case "updateBasket":
                return price(request, request.has("regionId") ? request.get("regionId").getAsInt() : 0);
            case "userAuthorization":
                if (phone.isEmpty()) return result("Не указан телефон");
                String code = String.format("%04d", new Random().nextInt(10000));
                smsCodes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return result;
            case "checkSmsCode":
                if (!text(request, "code").equals(smsCodes.get(phone))) return result("Неверный код");
                result.addProperty("phone", phone);
                result.addProperty("name", "");
                return result;
            case "getDeliveryAddress":
                return with(result, "addresses", addresses.getOrDefault(phone, new JsonArray()));
            case "setDeliveryAddress":
                // New addresses (id 0) get the next free id.
                JsonArray list = request.getAsJsonArray("addresses");
                long maxId = 0;
                for (JsonElement a : list) maxId = Math.max(maxId, a.getAsJsonObject().get("id").getAsLong());
                for (JsonElement a : list) {
                    if (a.getAsJsonObject().get("id").getAsLong() <= 0) a.getAsJsonObject().addProperty("id", ++maxId);
                }
                addresses.put(phone, list);
                return result;
            case "performOrder":
                return order(request, phone);
            case "getPurchasesItems":
                JsonArray own = new JsonArray();
                synchronized (orders) {
                    for (JsonObject order : orders) {
                        if (text(order, "phone").equals(phone)) own.add(order);
                    }
                }
                return with(result, "items", own);
            default:
                return null;
        }
    }

    /**
     * Prices every basket row from the data file and adds the region's delivery price.
     */
    private static JsonObject price(JsonObject basket, int regionId) {
        JsonArray products = new JsonArray();
        float cost = 0;
        for (String list : ROWS) {
            if (!basket.has(list) || !basket.get(list).isJsonArray()) continue;
            for (JsonElement row : basket.getAsJsonArray(list)) {
                JsonObject item = row.getAsJsonObject().getAsJsonObject("productItem").deepCopy();
                JsonObject known = product(item.get("id").getAsInt());
                if (known == null) return result("Товар не найден: " + text(item, "name"));
                item.add("price", known.get("price"));
                if (!item.has("productType")) item.addProperty("productType", list.equals("additionalProducts") ? "ADDITIONAL_PRODUCT" : "PRODUCT");
                cost += known.get("price").getAsFloat() * row.getAsJsonObject().get("count").getAsFloat();
                products.add(item);
            }
        }
        float delivery = 0;
        for (JsonElement r : data.getAsJsonArray("regions")) {
            JsonObject region = r.getAsJsonObject();
            if (region.get("id").getAsInt() != regionId) continue;
            if (cost < Float.parseFloat(text(region, "minimalSum"))) {
                JsonObject result = result("Минимальная сумма заказа для района " + text(region, "name") + " — " + text(region, "minimalSum") + " ₽");
                result.addProperty("noDeliveryPrice", cost);
                return result;
            }
            delivery = Float.parseFloat(text(region, "deliveryPrice"));
        }
        JsonObject result = result(null);
        String promoCode = text(basket, "promoCode").trim().toUpperCase();
        JsonObject codes = data.getAsJsonObject("promoCodes");
        if (codes.has(promoCode)) {
            JsonObject gift = product(codes.get(promoCode).getAsInt()).deepCopy();
            gift.addProperty("price", 0);
            gift.addProperty("productType", "BONUS_PRODUCT");
            if (!contains(products, gift.get("id"))) products.add(gift);
        } else if (!promoCode.isEmpty()) {
            result.addProperty("errorCode", 40);
            result.addProperty("errDescription", "Промокод не найден");
        }
        JsonArray extras = new JsonArray();
        for (JsonElement extra : data.getAsJsonArray("additionalProducts")) {
            if (!contains(products, extra.getAsJsonObject().get("id"))) extras.add(extra);
        }
        result.addProperty("totalPrice", cost + delivery);
        result.addProperty("deliveryPrice", delivery);
        result.addProperty("noDeliveryPrice", cost);
        result.add("products", products);
        result.add("additionalProducts", extras);
        result.add("message", data.get("basketMessage"));
        return result;
    }

    private static JsonObject order(JsonObject request, String phone) {
        JsonObject basket = request.getAsJsonObject("basket");
        if (phone.isEmpty()) return result("Не указан телефон");
        int rows = 0;
        for (String list : ROWS) {
            if (basket != null && basket.has(list) && basket.get(list).isJsonArray()) rows += basket.getAsJsonArray(list).size();
        }
        if (rows == 0) return result("Корзина пуста");
        boolean pickup = request.get("deliveryType").getAsInt() == 1;
        JsonElement regionId = request.has("regionId") ? request.get("regionId") : basket.get("regionId");
        JsonObject priced = price(basket, pickup || regionId == null ? 0 : regionId.getAsInt());
        if (!priced.get("success").getAsBoolean()) return priced;
        JsonObject order = new JsonObject();
        synchronized (orders) {
            order.addProperty("orderNumber", 1001 + orders.size());
            order.add("totalPrice", priced.get("totalPrice"));
            order.addProperty("date", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
            order.addProperty("phone", phone);
            order.add("deliveryType", request.get("deliveryType"));
            order.add("addressId", request.get("addressId"));
            order.add("products", priced.get("products"));
            orders.add(order);
        }
        return with(result(null), "orderNumber", order.get("orderNumber"));
    }

    private static JsonObject product(int id) {
        JsonArray all = new JsonArray();
        for (String list : new String[]{"additionalProducts", "promoItems", "bonusProducts", "constructorItems"}) all.addAll(data.getAsJsonArray(list));
        for (JsonElement category : data.getAsJsonArray("categories")) all.addAll(category.getAsJsonObject().getAsJsonArray("productItemList"));
        for (JsonElement p : all) {
            if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray products, JsonElement id) {
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) return true;
        }
        return false;
    }

    private static JsonObject with(JsonObject result, String name, JsonElement value) {
        result.add(name, value);
        return result;
    }

    /**
     * The fields every answer has: success when there is no error, else the error.
     */
    private static JsonObject result(String error) {
        JsonObject result = new JsonObject();
        result.addProperty("success", error == null);
        result.addProperty("errorCode", error == null ? 0 : 1);
        result.addProperty("errDescription", error == null ? "" : error);
        result.addProperty("message", "");
        return result;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * A link relative to this server made absolute.
     */
    private static JsonElement absolute(JsonElement link) {
        String value = link.getAsString();
        return GSON.toJsonTree(value.isEmpty() || value.contains("://") ? value : url + value);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), UTF_8);
    }

    /**
     * The splash picture: a plain placeholder in the data file's splash colour.
     */
    private static byte[] splashPng() throws IOException {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(text(data, "splashColor")));
        g.fillRect(0, 0, 360, 640);
        g.setColor(Color.WHITE);
        g.fillOval(120, 60, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
