/*
 * Connects to the wallet app's card service and forwards card requests to it. Each public
 * operation first runs WalletChecker.checkWalletAvailable and returns a failed result unchanged.
 * Then bindWalletService blocks until onServiceConnected has stored the proxy, the request map
 * goes to the matching proxy method, and Gson parses the JSON reply into an ApiResult. A call that
 * throws drops that proxy through dropService, so the next call binds again. walletService is
 * shared between caller threads and the connection callbacks, and every access to it is made while
 * holding lock.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.card.wallet.aidl.WalletServiceProxy;
import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.DeviceInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.WalletResult;

import java.util.Map;

public final class WalletClient implements ServiceConnection, IBinder.DeathRecipient {
    /**
     * Null before the first connection and after a disconnect, a binder death or a failed call; it
     * is set only in onServiceConnected.
     */
    private WalletServiceProxy walletService;
    private boolean bound = false;
    private final Object lock = new Object();
    /**
     * The same object is passed to bindService and unbindService; unbinding requires the
     * connection that was used to bind.
     */
    private final ServiceConnection connection = this;
    private final IBinder.DeathRecipient deathRecipient = this;
    private final Context context;

    public WalletClient(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread until a proxy is present. It returns early, leaving the proxy
     * null, when the bind request is refused or the wait is interrupted.
     */
    private void bindWalletService(Context context) {
        LogUtils.i("bindXiaoMiWalletService enter");
        synchronized (lock) {
            // 如果远程服务未绑定，则尝试绑定
            if (walletService == null) {
                Intent internal = new Intent();
                internal.setPackage("com.miui.tsmclient");
                internal.setAction("com.miui.tsmclient.action.CARD_OPEN_SERVICE");
                // When the bind is refused, currentService returns null, the proxy call throws
                // NullPointerException, dropService(null) does nothing, and the caller gets 998.
                if (!context.bindService(internal, connection, Context.BIND_AUTO_CREATE)) {
                    LogUtils.i("bindXiaoMiWalletService bind failed");
                    return;
                }
            }
            // wait() releases lock so that onServiceConnected can enter and set walletService.
            // Disconnect and death also notify, but they leave the field null, so waiters go back
            // to waiting. An interrupt is logged, the flag is restored and the wait ends.
            while (walletService == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private WalletServiceProxy currentService() {
        synchronized (lock) {
            return walletService;
        }
    }

    /**
     * The proxy is cleared and unbound only if the failed proxy is still the current one, so a
     * newer connection made meanwhile is kept; a null argument changes nothing.
     */
    private void dropService(WalletServiceProxy failed) {
        synchronized (lock) {
            if (failed != null && walletService == failed) {
                walletService = null;
                // Unbinding here means the next bindWalletService finds the field null and issues
                // a fresh bind.
                context.unbindService(connection);
            }
        }
    }


    public final ApiResult canAddCard(Map<String, String> request) {
        LogUtils.i(this, "enter can add nfc card, the request is " + new Gson().toJson(request));
        ApiResult result = WalletChecker.checkWalletAvailable(this.context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(this.context);
        // May be null after a refused bind or an interrupted wait; the call below then throws and
        // is handled like any other failure.
        WalletServiceProxy service = currentService();

        try {
            String response = service.canOpenCard(request);
            LogUtils.i(this, "钱包查询是否可以开卡结果：" + response);
            // A null reply makes Gson return null, so reading resultCode throws and the caller
            // gets 998.
            WalletResult walletResult = new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception ex) {
            dropService(service);
            LogUtils.i(this, "钱包查询是否可以开卡结果：" + ex.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }


    /**
     * Same flow as canAddCard, except that only the CPLC from the reply's data is copied into the
     * result.
     */
    public final ApiResult getSeid2(Map<String, String> request) {

        LogUtils.i(this, "enter xiaomi get seid, the request is " + new Gson().toJson(request));
        ApiResult result = WalletChecker.checkWalletAvailable(this.context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(this.context);
        WalletServiceProxy service = currentService();

        try {
            String response = service.getDeviceInfo(request);
            LogUtils.i(this, "查询设备标识结果：" + response);
            DeviceInfoResult deviceInfoResult = new Gson().fromJson(response, DeviceInfoResult.class);

            // If the reply parses to null, the success result from the availability check is
            // returned, with code 0.
            if (deviceInfoResult != null) {
                result = new ApiResult(deviceInfoResult.resultCode, deviceInfoResult.resultMsg);
                if (deviceInfoResult.getData() != null) {
                    result.setCplc(deviceInfoResult.getData().getCplc());
                    String seid = deviceInfoResult.getData().getSeid();
                    String userId = deviceInfoResult.getData().getUserId();
                }
            }
        } catch (Exception ex) {
            dropService(service);
            LogUtils.i(this, "查询设备标识结果：" + ex.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }

        return result;
    }


    /**
     * Same check, bind, call and parse sequence as canAddCard, sent to the proxy's issueCard.
     */
    public final ApiResult issueCard(Map<String, String> request) {
        LogUtils.i(this, "enter xiaomi issue card, the request is " + new Gson().toJson(request));
        ApiResult result = WalletChecker.checkWalletAvailable(this.context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(this.context);
        WalletServiceProxy service = currentService();

        try {
            String response = service.issueCard(request);
            LogUtils.i(this, "开卡结果：" + response);
            WalletResult walletResult = new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception ex) {
            dropService(service);
            LogUtils.i(this, "开卡结果：" + ex.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }


    /**
     * Same sequence as canAddCard, sent to the proxy's deleteCard.
     */
    public final ApiResult deleteCard(Map<String, String> request) {
        LogUtils.i(this, "enter xiaomi delete card, the request is " + new Gson().toJson(request));

        ApiResult result = WalletChecker.checkWalletAvailable(this.context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(this.context);
        WalletServiceProxy service = currentService();

        try {
            String response = service.deleteCard(request);
            LogUtils.i(this, "删卡结果：" + response);
            WalletResult walletResult = new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception ex) {
            dropService(service);
            LogUtils.i(this, "删卡结果：" + ex.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }


    /**
     * Same sequence as canAddCard, sent to the proxy's executeCommands.
     */
    public final ApiResult executeCommands(Map<String, String> request) {
        LogUtils.i(this, "enter xiaomi execute commands, the request is " + new Gson().toJson(request));

        ApiResult result = WalletChecker.checkWalletAvailable(this.context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(this.context);
        WalletServiceProxy service = currentService();

        try {
            String response = service.executeCommands(request);
            LogUtils.i(this, "车钥匙操作结果：" + response);
            WalletResult walletResult = new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception ex) {
            dropService(service);
            LogUtils.i(this, "车钥匙操作结果：" + ex.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }


    /**
     * Like getSeid2, but it copies keyItemCount and aid from the reply's data; a null parse
     * returns the code 0 success result.
     */
    public final ApiResult queryCardInfo(Map<String, String> request) {
        LogUtils.i(this, "enter xiaomi query card info, the request is " + new Gson().toJson(request));

        ApiResult result = WalletChecker.checkWalletAvailable(this.context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(this.context);
        WalletServiceProxy service = currentService();

        try {
            String response = service.queryCardInfo(request);
            LogUtils.i(this, "查询卡片信息结果：" + response);
            QueryCardInfoResult queryCardInfoResult = new Gson().fromJson(response, QueryCardInfoResult.class);

            if (queryCardInfoResult != null) {
                result = new ApiResult(queryCardInfoResult.resultCode, queryCardInfoResult.resultMsg);
                if (queryCardInfoResult.getData() != null) {
                    int keyItemCount = queryCardInfoResult.getData().keyItemCount;
                    String aid = queryCardInfoResult.getData().aid;
                    result.setKeyItemCount(keyItemCount);
                    result.setAid(aid);
                }
            }
        } catch (Exception ex) {
            dropService(service);
            LogUtils.i(this, "查询卡片信息结果：" + ex.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
        return result;
    }


    /**
     * Same sequence as canAddCard, sent to the proxy's login.
     */
    public final ApiResult login(Map<String, String> request) {
        LogUtils.i(this, "enter xiaomi login, the request is " + new Gson().toJson(request));

        ApiResult result = WalletChecker.checkWalletAvailable(this.context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(this.context);
        WalletServiceProxy service = currentService();

        try {
            String response = service.login(request);
            LogUtils.i(this, "查询登录结果：" + response);
            WalletResult walletResult = new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception ex) {
            dropService(service);
            LogUtils.i(this, "查询登录结果：" + ex.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.i(this, "onServiceConnected");

        synchronized (lock) {
            // The proxy is stored before notifyAll so that woken waiters find it non-null and
            // leave their loop.
            walletService = WalletServiceProxy.Stub.asInterface(service);
            // 通知调用方（bindWalletService方法）远程服务已绑定成功
            lock.notifyAll();

            try {
                // If linking fails, the error is only printed and the proxy stays in use.
                service.linkToDeath(this.deathRecipient, 0);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (lock) {
            if (walletService != null) {
                // Unlinks first so that binderDied cannot fire later for a proxy that has already
                // been cleared.
                walletService.asBinder().unlinkToDeath(this.deathRecipient, 0);
                walletService = null;
            }
            // Notifies even when the field was already null, so waiters wake, see null and wait
            // again.
            lock.notifyAll();
        }
    }

    @Override
    public final void binderDied() {
        synchronized (lock) {
            if (walletService != null) {
                // Clears the dead proxy, and the next bindWalletService call binds again.
                walletService.asBinder().unlinkToDeath(this.deathRecipient, 0);
                walletService = null;
            }
            lock.notifyAll();
        }
    }
}
