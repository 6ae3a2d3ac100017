package com.nx.kv.projectstructureutils.base.net;

/**
 * A failed request, handed to ApiSubscriber.onFail. For a business error the message is the
 * response body as JSON, so callers can read its code and description.
 */
public class NetError extends Exception {
    public static final int ParseError = 0;     // the body could not be read
    public static final int NoConnectError = 1; // no connection, unknown host or time-out
    public static final int AuthError = 2;      // HTTP 401 or 402
    public static final int NoDataError = 3;    // an empty body
    public static final int BusinessError = 4;  // the body's code is not the success code
    public static final int OtherError = 5;     // any other failure, other HTTP errors included

    private final int type;

    public NetError(Throwable exception, int type) {
        super(exception.getMessage(), exception);
        this.type = type;
    }

    public NetError(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
