// Stand-in for the host SDK's JCore: the host URL and customer, and requests read for real with
// java.net.URL (http: for a server, file: for the server's stand-in folder under stubs/server).
package com.zentario.jmapandroidsdk.jcore;

import com.zentario.jmapandroidsdk.http.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JCore {
    private final String hostUrl;
    private final int customerId;

    public JCore(String hostUrl, int customerId) {
        this.hostUrl = hostUrl;
        this.customerId = customerId;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public int getCustomerId() {
        return customerId;
    }

    /** Reads the URL on the calling thread and answers onSuccess with its body, or onError. */
    public void getRequest(String url, HttpClient.DownloadCallbacks callbacks) {
        String body;
        try (InputStream in = new URL(url).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            callbacks.onError(e.toString());
            return;
        }
        callbacks.onSuccess(body);
    }
}
