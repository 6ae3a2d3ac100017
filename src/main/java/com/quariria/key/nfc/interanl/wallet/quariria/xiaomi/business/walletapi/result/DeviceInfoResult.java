/*
 * Holds the device data returned by a wallet call. It is a WalletResult whose data field carries a
 * nested DeviceInfo with seid, cplc and userId strings, each with a plain getter and setter. @Keep
 * on both classes tells code shrinkers not to remove or rename them or their members.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result;

import androidx.annotation.Keep;

@Keep
public class DeviceInfoResult extends WalletResult
{
    private DeviceInfo data;

    public DeviceInfo getData()
    {
        return data;
    }

    public void setData(DeviceInfo data)
    {
        this.data = data;
    }

    @Keep
    public static class DeviceInfo
    {
        private String seid;

        private String cplc;
        private String userId;

        public String getSeid()
        {
            return seid;
        }

        public void setSeid(String seid)
        {
            this.seid = seid;
        }

        public String getCplc()
        {
            return cplc;
        }

        public void setCplc(String cplc)
        {
            this.cplc = cplc;
        }

        public String getUserId()
        {
            return userId;
        }

        public void setUserId(String userId)
        {
            this.userId = userId;
        }
    }
}
