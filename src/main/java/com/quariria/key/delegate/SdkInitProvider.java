/*
 * Uses a ContentProvider's onCreate, which Android runs at process start before
 * Application.onCreate, to keep the application Context in a static field. It then starts at most
 * one vendor SDK wrapper, chosen from the device brand. The query, getType, insert, delete and
 * update methods return null or 0 and store nothing.
 */
package com.quariria.key.delegate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quariria.key.alive.third.oppo.OppoWrapper;
import com.quariria.key.alive.third.vivo.VivoWrapper;
import com.quariria.key.alive.third.xiaomi.XiaomiWrapper;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 启动时保存应用上下文, 并按手机品牌初始化对应厂商SDK
 */
public class SdkInitProvider extends ContentProvider {
	/**
	 * Null until onCreate has run, so getAppContext returns null before that.
	 */
	private static Context appContext;
	@Override
	public boolean onCreate() {
		LogUtils.d(SdkInitProvider.class.getSimpleName(), "create context provider!!!");
		appContext = getContext();
		// The brand is matched by lowercase substring, and the chain stops at the first match. The
		// first branch accepts any of four substrings, and brands that match none start no
		// wrapper.
		if (Build.BRAND.toLowerCase().contains("oppo") || Build.BRAND.toLowerCase().contains("oneplus") || Build.BRAND.toLowerCase().contains("realme") || Build.BRAND.toLowerCase().contains("oplus")) {
			OppoWrapper.getInstance().initOppoSdk();
		} else if (Build.BRAND.toLowerCase().contains("vivo")) {
			VivoWrapper.getInstance().initVivoSdk();
		}  else if (Build.BRAND.toLowerCase().contains("xiaomi")) {
			XiaomiWrapper.getInstance().initXiaomiSdk();
		}
		// Returning true tells Android that the provider loaded successfully.
		return true;
	}
	public static Context getAppContext(){
		return appContext;
	}
	@Nullable
	@Override
	public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1, @Nullable String s1) {
		return null;
	}

	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
		return null;
	}

	/**
	 * delete and update both report zero affected rows.
	 */
	@Override
	public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
		return 0;
	}

	@Override
	public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
		return 0;
	}
}
