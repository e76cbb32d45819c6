// Stand-in for the host SDK's HttpClient: only the callbacks of a download.
package com.zentario.jmapandroidsdk.http;

public class HttpClient {
    public interface DownloadCallbacks {
        void onSuccess(String response);

        void onError(String error);
    }
}
