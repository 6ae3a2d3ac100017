/*
 * Keeps the app's global VehicleConnectListener and a security scan callback in a lazily created
 * singleton.
 */
package com.quariria.key.delegate;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.listener.VehicleConnectListener;
import com.quariria.security.log.EngineLog;

/**
 * <p>Desc: 全局的钥匙蓝牙连接回调事件代理
 */
public final class ConnectGlobalDelegate {

	/**
	 * 用户设置的全局蓝牙连接回调事件
	 */
	private VehicleConnectListener listener;

	/**
	 * 全局的安全回调
	 */
	private EngineLog.ScanCallback securityConfig;

	/**
	 * The holder class delays creating the instance until getInstance first runs.
	 */
	static final class SingletonHolder {
		/**
		 * Holder持有的实例对象
		 */
		private static final ConnectGlobalDelegate INSTANCE = new ConnectGlobalDelegate();
	}

	/**
	 * 获取该对象的单例对象
	 */
	public static ConnectGlobalDelegate getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 设置全局的连接回调事件
	 */
	public final void setListener(VehicleConnectListener listener) {
		// Null is accepted here, and it sends getListener back to its fallback.
		this.listener = listener;
	}

	/**
	 * 获取全局的连接回调事件
	 */
	public final VehicleConnectListener getListener() {
		// With no listener set, each call logs an error and returns a newly created
		// VehicleConnectListener; nothing is cached.
		if (listener == null) {
			LogUtils.e("ConnectGlobalDelegate", "App should set VehicleConnectLister");
			return new VehicleConnectListener();
		}
		return listener;
	}

	/**
	 * 获取全局的安全回调
	 */
	public final EngineLog.ScanCallback getSecurityConfig() {
		return securityConfig;
	}

}
