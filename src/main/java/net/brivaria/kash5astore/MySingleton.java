/*
 * Holds the one app-wide Volley RequestQueue that every screen adds its requests to.
 *
 * Server setting: when the Java system property "kash5astore.server" is set (e.g.
 * "http://127.0.0.1:45678"), the scheme, host and port of every request URL are replaced by its
 * value, whatever host the code names; the path and query stay. The property is read at each
 * request, so it can be set or cleared at any time. Unset, requests go where the code says.
 */
package net.brivaria.kash5astore;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.MalformedURLException;
import java.net.URL;

public class MySingleton {

    static final String SERVER_PROPERTY = "kash5astore.server";

    private static MySingleton instance;
    private final RequestQueue requestQueue;

    private MySingleton(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        requestQueue = Volley.newRequestQueue(appContext, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null)
            instance = new MySingleton(context);
        return instance;
    }

    public <T> void addToRequestque(Request<T> request) {
        requestQueue.add(request);
    }

    // the URL with its scheme, host and port replaced by the server setting, if one is set
    static String rewrite(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty())
            return url;
        try {
            String pathAndQuery = new URL(url).getFile();
            String base = server.trim();
            if (base.endsWith("/"))
                base = base.substring(0, base.length() - 1);
            return base + pathAndQuery;
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
