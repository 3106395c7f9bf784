package com.sollario.reader_sdk.component.courier;

import android.content.Intent;
import android.os.Bundle;


import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects to the screen being opened without parcelling them: the object is held here under
 * an id and the intent or bundle carries the id (extra "arg_courier_id").
 */
public class PSCourierManager {

    public static final String ARG_COURIER_ID = "arg_courier_id";

    private final Map<String, Object> mObjects = new HashMap<>();

    public synchronized void passObjectViaIntent(Intent intent, Object object, String id) {
        if (intent == null || id == null) return;
        mObjects.put(id, object);
        intent.putExtra(ARG_COURIER_ID, id);
    }

    public synchronized void passObjectViaBundle(Bundle args, Object object, String id) {
        if (args == null || id == null) return;
        mObjects.put(id, object);
        args.putString(ARG_COURIER_ID, id);
    }

    public synchronized Object obtainObjectFromBundle(Bundle bundle) {
        if (bundle == null) return null;
        String id = bundle.getString(ARG_COURIER_ID);
        return id == null ? null : mObjects.get(id);
    }
}
