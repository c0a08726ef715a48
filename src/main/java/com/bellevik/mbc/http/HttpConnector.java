/*
 * Opens an HttpURLConnection for a URL and method, ready for HttpRequest or RequestTask to send
 * through; the constructor only configures the connection and does not connect.
 */
package com.bellevik.mbc.http;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {

    // The MBC service's address in the code; the setting "mbc.service.url" replaces it for every operation
    private static final String SERVICE_URL = "http://api.sportsbook.example/Web.MBC.Service.svc/";

    private final HttpURLConnection connection;

    public HttpConnector(String url, HttpMethod method) throws IOException {
        // Both the read and the connect timeout default to 30000 ms.
        this(url, method, 30000, 30000);
    }

    private HttpConnector(String url, HttpMethod method, int readTimeout, int connectTimeout) throws IOException {
        // Any occurrence of the built-in service address in the URL is swapped for the system
        // property when it is set; URLs without that address are opened unchanged.
        connection = (HttpURLConnection) new URL(url.replace(SERVICE_URL, System.getProperty("mbc.service.url", SERVICE_URL))).openConnection();
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);
        connection.setRequestMethod(method.name());

        // GET only reads a response, while POST also enables writing a request body.
        switch (method) {
            case GET:
                connection.setDoInput(true);
                break;

            case POST:
                connection.setDoOutput(true);
                connection.setDoInput(true);
                break;

            default:
                break;
        }
        Log.d(getClass().getSimpleName(), connection.toString());
    }

    HttpURLConnection getConnection() {
        return connection;
    }

    public enum HttpMethod {
        GET,
        POST
    }
}
