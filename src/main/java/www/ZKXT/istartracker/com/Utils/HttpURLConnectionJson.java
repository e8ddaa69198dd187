/*
 * Sends one JSON POST per doPost call and reads the whole reply as UTF-8 text. A new connection is
 * opened and closed each time, so one instance can post again. Every failure, including a status
 * outside 200 to 299, comes out as an exception, which the DAL classes turn into "NetworkError".
 */
package www.ZKXT.istartracker.com.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to the platform server (Constant.Connection_URL + path) and returns the reply.
 */
public class HttpURLConnectionJson {

    /**
     * 15 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private String path;
    private String json;

    /**
     * @param _path relative path, e.g. "User/Login"
     * @param _json the request body
     */
    public HttpURLConnectionJson(String _path, String _json) {
        this.path = _path;
        this.json = _json;
    }

    /**
     * Returns the reply body; throws on a network failure or a non-2xx reply.
     */
    public String doPost() throws Exception {
        // path is appended to Constant.Connection_URL as it stands, with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.Connection_URL + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // A null body is sent as zero bytes.
            byte[] body = (json == null ? "" : json).getBytes("UTF-8");
            // The byte count is declared, not the string length, since multibyte UTF-8 characters
            // make the two differ.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // The body of an error reply is never read; the message names only the status and the
            // path.
            if (code < 200 || code > 299) {
                throw new Exception("HTTP " + code + " from " + path);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // Decoded once at the end, so a UTF-8 character split across two 4096-byte reads
                // still comes out whole.
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every exit, including the exceptions above.
            connection.disconnect();
        }
    }
}
