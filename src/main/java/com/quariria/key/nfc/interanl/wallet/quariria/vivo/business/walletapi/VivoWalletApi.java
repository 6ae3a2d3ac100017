package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.lorrivel.MixedState;
import com.analytics.model.WalletService;
import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.SdkInitProvider;

import java.util.List;
import java.util.Map;

public class VivoWalletApi {
    private static char cipherWidth;
    private static char[] cipherTable;

    static {
        initCipherTable();
    }

    private static VivoWalletApi instance;
    private static final Object bindLock = new Object();
    WalletService walletService;
    final static String tag = VivoWalletApi.class.getSimpleName();
    private boolean packageChecked = false;
    private boolean walletInstalled = false;
    private long walletVersionCode = 0;

    private VivoWalletApi() {
    }

    public static VivoWalletApi getInstance() {
        if (instance == null) {
            synchronized (VivoWalletApi.class) {
                if (instance == null) {
                    instance = new VivoWalletApi();
                }
            }
        }
        return instance;
    }

    public final <T> VivoWalletResponse<T> callWalletApi(String api, Map<String, String> bundle) {
        VivoWalletResponse<T> walletResponse = bindWalletService();
        LogUtils.i(VivoWalletApi.this,
                "enter access wallet api, the operation is " + api + "and the request is " + new Gson().toJson(bundle));
        Object lock = new Object();
        if (!walletResponse.isSuccess()) {
            return walletResponse;
        } else {
            walletResponse.setCode(997);
            synchronized (lock) {
                // Started under the lock, so the thread's notify can only come once wait has
                // released it.
                new WalletRequestThread(this, api, bundle, walletResponse, lock).start();
                try {
                    // wait at most 41s for the wallet response
                    if (walletResponse.getCode() == 997) {
                        lock.wait(41000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
        return walletResponse;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            walletService = WalletService.WalletServiceStub.asInterface(service);
            synchronized (bindLock) {
                bindLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            walletService = null;
        }
    };

    private <T> VivoWalletResponse<T> bindWalletService() {
        VivoWalletResponse<T> response = checkWalletVersion();
        if (response.isSuccess()) {
            if (walletService == null) {
                boolean bindResult = SdkInitProvider.getAppContext().bindService(buildWalletIntent(),
                        serviceConnection, Context.BIND_AUTO_CREATE);
                if (!bindResult) {
                    LogUtils.e(tag, "Bind wallet aidl sevices fail");
                    return new VivoWalletResponse<>(998);
                } else {
                    synchronized (bindLock) {
                        try {
                            if (walletService == null) {
                                bindLock.wait(41000);
                            }
                            if (walletService != null) {
                                LogUtils.d(tag, "Nfc vivo bind service success!!");
                                return response;
                            } else {
                                LogUtils.e(tag, "Nfc vivo bind service failed: Service is null!");
                                return new VivoWalletResponse<>(998);
                            }
                        } catch (InterruptedException e) {
                            LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                            Thread.currentThread().interrupt();
                        }
                    }
                    return new VivoWalletResponse<>(998);
                }
            } else {
                return response;
            }
        } else {
            return response;
        }
    }

    private static Intent buildWalletIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.vivo.wallet", "com.vivo.pay.base.openapi.service.VivoOpenApiService");
        intent.setAction("com.vivo.openapi.carkey.RemoteService");
        intent.setPackage("com.vivo.wallet");
        return intent;
    }

    /**
     * check vivo wallet version
     */

    private synchronized <T> VivoWalletResponse<T> checkWalletVersion() {
        if (!packageChecked) {
            try {
                List<PackageInfo> packageInfos = SdkInitProvider.getAppContext().getPackageManager().getInstalledPackages(0);
                if (packageInfos != null) {
                    for (int i = 0; i < packageInfos.size(); i++) {
                        PackageInfo packageInfo = packageInfos.get(i);
                        Class<?> reflectedClass = Class.forName(decode("",
                                (byte) (66 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                                30 - Color.blue(0)).intern());
                        if (((String) reflectedClass.getField(decode("",
                                (byte) (Color.alpha(0) + 86),
                                11 - Drawable.resolveOpacity(0, 0)).intern()).get(packageInfo))
                                .toLowerCase().equals("com.vivo.wallet")) {
                            walletInstalled = true;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class<?> clazz = Class.forName(decode("",
                                    (byte) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 65),
                                    29 - TextUtils.lastIndexOf("", '0', 0, 0)).intern());
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            walletVersionCode = clazz.getField(decode("",
                                    (byte) (22 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)),
                                    ExpandableListView.getPackedPositionChild(0L) + 12).intern()).getInt(packageInfo);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                return new VivoWalletResponse<>(999);
            }
            packageChecked = true;
        }
        if (!walletInstalled) {
            return new VivoWalletResponse<>(999);
        } else {
            if (walletVersionCode < 22510) {
                return new VivoWalletResponse<>(1403);
            }
        }
        return new VivoWalletResponse<>(0);
    }

    // Decodes a string that was encoded pairwise against the character table.
    private static String decode(String encoded, byte offset, int length) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        String decoded;
        synchronized (MixedState.lock) {
            char[] table = cipherTable;
            char width = cipherWidth;
            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (source[length] - offset);
            }
            if (length > 1) {
                MixedState.index = 0;
                while (MixedState.index < length) {
                    MixedState.first = source[MixedState.index];
                    MixedState.second = source[MixedState.index + 1];
                    if (MixedState.first == MixedState.second) {
                        output[MixedState.index] = (char) (MixedState.first - offset);
                        output[MixedState.index + 1] = (char) (MixedState.second - offset);
                    } else {
                        MixedState.firstRow = MixedState.first / width;
                        MixedState.firstColumn = MixedState.first % width;
                        MixedState.secondRow = MixedState.second / width;
                        MixedState.secondColumn = MixedState.second % width;
                        if (MixedState.firstColumn == MixedState.secondColumn) {
                            MixedState.firstRow = (MixedState.firstRow + width - 1) % width;
                            MixedState.secondRow = (MixedState.secondRow + width - 1) % width;
                            int firstPosition = MixedState.firstRow * width + MixedState.firstColumn;
                            int secondPosition = MixedState.secondRow * width + MixedState.secondColumn;
                            output[MixedState.index] = table[firstPosition];
                            output[MixedState.index + 1] = table[secondPosition];
                        } else if (MixedState.firstRow == MixedState.secondRow) {
                            MixedState.firstColumn = (MixedState.firstColumn + width - 1) % width;
                            MixedState.secondColumn = (MixedState.secondColumn + width - 1) % width;
                            int firstPosition = MixedState.firstRow * width + MixedState.firstColumn;
                            int secondPosition = MixedState.secondRow * width + MixedState.secondColumn;
                            output[MixedState.index] = table[firstPosition];
                            output[MixedState.index + 1] = table[secondPosition];
                        } else {
                            int firstPosition = MixedState.firstRow * width + MixedState.secondColumn;
                            int secondPosition = MixedState.secondRow * width + MixedState.firstColumn;
                            output[MixedState.index] = table[firstPosition];
                            output[MixedState.index + 1] = table[secondPosition];
                        }
                    }
                    MixedState.index += 2;
                }
            }
            for (int i = 0; i < output.length; i++) {
                output[i] ^= 0x359a;
            }
            decoded = new String(output);
        }
        return decoded;
    }

    static void initCipherTable() {
        cipherWidth = '\u0005';
        cipherTable = new char[]{};
    }

}
