/*
 * Same request flow as HttpRequest, run through AsyncTask so the network call happens on a
 * background thread; the response string, or null on failure, becomes the task result. Because the
 * connection is disconnected at the end and an AsyncTask instance runs once, each request needs a
 * new task and connector.
 */
package com.bellevik.mbc.http;

import android.os.AsyncTask;
import android.util.Log;

import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.mbc.stream.ScannerStreamReader;
import com.bellevik.mbc.stream.Encoding;
import com.bellevik.mbc.stream.StreamReader;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class RequestTask extends AsyncTask<Void, Void, String> {

    private final String body;
    private final StreamReader responseReader;
    private final HttpURLConnection connection;
    private final boolean jsonBody;
    private final AppDatabaseHelper logger;

    public RequestTask(String body, HttpConnector connector, boolean jsonBody, AppDatabaseHelper logger) {
        this.body = body;
        this.responseReader = new ScannerStreamReader(Encoding.UTF8);
        this.connection = connector.getConnection();
        this.jsonBody = jsonBody;
        this.logger = logger;
    }

    /**
     * Connects, writes the body for POST, reads the UTF-8 response, then logs, closes and
     * disconnects in the finally block whatever the outcome.
     */
    protected String sendRequest(Void... params) {
        String response = null;
        try {
            if (jsonBody) {
                // Set before connect(), because request properties cannot change once the
                // connection is open.
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            connection.connect();

            InputStream is = null;
            try {
                if (connection.getRequestMethod().equals("POST")) {
                    OutputStream os = connection.getOutputStream();
                    if (jsonBody) {
                        // JSON bodies go out as raw UTF-8 bytes; other bodies go through a UTF-8
                        // writer that is flushed and closed before the stream.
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
                logger.insertLog(MyLog.CreateInformationLog("URL\n" + connection.getURL() + "\n\nQUERY\n" + body));
                if (is != null) {
                    is.close();
                }
                connection.disconnect();
            }
        } catch (Exception e) {

            Log.e(getClass().getSimpleName(), "Exception");
            logger.insertLog(MyLog.CreateErrorLog(getClass().getSimpleName() + " " + e.getMessage() + "\n\nURL\n" + connection.getURL() + "\n\nQUERY\n" + body));
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected String doInBackground(Void[] params) {
        return sendRequest(params);
    }
}
