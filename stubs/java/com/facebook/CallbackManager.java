// Stand-in for the Facebook SDK's CallbackManager (Facebook Login is not served here): only the members MBC calls.
// The stand-in LoginButton answers its callback itself, so no activity result is Facebook's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
