// Stand-in for com.amap.api.maps.model.Marker of the AMap map SDK (native renderer, cannot run here): a
// marker that AMap.addMarker put on the map, kept as state (position, icon, title, snippet, anchor, object).
// remove() takes it off the map's marker list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final String id;
    private final float anchorU;
    private final float anchorV;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    private Object object;

    /** Made by AMap.addMarker, which passes its marker list; the marker adds itself to it. */
    public Marker(List<Marker> owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        if (options.getIcon() != null) icons.add(options.getIcon());
        owner.add(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return new ArrayList<>(icons);
    }

    public void setIcon(BitmapDescriptor icon) {
        icons.clear();
        if (icon != null) icons.add(icon);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker(" + id + ", " + title + ", " + position + ")";
    }
}
