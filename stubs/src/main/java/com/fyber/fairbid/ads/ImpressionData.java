package com.fyber.fairbid.ads;

/**
 * Stand-in for Fyber FairBid's impression data (the host app brings the real SDK): a plain value
 * handed along with a shown ad.
 */
public class ImpressionData {
}
