package com.facebook;

import android.app.Activity;
import android.content.Intent;
import java.util.*;
import java.util.function.*;

/** Stand-in for the Facebook SDK's CallbackManager. */
public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    private final Map<Integer, BiConsumer<Integer, Intent>> mCallbacks = new HashMap<>();

    public <T> void registerCallback(int aRequestCode, FacebookCallback<T> aCallback, Function<Intent, T> aResult) {
        mCallbacks.put(aRequestCode, (aResultCode, aData) -> {
            if (aData != null && aData.hasExtra("error")) {
                aCallback.onError(new FacebookException(aData.getStringExtra("error")));
            } else if (aResultCode == Activity.RESULT_OK) {
                aCallback.onSuccess(aResult.apply(aData));
            } else {
                aCallback.onCancel();
            }
        });
    }

    public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        BiConsumer<Integer, Intent> callback = mCallbacks.get(aRequestCode);
        if (callback != null) callback.accept(aResultCode, aData);
        return callback != null;
    }
}
