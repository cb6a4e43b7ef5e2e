package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for a Fyber ad spot (the host app brings the real SDK): the spot id it was asked for
 * and the unit controller that shows its ad.
 */
public class InneractiveAdSpot {
    private String spotId;
    private InneractiveFullscreenUnitController unitController;

    public void requestAd(String spotId) {
        this.spotId = spotId;
    }

    public void addUnitController(InneractiveFullscreenUnitController unitController) {
        this.unitController = unitController;
    }
}
