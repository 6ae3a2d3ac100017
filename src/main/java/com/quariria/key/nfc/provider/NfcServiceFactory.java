/*
 * Chooses the NFC service that matches the phone's maker, using a loaded configuration and, for
 * some makers, a protocol version. When no branch matches, or the configuration rules the maker
 * out, it falls back to an unsupported-service object.
 */
package com.quariria.key.nfc.provider;

import com.quariria.key.nfc.interanl.BaseNfcService;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.config.NfcConfigLoader;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.HuaweiNfcService;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.VivoNfcService;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.XiaomiNfcService;
import com.quariria.key.nfc.interanl.wallet.oppo.impl.OppoNfcService;
import com.quariria.key.nfc.interanl.wallet.unsupported.UnsupportedNfcService;
import com.quariria.key.util.Hardware;

public final class NfcServiceFactory {

    private final ConfigWrapper.NfcConfig config;
    private final int protocolVersion;

    public NfcServiceFactory() {
        this.config = new NfcConfigLoader().load();
        // A missing configuration gives protocol version 0. Every maker branch also requires a
        // non-null config, so a missing configuration always ends in the fallback.
        this.protocolVersion = (config != null) ? config.protocolVersion : 0;
    }

    public final BaseNfcService createService() {
        BaseNfcService service = null;
        // The checks are independent ifs, not else-ifs. If more than one maker check returned
        // true, a later match would overwrite an earlier one, in the order Huawei, Xiaomi, Oppo,
        // Vivo.
        if (Hardware.isHuaWei()) {
            if (config != null && config.supportHW()) {
                service = new HuaweiNfcService(config.huaweiProperty);
            }
        }

        if (Hardware.isXiaoMi()) {
            // Xiaomi and Vivo need protocol version 1, Oppo needs 2, and Huawei has no version
            // check. For example, version 2 on a Xiaomi device with support enabled still gets the
            // unsupported service.
            if (config != null && config.supportXM() && protocolVersion == 1) {
                service = new XiaomiNfcService(config.xiaomiProperty);
            }
        }

        if (Hardware.isOppo()) {
            if (config != null && config.supportOppo() && protocolVersion == 2) {
                service = new OppoNfcService();
            }
        }

        if (Hardware.isVivo()) {
            if (config != null && config.supportVivo() && protocolVersion == 1) {
                service = new VivoNfcService(config.vivoProperty);
            }
        }

        // The method never returns null.
        return service == null ? new UnsupportedNfcService() : service;
    }
}
