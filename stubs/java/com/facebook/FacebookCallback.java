// Stand-in for the Facebook SDK's FacebookCallback (Facebook Login is not served here): only the members MBC calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
