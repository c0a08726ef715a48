// Stand-in for the Facebook SDK's GraphRequest (the Graph API is not served here): only the members MBC calls.
// "me" answers from com.bellevik.stubs.SignInIdentity.facebook with the fields asked for, on the main thread, later.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bellevik.stubs.SignInIdentity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, whose executeAsync sends the request over the network and returns a
     * GraphRequestAsyncTask, this builds the answer at once from local data and returns nothing.
     */
    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        String fields = parameters.getString("fields");
        List<String> asked = fields == null ? Arrays.asList("id", "name") : Arrays.asList(fields.split(","));
        SignInIdentity who = SignInIdentity.facebook;
        JSONObject me = new JSONObject();
        try {
            me.put("id", who == null ? accessToken.getUserId() : who.id);
            if (who != null && asked.contains("name")) {
                me.put("name", who.name);
            }
            if (who != null && who.email != null && asked.contains("email")) {
                me.put("email", who.email);
            }
            if (who != null && who.photoUrl != null && asked.contains("picture")) {
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", who.photoUrl)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
