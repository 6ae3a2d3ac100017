// Stand-in for flexbox (com.google.android.flexbox; the served 3.0.0 needs AndroidX at run time): the
// members the app calls.
package com.google.android.flexbox;

public interface FlexWrap {
    int NOWRAP = 0;
}
