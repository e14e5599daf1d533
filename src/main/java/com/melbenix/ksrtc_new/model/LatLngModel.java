/*
 * Holds one northing and esating pair as two Strings that are set and read independently. Both
 * start null, and no conversion or validation is done.
 */
package com.melbenix.ksrtc_new.model;

public class LatLngModel {
    private String northing;
    private String esating;

    public String getNorthing() {
        return northing;
    }

    public void setNorthing(String northing) {
        this.northing = northing;
    }

    public String getEsating() {
        return esating;
    }

    public void setEsating(String esating) {
        this.esating = esating;
    }
}
