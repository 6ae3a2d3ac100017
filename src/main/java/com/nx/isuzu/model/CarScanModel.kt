/*
 * Holds a scan's type, vin and deviceId; vin defaults to an empty string.
 */
package com.nx.isuzu.model

data class CarScanModel(var type: String?, var vin: String? = "", var deviceId: String?) {}
