package com.quariria.key.business.activation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.components.dependence.ble.exception.BleFailure;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.util.encoders.Hex;

import java.util.HashMap;

/**
 * The key server and vehicle steps of an activation: the key download (kept in the secure element with its validity
 * and offline usage time), and the adapters that turn the server's and the vehicle's answers into DownloadListener calls.
 */
final class KeyDownloader {
    /** The outcome of each step; a listener overrides the step it waits for. */
    abstract static class DownloadListener {
        public void onKeyDownloaded(boolean success, QuaririaException exception) {
        }

        public void onBindVehicle(boolean success, String data) {
        }

        public void onActivateAuth(boolean success, String signature, QuaririaException exception) {
        }

        public void onVerifyVehicle(boolean success, String data) {
        }

        /** checked: the state is known; enabled: the key is activated. */
        public void onEnabledState(boolean checked, boolean enabled, QuaririaException exception) {
        }
    }

    /** Downloads the vehicle's key with the vehicle-verified data ("" for activation type 1). */
    void download(final String vin, String data, final DownloadListener listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("vin", vin);
        body.put("data", data);
        RequestCenter.request("keyDownload", body, new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JsonObject key = JsonParser.parseString(((SimpleResponse) response).getClearJson()).getAsJsonObject();
                CryptoSession.getInstance().storeKey(vin, key.get("keyId").getAsString(), key.get("style").getAsInt(),
                        key.get("startDate").getAsLong(), key.get("endDate").getAsLong());
                OfflineUsageCache.forVin(vin).setUsageTime(SDKConfigManager.getOfflineUsageTime()).setActivated(true).save();
                listener.onKeyDownloaded(true, null);
            }

            @Override
            public void onFailure(OkHttpException exception) {
                listener.onKeyDownloaded(false, new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
            }
        });
    }

    static String field(Object response, String name) {
        return JsonParser.parseString(((SimpleResponse) response).getClearJson()).getAsJsonObject().get(name).getAsString();
    }
}

/** The bind-verify write: a failed write fails the verification. */
final class BindVerifyWriteCallback implements BleWriteCallback {
    private final KeyDownloader.DownloadListener listener;

    BindVerifyWriteCallback(KeyDownloader.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWriteSuccess(int wroteNum, int total, byte[] justWrite) {
    }

    @Override
    public void onWriteFailure(BleWriteException exception) {
        listener.onVerifyVehicle(false, null);
    }
}

/** The key server's act-auth answer: its signature over the vehicle's bind data. */
final class ActAuthResponseListener implements DisposeDataListener {
    private final KeyDownloader.DownloadListener listener;

    ActAuthResponseListener(KeyDownloader downloader, KeyDownloader.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object response) {
        listener.onActivateAuth(true, KeyDownloader.field(response, "signature"), null);
    }

    @Override
    public void onFailure(OkHttpException exception) {
        listener.onActivateAuth(false, null, new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
    }
}

/** The vehicle's bind-activate answer: result 0 and its data (hex). */
final class BindActivateResponseCallback implements BleProtocolCallback<BleBaseResponse> {
    private final KeyDownloader.DownloadListener listener;

    BindActivateResponseCallback(KeyDownloader downloader, KeyDownloader.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(BleBaseResponse response, BleWholeProtocol protocol) {
        listener.onBindVehicle(response.getResult() == 0, Hex.toHexString(response.getData()));
    }

    @Override
    public void onFail(BleFailure failure) {
        listener.onBindVehicle(false, null);
    }
}

/** The bind-activate write: a failed write fails the bind. */
final class BindActivateWriteCallback implements BleWriteCallback {
    private final KeyDownloader.DownloadListener listener;

    BindActivateWriteCallback(KeyDownloader downloader, KeyDownloader.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWriteSuccess(int wroteNum, int total, byte[] justWrite) {
    }

    @Override
    public void onWriteFailure(BleWriteException exception) {
        listener.onBindVehicle(false, null);
    }
}

/** The key server's activation state of the vin: state 0 = enabled; kept as the local state for offline checks. */
final class ActStateResponseListener implements DisposeDataListener {
    private final KeyDownloader.DownloadListener listener;
    private final String vin;

    ActStateResponseListener(KeyDownloader downloader, KeyDownloader.DownloadListener listener, String vin) {
        this.listener = listener;
        this.vin = vin;
    }

    @Override
    public void onSuccess(Object response) {
        boolean enabled = "0".equals(KeyDownloader.field(response, "state"));
        OfflineUsageCache.forVin(vin).setActivated(enabled).save();
        listener.onEnabledState(true, enabled, null);
    }

    @Override
    public void onFailure(OkHttpException exception) {
        listener.onEnabledState(false, false, new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
    }
}

/** The vehicle's bind-verify answer: result 0 when it accepted the server's signature, with its data (hex). */
final class BindVerifyResponseCallback implements BleProtocolCallback<BleBaseResponse> {
    private final KeyDownloader.DownloadListener listener;

    BindVerifyResponseCallback(KeyDownloader.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(BleBaseResponse response, BleWholeProtocol protocol) {
        listener.onVerifyVehicle(response.getResult() == 0, Hex.toHexString(response.getData()));
    }

    @Override
    public void onFail(BleFailure failure) {
        listener.onVerifyVehicle(false, null);
    }
}
