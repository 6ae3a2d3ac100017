package com.quariria.key.nfc;

import androidx.annotation.Keep;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.interanl.BaseNfcService;
import com.quariria.key.nfc.interanl.impl.SimNfcService;
import com.quariria.key.nfc.interanl.keys.NfcRequestKeys;
import com.quariria.key.nfc.provider.NfcServiceFactory;

import java.util.Map;

/**
 * Entry point that sends each call either to the SIM service or to the device wallet service. Both
 * services are built once per instance, so the wallet config is loaded when this object is
 * created.
 */
public class QuaririaNfc {

    private final BaseNfcService nfcService = new NfcServiceFactory().createService();
    private final BaseNfcService simService = new SimNfcService();

    @Keep
    public QuaririaNfc() {
    }

    /**
     * @param map      input parameters map:
     *                 {@link com.quariria.key.nfc.interanl.keys.NfcRequestKeys}
     * @param callback result callback
     *                 支持 WALLET NFC 和 SIM NFC
     */
    @Keep
    public void canAddKey(Map<String, String> map, QuaririaNfcCallback callback) {
        // Only keyType "1" selects SIM. A null map, a missing keyType or any other value goes to
        // the wallet service. The SIM path therefore always gets a non-null map, which its tasks
        // read in their constructors.
        boolean isSim = map != null && "1".equals(map.get(NfcRequestKeys.KEY_TYPE));
        if (isSim) {
            simService.canAddKey(map, callback);
        } else {
            nfcService.canAddKey(map, callback);
        }
    }

    /**
     * @param map      input parameters map:
     *                 {@link com.quariria.key.nfc.interanl.keys.NfcRequestKeys}
     * @param callback result callback
     *                 支持 WALLET NFC 和 SIM NFC
     */
    @Keep
    public void addKey(Map<String, String> map, QuaririaNfcCallback callback) {
        boolean isSim = map != null && "1".equals(map.get(NfcRequestKeys.KEY_TYPE));
        if (isSim) {
            simService.addKey(map, callback);
        } else {
            nfcService.addKey(map, callback);
        }
    }

    /**
     * @param map      input parameters map:
     *                 {@link com.quariria.key.nfc.interanl.keys.NfcRequestKeys}
     * @param callback result callback
     *                 支持 WALLET NFC 和 SIM NFC
     */
    @Keep
    public void deleteKey(Map<String, String> map, QuaririaNfcCallback callback) {
        boolean isSim = map != null && "1".equals(map.get(NfcRequestKeys.KEY_TYPE));
        if (isSim) {
            simService.deleteKey(map, callback);
        } else {
            nfcService.deleteKey(map, callback);
        }
    }

    /**
     * @param map      input parameters map:
     *                 {@link com.quariria.key.nfc.interanl.keys.NfcRequestKeys}
     * @param callback result callback
     *                 支持 WALLET NFC 和 SIM NFC
     */
    @Keep
    public void getKeyInfo(Map<String, String> map, QuaririaNfcCallback callback) {
        boolean isSim = map != null && "1".equals(map.get(NfcRequestKeys.KEY_TYPE));
        if (isSim) {
            simService.getKeyInfo(map, callback);
        } else {
            nfcService.getKeyInfo(map, callback);
        }
    }
}
