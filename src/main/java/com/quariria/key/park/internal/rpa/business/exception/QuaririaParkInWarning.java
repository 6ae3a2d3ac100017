package com.quariria.key.park.internal.rpa.business.exception;

/** A warning reported when parking in completes (QuaririaParkListener.onParkInCompleteWarning). */
public class QuaririaParkInWarning {
}
