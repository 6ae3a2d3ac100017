/*
 * Function object that returns the default car's VIN, or null when no default car is set.
 */
package com.nx.isuzu.activity

import com.nx.isuzu.utils.DataManager

object DefaultVinProvider:()->String? {
    override fun invoke(): String? {
        return DataManager.defaultCarInfoBean?.vin
    }
}
