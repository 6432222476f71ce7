/*
 * Stand-in for the statistics collector behind beldaza.analytics.url (ZQBInternalAnalytics: the
 * /ZqActivation, /ZqLogin, /ZqCreateRole, /ZqPay, /SdkUserDefine and /SdkError uploads). It keeps
 * each upload, its path and the JSON decoded from the Base64 body, and answers with an empty body,
 * which the code takes as accepted. Started on the port of beldaza.analytics.url.
 */
package com.beldaza.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class StatsCollector {

    /** One upload as it arrived. */
    public static class Upload {
        public final String path;
        public final String json;

        Upload(String path, String json) {
            this.path = path;
            this.json = json;
        }
    }

    private static HttpServer server;
    private static final List<Upload> received = new ArrayList<Upload>();

    /** Starts the collector once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(System.getProperty("beldaza.analytics.url")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json;
            try {
                json = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            synchronized (received) {
                received.add(new Upload(exchange.getRequestURI().getPath(), json));
                received.notifyAll();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The latest upload to the path, waiting up to ten seconds for one; null if none came. */
    public static Upload await(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                for (int i = received.size() - 1; i >= 0; i--) {
                    if (received.get(i).path.equals(path)) {
                        return received.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }
}
