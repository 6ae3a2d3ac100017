package com.nx.kv.cc.qmui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar helpers: a transparent status bar drawn over the content, light or dark status bar icons
 * (with the MIUI and Flyme ways of older ROMs), and the status bar height.
 */
public class QMUIStatusBarHelper {

    /**
     * Lets the content extend under a transparent status bar.
     */
    public static void translucent(Activity activity) {
        translucent(activity, Color.TRANSPARENT);
    }

    /**
     * Lets the content extend under the status bar, which is drawn in the given colour.
     */
    public static void translucent(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }

    /**
     * Dark status bar icons, for light pages. Returns whether the system could apply it.
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        return setLightIcons(activity, true);
    }

    /**
     * Light (white) status bar icons, for dark pages. Returns whether the system could apply it.
     */
    public static boolean setStatusBarDarkMode(Activity activity) {
        return setLightIcons(activity, false);
    }

    private static boolean setLightIcons(Activity activity, boolean darkIcons) {
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        boolean applied = MIUISetStatusBarLightMode(window, darkIcons) | FlymeSetStatusBarLightMode(window, darkIcons);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
            applied = true;
        }
        return applied;
    }

    /**
     * MIUI's own dark-icon flag (MIUI 6 to 9); false on other systems.
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flyme's own dark-icon flag; false on other systems.
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The status bar height in pixels (the system's dimension, else 25dp).
     */
    public static int getStatusbarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return Math.round(25 * res.getDisplayMetrics().density);
    }
}
