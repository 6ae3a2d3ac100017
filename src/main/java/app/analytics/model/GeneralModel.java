/*
 * Analytics record whose instance initializer presets type to "99".
 */
package app.analytics.model;

import com.quariria.ares.analytics.model.AnalyticsModel;

@SuppressWarnings({"unused"})
public final class GeneralModel extends AnalyticsModel {
    {
        // 通用打点
        type = "99";
    }
}
