package com.beldaza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientUtil {

    /**
     * POSTs the body as UTF-8 and returns the answer's body ("" when it is empty); throws when the
     * server cannot be reached or answers with an error status.
     */
    public static String postJSONData(String url, String body) throws IOException {
        // The finally block disconnects the connection whether the request succeeds or throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            // getInputStream throws an IOException for an error status, so such answers never
            // reach the read loop.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            // The collected bytes are decoded once, so a UTF-8 character split across two
            // 1024-byte reads stays whole.
            return result.toString("utf-8");
        } finally {
            conn.disconnect();
        }
    }
}
