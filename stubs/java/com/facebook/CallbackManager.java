// Stand-in for the Facebook SDK's CallbackManager (com.facebook): the Facebook sign-in service is not
// rebuilt, so no activity result is ever Facebook's and none is consumed.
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
