package com.fyber.inneractive.sdk.external;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Fyber SDK's ad spot manager (the host app brings the real SDK): the one manager
 * holds every ad spot it created.
 */
public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private final List<InneractiveAdSpot> spots = new ArrayList<>();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public synchronized InneractiveAdSpot createSpot() {
        InneractiveAdSpot spot = new InneractiveAdSpot();
        spots.add(spot);
        return spot;
    }
}
