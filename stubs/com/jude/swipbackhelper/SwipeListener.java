// Stand-in for SwipeBackHelper (com.jude:swipebackhelper, package com.jude.swipbackhelper, not served):
// the members the app calls.
package com.jude.swipbackhelper;

public interface SwipeListener {
    void onScroll(float percent, int px);

    void onEdgeTouch();

    void onScrollToClose();
}
