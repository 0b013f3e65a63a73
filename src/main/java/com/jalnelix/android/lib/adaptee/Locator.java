package com.jalnelix.android.lib.adaptee;

import java.io.Serializable;

/**
 * The device's locator; its answer is a {@link LocationInfo}.
 */
public interface Locator extends Locate {
    @Override
    LocationInfo locate();

    /** A position as text. */
    class LocationInfo implements Locate.Location, Serializable {
        private String longitude;
        private String latitude;
        private String altitude;

        @Override
        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        @Override
        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        @Override
        public String getAltitude() {
            return altitude;
        }

        public void setAltitude(String altitude) {
            this.altitude = altitude;
        }
    }
}
