/*
 * Builds a multipart/form-data POST by hand and sends it, blocking the calling thread for the
 * whole round trip. The body holds the fields, then one part per file with its bytes read fully
 * into memory, then the closing boundary. The reply is decoded by HttpTask.read. A status other
 * than 200, or any exception, returns null, and the catch closes the stream and the connection.
 */
package com.belsato.hapseemate.net;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

/**
 * A multipart form POST (fields, then one part per file) on the calling thread; the reply text, or
 * null when it fails. The address goes through the same server setting as HttpTask.
 */
public class FormUploader {

    /**
     * Every request uses this same boundary: each part opens with "--" plus it, and the body ends
     * with "--" plus it plus "--".
     */
    private static final String BOUNDARY = "----hapseemateform";

    public String post(String address, Set<Map.Entry<String, String>> fields, FormFile[] files) {
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(HttpTask.address(address)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            out = new DataOutputStream(conn.getOutputStream());
            // Fields are written in the set's iteration order, and a null value is sent as an
            // empty string.
            for (Map.Entry<String, String> e : fields) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            // A null files array sends only the fields.
            if (files != null) {
                for (FormFile f : files) {
                    File file = new File(f.path);
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.field + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // A missing or unreadable file throws here, so the whole upload returns null.
                    out.write(Files.readAllBytes(file.toPath()));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            // Closing the output ends the body before the response code is read.
            out.close();
            // Any other status, even another 2xx such as 201, counts as a failure.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            return HttpTask.read(conn.getInputStream());
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }
}
