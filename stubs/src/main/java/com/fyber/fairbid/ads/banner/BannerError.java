package com.fyber.fairbid.ads.banner;

/**
 * Stand-in for Fyber FairBid's banner error (the host app brings the real SDK): a plain value.
 */
public class BannerError {
}
