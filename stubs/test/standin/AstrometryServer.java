// Stand-in for the astrometry.net web API (test scope): solves each upload for real with Debian's solve-field and reads the solution with wcsinfo.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

public final class AstrometryServer extends StandinServer {
    private static final Pattern SESSION = Pattern.compile("\"session\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern APIKEY = Pattern.compile("\"apikey\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern JOB = Pattern.compile("/api/jobs/(\\d+)(/calibration/?|/annotations/?)?");
    private static final Pattern DISPLAY = Pattern.compile("/annotated_display/(\\d+)/?");

    private final File root = Files.createTempDirectory("astrometry-standin").toFile();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Thread> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private AstrometryServer(int port) throws IOException {
        super(port);
    }

    public static AstrometryServer start(int port) throws IOException {
        return started(new AstrometryServer(port));
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8766).url());
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/api/login")) {
                // Any apikey value is accepted here because only its presence in request-json is
                // checked, unlike astrometry.net, which answers an unknown key with an error.
                if (!APIKEY.matcher(multipart(ex).getOrDefault("request-json", "")).find()) {
                    send(ex, 200, "{\"status\":\"error\",\"errormessage\":\"bad apikey\"}");
                    return;
                }
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                send(ex, 200, "{\"status\":\"success\",\"session\":\"" + session + "\"}");
            } else if (path.equals("/api/upload")) {
                Map<String, String> parts = multipart(ex);
                Matcher s = SESSION.matcher(parts.getOrDefault("request-json", ""));
                if (!s.find() || !sessions.contains(s.group(1)) || !parts.containsKey("file")) {
                    send(ex, 200, "{\"status\":\"error\",\"errormessage\":\"no session\"}");
                    return;
                }
                String id = String.valueOf(nextId.getAndIncrement());
                File dir = new File(root, id);
                dir.mkdirs();
                Files.write(new File(dir, "img.jpg").toPath(), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
                Thread t = new Thread(() -> run(new File(dir, "solve.log"), "timeout", "120", "solve-field", "--overwrite",
                        "--downsample", "2", "--cpulimit", "30", "--dir", dir.getPath(), dir.getPath() + "/img.jpg"));
                t.setDaemon(true);
                jobs.put(id, t);
                t.start();
                // The subid sent back doubles as the job id polled at /api/jobs/<id>, and there is
                // no /api/submissions route, unlike astrometry.net, which gives separate
                // submission and job ids and lists the job ids under /api/submissions/<subid>.
                send(ex, 200, "{\"status\":\"success\",\"subid\":" + id + "}");
            } else if ((m = JOB.matcher(path)).matches() && jobs.containsKey(m.group(1))) {
                boolean solving = jobs.get(m.group(1)).isAlive();
                File wcs = new File(root, m.group(1) + "/img.wcs");
                if (m.group(2) == null) {
                    send(ex, 200, solving ? "{\"status\":\"solving\"}"
                            : wcs.exists() ? "{\"status\":\"success\"}" : "{\"status\":\"failure\"}");
                } else if (solving || !wcs.exists()) {
                    send(ex, 404, "{}");
                } else {
                    send(ex, 200, m.group(2).startsWith("/cal") ? calibration(wcs) : annotations(wcs));
                }
            } else if ((m = DISPLAY.matcher(path)).matches() && jobs.containsKey(m.group(1))
                    && !jobs.get(m.group(1)).isAlive()) {
                File png = new File(root, m.group(1) + "/img-ngc.png");
                png = png.exists() ? png : new File(root, m.group(1) + "/img-indx.png");
                send(ex, png.exists() ? 200 : 404, png.exists() ? Files.readAllBytes(png.toPath()) : new byte[0], "image/png");
            } else {
                send(ex, 404, "{}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"status\":\"error\",\"errormessage\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static String calibration(File wcs) {
        Map<String, Double> v = new HashMap<>();
        for (String line : run(null, "wcsinfo", wcs.getPath()).split("\n")) {
            String[] kv = line.trim().split("\\s+");
            if (kv.length == 2 && kv[1].matches("-?[0-9.]+([eE][-+]?[0-9]+)?")) v.put(kv[0], Double.parseDouble(kv[1]));
        }
        double pixscale = v.get("pixscale");
        return String.format(Locale.ROOT, "{\"ra\":%.6f,\"dec\":%.6f,\"radius\":%.6f,\"pixscale\":%.6f,"
                + "\"orientation\":%.4f,\"parity\":%.1f}", v.get("ra_center"), v.get("dec_center"),
                pixscale * Math.hypot(v.get("imagew"), v.get("imageh")) / 2 / 3600, pixscale,
                ((180 - v.get("orientation")) % 360 + 360) % 360, v.get("parity"));
    }

    /** Named bright stars and NGC/IC objects in the field, as listed by plot-constellations. */
    private static String annotations(File wcs) {
        List<String> items = new ArrayList<>();
        for (String line : run(null, "plot-constellations", "-w", wcs.getPath(), "-L", "-B", "-c", "-N").split("\n")) {
            String s = line.trim().replaceFirst("^The star ", "").replace(" (", " / ").replace(")", "");
            if (s.isEmpty()) continue;
            List<String> names = new ArrayList<>();
            for (String n : s.split(" / ")) names.add("\"" + n.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            // Each annotation here carries only its names, unlike astrometry.net, whose
            // annotations also give the object's type, pixelx, pixely and radius.
            items.add("{\"names\":[" + String.join(",", names) + "]}");
        }
        return "{\"annotations\":[" + String.join(",", items) + "]}";
    }

    /** Runs a command; with a log file its output goes there, else its stdout is returned (UTF-8). */
    private static String run(File log, String... cmd) {
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
            if (log != null) pb.redirectErrorStream(true).redirectOutput(log);
            Process p = pb.start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }
}
