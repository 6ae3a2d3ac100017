/*
 * Analytics record whose instance initializer presets type to "2".
 */
package app.analytics.model;

import com.quariria.ares.analytics.model.AnalyticsModel;

public final class EventModel extends AnalyticsModel {
    {
        // 事件类型
        type = "2";
    }
}
