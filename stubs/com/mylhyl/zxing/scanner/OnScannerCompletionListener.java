// Stand-in for the zxing scanner view (com.mylhyl:zxingscanner, not served): the members the app calls.
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    /** A code was read: its raw result, the result parsed by type, and the picture it was read from. */
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
