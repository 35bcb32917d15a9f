/*
 * Stand-in for the app's HTTP API, which can't be had here.
 *
 * The app calls its API on many placeholder hosts; InitApp rewrites every request URL to the address
 * in the system property "newsapp.backend", keeping path and query. This stand-in answers by path
 * (/chem/4.3/*, /integral/*, /pay/*, the del_order paths, and the static pages the WebViews load)
 * with the JSON fields and codes the app's own callers parse. Every answer is computed from the small
 * data store beside this file (store.json: users, products, columns, news, collections, follows, cart,
 * orders, messages, gifts and points), read fresh at each start; calls that collect, follow, fill the
 * cart, order or exchange change that store in memory for the rest of the run. Nothing is ever paid:
 * the prepay calls only hand out an order's pay data for the pay stand-ins.
 *
 * Use: StandInBackend.start() binds 127.0.0.1 on a free port and returns "http://127.0.0.1:PORT";
 * reset() reloads the store into the running stand-in; stop() ends it. main(port) starts it on that
 * port (0 = free port), prints the address and blocks.
 * The store file: system property "newsapp.backend.store", else stubs/backend/store.json under the
 * working directory, else /backend/store.json on the class path.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class StandInBackend {

    private static HttpServer server;
    private static Api api;
    private static String address;

    private StandInBackend() {
    }

    /** Starts the stand-in on a free port of 127.0.0.1 (once; later calls return the same address). */
    public static synchronized String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (server != null) return address;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            api = new Api(loadStore());
            server.createContext("/", api);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort();
            return address;
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("stand-in backend could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        api = null;
        address = null;
    }

    /** Loads the store fresh into the running stand-in (same address), dropping what calls changed. */
    public static synchronized void reset() {
        if (api == null) return;
        try {
            api.reload(loadStore());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend store could not be loaded", e);
        }
    }

    /** The running stand-in's address, or null. */
    public static synchronized String address() {
        return address;
    }

    /** The running stand-in's store as calls changed it, or null (for tests that check what was stored). */
    public static synchronized JSONObject store() {
        return api == null ? null : api.store();
    }

    static JSONObject loadStore() throws Exception {
        String path = System.getProperty("newsapp.backend.store", "stubs/backend/store.json");
        File file = new File(path);
        String text;
        if (file.isFile()) {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StandInBackend.class.getResourceAsStream("/backend/store.json")) {
                if (in == null) throw new IllegalStateException("store not found: " + file.getAbsolutePath());
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new JSONObject(text);
    }

    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in backend at " + url);
        Thread.currentThread().join();
    }
}
