package com.dravemex.exhibitor.util;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.api.ApiClient;

public class GlideUtil {

    /**
     * Images live on the API host: a URL on the default host, or a path starting with "/", is
     * loaded from ApiClient's base URL. A null or blank URL only clears a pending load.
     */
    public static void loadImage(RequestManager requestManager, String url, ImageView imageView) {
        if (url == null || url.trim().isEmpty()) {
            requestManager.clear(imageView);
            return;
        }
        String apiHost = ApiClient.getBaseUrl().substring(0, ApiClient.getBaseUrl().length() - 1);
        if (url.startsWith(ApiClient.DEFAULT_BASE_URL)) {
            url = apiHost + url.substring(ApiClient.DEFAULT_BASE_URL.length());
        } else if (url.startsWith("/")) {
            url = apiHost + url;
        }
        requestManager.load(url).into(imageView);
    }
}
