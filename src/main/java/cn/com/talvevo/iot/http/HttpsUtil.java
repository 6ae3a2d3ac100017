package cn.com.talvevo.iot.http;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS setup the V2X SDK hands to the app's HTTP clients: the socket factory and the trust
 * manager it was built with.
 */
public class HttpsUtil {
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }
}
