/*
 * Stand-in for the app's server, which can't be had here: answers GET /redPacket/get and
 * /transfer/get (access_token, id) from the data file, and serves avatar/ beside it.
 * Run: java stubs/BillServer.java PORT DATAFILE (port 0 picks one; the address is printed).
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BillServer {
    // The fields of each kind of record after its id, in the data file's order.
    static final Map<String, String[]> FIELDS = Map.of(
            "redpacket", new String[]{"userId", "money", "expireTime", "greetings"},
            "transfer", new String[]{"userId", "toUserId", "money", "status", "createTime", "receiptTime", "remark"});
    static final Map<String, String[]> records = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[1]).toAbsolutePath();
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\\|", -1);
            if (!line.startsWith("#") && f.length > 1) {
                records.put(f[0] + "|" + f[1], f);
            }
        }
        Path avatars = data.resolveSibling("avatar");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            if (path.startsWith("/avatar/")) {
                Path file = avatars.resolve(Paths.get(path).getFileName().toString());
                body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                status = body.length > 0 ? 200 : 404;
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                body = answer(path, query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("BillServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static String answer(String path, Map<String, String> params) {
        if (!records.containsKey("user|" + params.get("access_token"))) {
            return reply(0, "登录已过期，请重新登录", null);
        }
        String kind = path.equals("/redPacket/get") ? "redpacket" : path.equals("/transfer/get") ? "transfer" : null;
        if (kind == null) {
            return reply(0, "没有这个接口", null);
        }
        String[] record = records.get(kind + "|" + params.get("id"));
        if (record == null) {
            return reply(0, kind.equals("redpacket") ? "红包不存在" : "转账不存在", null);
        }
        StringBuilder json = new StringBuilder("{\"id\":").append(value(record[1]));
        String[] names = FIELDS.get(kind);
        for (int i = 0; i < names.length; i++) {
            json.append(",\"").append(names[i]).append("\":").append(value(record[i + 2]));
        }
        boolean expired = kind.equals("redpacket") && Long.parseLong(record[4]) < System.currentTimeMillis() / 1000;
        return reply(1, expired ? "该红包已过期" : null, json.append("}").toString());
    }

    // Numbers go as they are, anything else as a JSON string.
    static String value(String text) {
        return text.matches("-?\\d+(\\.\\d+)?") ? text : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String reply(int resultCode, String resultMsg, String data) {
        return "{\"resultCode\":" + resultCode + (resultMsg == null ? "" : ",\"resultMsg\":" + value(resultMsg))
                + (data == null ? "" : ",\"data\":" + data) + "}";
    }
}
