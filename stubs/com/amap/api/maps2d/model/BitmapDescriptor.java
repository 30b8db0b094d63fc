// Stand-in for Amap 2D map SDK's BitmapDescriptor (map renderer): names a marker image, a drawable resource or the default pin of a hue.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
