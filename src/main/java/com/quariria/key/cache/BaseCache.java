package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

/** A cache kept in the SDK's preferences: read by init/reload, written by onSave. */
public abstract class BaseCache {
    protected abstract BaseCache reload(@NonNull Context context);

    public abstract BaseCache init(@NonNull Context context);

    public abstract void onSave(@NonNull Context context);
}
