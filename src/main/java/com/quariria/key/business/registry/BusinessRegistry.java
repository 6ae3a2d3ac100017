/*
 * Keeps one VehicleConnector per VIN in a single process-wide map, creating each one the first
 * time its VIN is asked for. All three static accessors return the same instance. Access to the
 * map is synchronized on that instance.
 */
package com.quariria.key.business.registry;

import com.quariria.key.business.VehicleConnector;

import java.util.HashMap;
import java.util.Map;

/** The VehicleConnector of each VIN. */
public final class BusinessRegistry {
    private static final BusinessRegistry INSTANCE = new BusinessRegistry();
    private final Map<String, VehicleConnector> connectors = new HashMap<>();

    public static BusinessRegistry getInstance() {
        return INSTANCE;
    }

    public static BusinessRegistry getConnectorMap() {
        return INSTANCE;
    }

    public static BusinessRegistry getVehicles() {
        return INSTANCE;
    }

    /** Ends every vehicle's connection. */
    public synchronized void releaseConnections() {
        // Each connector is handed its own VIN key. The entries stay in the map afterwards, so a
        // later get returns the same connector again.
        for (Map.Entry<String, VehicleConnector> entry : connectors.entrySet()) {
            entry.getValue().releaseConnection(entry.getKey());
        }
    }

    public synchronized VehicleConnector get(String vin) {
        // A null VIN is stored under the empty string. So get(null) and get("") return the same
        // connector.
        String key = vin == null ? "" : vin;
        VehicleConnector connector = connectors.get(key);
        if (connector == null) {
            connector = new VehicleConnector(key);
            connectors.put(key, connector);
        }
        return connector;
    }
}
