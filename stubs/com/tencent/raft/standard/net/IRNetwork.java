// Stand-in for the RAFT standard interfaces (com.tencent.raft:raft-standard, not served) that the in-tree
// RDelivery files use; the host app supplies their implementations.
package com.tencent.raft.standard.net;

import java.util.Map;

/** The host's HTTP access. */
public interface IRNetwork {
    NetworkStatus getNetworkStatus();

    void requestWithMethod(String method, String url, Map<String, String> headers, String body, INetworkResult result);

    enum NetworkStatus {
        DISCONNECTED(0), WIFI(1), MOBILE(2);

        private final int value;

        NetworkStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    interface INetworkResult {
        void onSuccess(String body);

        void onFail(int code, String message);
    }
}
