// Stand-in for the offerwall server (not the real server): a small HTTP server on 127.0.0.1 that
// holds pending rewards per uuid. addReward adds one, as the survey network's server-to-server
// callback would; POST offerwall/reward/list answers the user's pending rewards of the asked types
// (code 20000), or code 40004 when there are none; POST offerwall/reward/confirm removes the
// matching pending reward and answers it, or answers 40004. failNextWith (the control) answers
// the next request with an HTTP error status.
package stub.offerwall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfferwallServer {
    public static final int SUCCESS = 20000;
    public static final int NO_REWARD = 40004;

    private final HttpServer server;
    private final Map<String, List<JsonObject>> pending = new ConcurrentHashMap<>();
    private volatile int failNextStatus;

    public OfferwallServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/offerwall/reward/list", exchange -> answer(exchange, true));
        server.createContext("/offerwall/reward/confirm", exchange -> answer(exchange, false));
        server.start();
    }

    /** The base URL for the OfferwallServerUrl meta-data. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void addReward(String uuid, String type, String id, BigDecimal value) {
        JsonObject reward = new JsonObject();
        reward.addProperty("rewardType", type);
        reward.addProperty("rewardId", id);
        reward.addProperty("rewardValue", value);
        rewards(uuid).add(reward);
    }

    public void failNextWith(int httpStatus) {
        failNextStatus = httpStatus;
    }

    private List<JsonObject> rewards(String uuid) {
        return pending.computeIfAbsent(uuid == null ? "" : uuid, key -> new CopyOnWriteArrayList<>());
    }

    private void answer(HttpExchange exchange, boolean list) throws IOException {
        int status = failNextStatus;
        failNextStatus = 0;
        byte[] body = new byte[0];
        if (status == 0) {
            status = 200;
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            List<JsonObject> rewards = rewards(exchange.getRequestHeaders().getFirst("uuid"));
            JsonObject response = new JsonObject();
            response.addProperty("code", NO_REWARD);
            if (list) {
                JsonArray found = new JsonArray();
                JsonArray types = request.has("rewardType") ? request.getAsJsonArray("rewardType") : new JsonArray();
                for (JsonObject reward : rewards) {
                    if (types.contains(reward.get("rewardType"))) {
                        found.add(reward);
                    }
                }
                if (found.size() > 0) {
                    JsonObject content = new JsonObject();
                    content.add("rewards", found);
                    response.addProperty("code", SUCCESS);
                    response.addProperty("content", content.toString());
                }
            } else {
                for (JsonObject reward : rewards) {
                    if (same(reward, request, "rewardType") && same(reward, request, "rewardId") && rewards.remove(reward)) {
                        response.addProperty("code", SUCCESS);
                        response.addProperty("content", reward.toString());
                        break;
                    }
                }
            }
            body = response.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        JsonElement value = b.get(key);
        return value != null && value.equals(a.get(key));
    }
}
