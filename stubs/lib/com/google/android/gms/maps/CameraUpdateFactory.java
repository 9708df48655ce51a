// Stands in for the Google Maps client: builds camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float pAmount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCamera, int pWidth, int pHeight) {
                return new CameraPosition(pCamera.target, pCamera.zoom + pAmount);
            }
        };
    }

    public static CameraUpdate zoomTo(final float pZoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCamera, int pWidth, int pHeight) {
                return new CameraPosition(pCamera.target, pZoom);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng pLatLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCamera, int pWidth, int pHeight) {
                return new CameraPosition(pLatLng, pCamera.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng pLatLng, final float pZoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCamera, int pWidth, int pHeight) {
                return new CameraPosition(pLatLng, pZoom);
            }
        };
    }

    /**
     * Centres the bounds in the view and takes the largest zoom at which they fit inside the view
     * less pPadding on each side (for a single point the scale is infinite: the map's largest zoom).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds pBounds, final int pPadding) {
        // The public class throws IllegalStateException if the map has not been laid out yet; this
        // stub uses whatever size the map passes, which is the screen's before layout.
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCamera, int pWidth, int pHeight) {
                LatLng vA = pBounds.southwest;
                LatLng vB = pBounds.northeast;
                // World coordinates at zoom 0, as fractions of the world's width
                double vWest = Projection.worldX(Math.min(vA.longitude, vB.longitude));
                // Taking the min and max of the longitudes means bounds that cross the 180th
                // meridian, which the public class supports, span the other way round the world
                // here.
                double vEast = Projection.worldX(Math.max(vA.longitude, vB.longitude));
                double vNorth = Projection.worldY(Math.max(vA.latitude, vB.latitude));
                double vSouth = Projection.worldY(Math.min(vA.latitude, vB.latitude));
                LatLng vCentre = new LatLng(Projection.latitudeOf((vNorth + vSouth) / 2),
                        Projection.longitudeOf((vWest + vEast) / 2));
                double vSpanX = (vEast - vWest) * Projection.TILE_SIZE;
                double vSpanY = (vSouth - vNorth) * Projection.TILE_SIZE;
                double vScale = Math.min((pWidth - 2 * pPadding) / vSpanX, (pHeight - 2 * pPadding) / vSpanY);
                return new CameraPosition(vCentre, (float) (Math.log(vScale) / Math.log(2)));
            }
        };
    }
}
