// Stand-in for the app's backend (test scope, also runnable alone): keeps one user's points,
// profile, exchange records and posts, the goods it pages, and the files uploaded to it.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class BackendServer extends StandinServer {
    public static final int PAGE_SIZE = 6;
    private static final Gson GSON = new Gson();

    public final List<Map<String, Object>> goods = new ArrayList<>();
    public final List<Map<String, Object>> records = new ArrayList<>();
    public final List<Map<String, String>> posts = new ArrayList<>();
    public final Map<String, Object> user = new LinkedHashMap<>();
    /** Nicknames that other users hold. */
    public final Set<String> takenNames = ConcurrentHashMap.newKeySet();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public int userGold = 1280;
    /** While set, every call is refused with this message. */
    public volatile String maintenance;

    private BackendServer(int port) throws IOException {
        super(port);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        files.put("goods.png", png.toByteArray());
        for (int i = 1; i <= 8; i++) {
            goods.add(item("星空周边" + i, url() + "files/goods.png", 100 * i));
        }
        records.add(item("星空周边1", null, 100));
        records.get(0).put("time", "2026-12-01 20:15");
        user.put("userName", "观星者");
        user.put("profile", "仰望星空的人");
        user.put("avatar", "");
        takenNames.add("天文台");
    }

    public static BackendServer start(int port) throws IOException {
        return started(new BackendServer(port));
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).url());
    }

    private static Map<String, Object> item(String name, String image, int points) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("goodsName", name);
        item.put("goodsImage", image);
        item.put("points", points);
        return item;
    }

    @Override
    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring(7));
            send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/*");
        } else if (maintenance != null) {
            reply(ex, 503, maintenance, null);
        } else if (path.equals("/goods") && query != null && query.matches("page=[1-9][0-9]*")) {
            int from = Math.min(goods.size(), (Integer.parseInt(query.substring(5)) - 1) * PAGE_SIZE);
            Map<String, Object> data = new HashMap<>();
            data.put("userGold", userGold);
            data.put("pointsList", goods.subList(from, Math.min(goods.size(), from + PAGE_SIZE)));
            reply(ex, 0, null, data);
        } else if (path.equals("/exchange/records")) {
            reply(ex, 0, null, records);
        } else if (path.equals("/user/nickname")) {
            String name = form(ex).get("userName");
            if (name == null || takenNames.contains(name)) {
                reply(ex, 1, "该昵称已被使用", null);
                return;
            }
            user.put("userName", name);
            reply(ex, 0, null, user);
        } else if (path.equals("/user/profile")) {
            user.put("profile", form(ex).getOrDefault("profile", ""));
            reply(ex, 0, null, user);
        } else if (path.equals("/user/avatar")) {
            String name = "avatar" + files.size() + ".jpg";
            files.put(name, multipart(ex).get("file").getBytes(StandardCharsets.ISO_8859_1));
            user.put("avatar", url() + "files/" + name);
            reply(ex, 0, null, user);
        } else if (path.equals("/posts")) {
            Map<String, String> parts = multipart(ex);
            String name = "post" + files.size() + ".jpg";
            files.put(name, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
            Map<String, String> post = new HashMap<>();
            post.put("content", new String(parts.get("content").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            post.put("image", url() + "files/" + name);
            posts.add(post);
            reply(ex, 0, null, post);
        } else {
            reply(ex, 404, "no such call", null);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        send(ex, code == 0 ? 200 : code == 1 ? 400 : code, GSON.toJson(body));
    }
}
