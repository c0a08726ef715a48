// Stand-in for the Facebook SDK's LoginButton (Facebook Login is not served here): only the members MBC calls.
// A click logs out when a token is current; otherwise it signs in com.bellevik.stubs.SignInIdentity.facebook (or
// cancels when none is set) and answers the registered callback, as the real one does after its web flow.
// A listener set with setOnClickListener is called too, before that.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.bellevik.stubs.SignInIdentity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {

    private OnClickListener appListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Continue with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appListener != null) {
                    appListener.onClick(v);
                }
                logInOrOut();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logInOrOut() {
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.setCurrentAccessToken(null);
            return;
        }
        SignInIdentity who = SignInIdentity.facebook;
        if (who == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-" + UUID.randomUUID(), who.id));
        if (callback != null) {
            callback.onSuccess(new LoginResult());
        }
    }
}
