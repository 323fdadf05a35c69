// Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in is not rebuilt here). The stand-in
// LoginManager reports to its callback at once, so there is no activity result to hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK returns true for a result it handled.
                    return false;
                }
            };
        }
    }
}
