/*
 * Holds the app's calibration log callback and hands out a no-op default until a non-null one is
 * set.
 */
package com.quariria.key.delegate;

import com.quariria.key.callback.QuaririaCalibrateLogCallback;

/**
 * <p>Desc: 控车标定日志回调及其默认实现
 */
public final class CalibrateLogDelegate {

	/**
	 * Assigned only by setCallback, which refuses null, so once set it stays non-null.
	 */
	private QuaririaCalibrateLogCallback callback;

	/**
	 * 默认日志调试回调, 什么都不做, 用于未设置回调的时候兜底
	 */
	private final QuaririaCalibrateLogCallback defaultCallback = new QuaririaCalibrateLogCallback() {
		@Override
		public void onCalibrateLogReceived(String tag, byte[] value) {
		}
	};

	/**
	 * Being public, the constructor also allows instances apart from the singleton, each with its
	 * own callback.
	 */
	public CalibrateLogDelegate() {
	}

	/**
	 * INSTANCE is created when getInstance first touches this holder, under JVM
	 * class-initialization rules.
	 */
	static final class SingletonHolder {
		/**
		 * Holder持有的实例对象
		 */
		private static final CalibrateLogDelegate INSTANCE = new CalibrateLogDelegate();
	}

	/**
	 * 获取该对象的单例对象
	 */
	public static CalibrateLogDelegate getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 获取标定回调
	 */
	public final QuaririaCalibrateLogCallback getCallback() {
		return callback == null ? defaultCallback : callback;
	}

	/**
	 * 设置标定回调
	 */
	public final int setCallback(QuaririaCalibrateLogCallback callback) {
		// Returns 1 for null and keeps the previous callback; returns 0 once stored.
		if (callback == null) {
			return 1;
		}

		this.callback = callback;
		return 0;
	}
}
