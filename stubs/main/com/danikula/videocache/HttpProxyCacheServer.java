package com.danikula.videocache;

import android.content.Context;

/**
 * Stand-in for the video cache proxy (com.danikula:videocache), which no registry here serves.
 * A real caching proxy would outgrow its three callers, so this one caches nothing: the player
 * is handed the original url.
 */
public class HttpProxyCacheServer {

    /**
     * Unlike the library's, this starts no local proxy server.
     */
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public void shutdown() {
    }
}
