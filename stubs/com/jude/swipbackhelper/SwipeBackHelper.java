// Stand-in for SwipeBackHelper (com.jude:swipebackhelper, package com.jude.swipbackhelper, not served):
// the members the app calls. Keeps one SwipeBackPage per activity, in the order they were created.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class SwipeBackHelper {

    private static final List<SwipeBackPage> PAGES = new ArrayList<>();

    private SwipeBackHelper() {
    }

    public static void onCreate(Activity activity) {
        if (findPage(activity) == null) PAGES.add(new SwipeBackPage(activity));
    }

    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = findPage(activity);
        if (page != null) page.attach();
    }

    public static void onDestroy(Activity activity) {
        PAGES.remove(findPage(activity));
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = findPage(activity);
        if (page == null) throw new IllegalStateException("SwipeBackHelper.onCreate was not called for " + activity);
        return page;
    }

    /** The page created before [page], which moves along while [page] is dragged. */
    static SwipeBackPage pageBelow(SwipeBackPage page) {
        int index = PAGES.indexOf(page);
        return index > 0 ? PAGES.get(index - 1) : null;
    }

    private static SwipeBackPage findPage(Activity activity) {
        for (SwipeBackPage page : PAGES) {
            if (page.activity == activity) return page;
        }
        return null;
    }
}
