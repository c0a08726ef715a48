/*
 * Sends one request synchronously on a connection from HttpConnector and returns the response body
 * as UTF-8 text, or null when an I/O error occurs. Each call logs the URL and body to the
 * database, then closes the stream and disconnects, so each connector serves a single send.
 */
package com.bellevik.mbc.http;

import android.util.Log;

import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.mbc.stream.ScannerStreamReader;
import com.bellevik.mbc.stream.Encoding;
import com.bellevik.mbc.stream.StreamReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class HttpRequest {

    private final String body;
    private final StreamReader responseReader;
    private final HttpURLConnection connection;
    private final boolean jsonBody;
    private final AppDatabaseHelper logger;

    public HttpRequest(String body, HttpConnector connector, boolean jsonBody, AppDatabaseHelper logger) {
        this.body = body;
        this.responseReader = new ScannerStreamReader(Encoding.UTF8);
        this.connection = connector.getConnection();
        this.jsonBody = jsonBody;
        this.logger = logger;
    }

    public String send() {
        String response = null;
        try {
            // The content type has to be set before connect(), since HttpURLConnection rejects
            // request properties once it is connected.
            if (jsonBody) {
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            connection.connect();

            InputStream is = null;
            try {
                // Only POST writes the body: JSON as raw UTF-8 bytes, anything else through a
                // UTF-8 writer.
                if (connection.getRequestMethod().equals("POST")) {
                    OutputStream os = connection.getOutputStream();
                    if (jsonBody) {
                        os.write(body.getBytes("UTF-8"));
                    } else {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                    }
                    os.close();
                }
                is = connection.getInputStream();
                Log.d(getClass().getSimpleName(), "is=" + is.toString());
                response = responseReader.read(is);
            } finally {
                // Runs on success and failure alike, so every attempt leaves an information log,
                // even when an error log follows.
                logger.insertLog(MyLog.CreateInformationLog("URL:" + connection.getURL() + "\n\nQUERY:" + body));
                if (is != null) {
                    is.close();
                }
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.insertLog(MyLog.CreateErrorLog(getClass().getSimpleName() + " " + e.getMessage() + "\n\nURL:" + connection.getURL() + "\n\nQUERY:" + body));
            Log.e(getClass().getSimpleName(), "IOException");
        }
        return response;
    }
}
