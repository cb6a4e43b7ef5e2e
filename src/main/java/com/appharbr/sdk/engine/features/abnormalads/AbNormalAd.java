/*
 * Holds the record of one displayed ad as plain mutable state, where each field changes only
 * through its own setter. Fields start at Java defaults, except the four times, which start at -1.
 * Nothing checks or links values, so clicked and clicks, or blocked and blocked_triggers, can
 * disagree unless the caller sets them together. last_seen and number_of_seen have setters but no
 * getters here.
 */
package com.appharbr.sdk.engine.features.abnormalads;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * A record of one ad as it was shown: ids, network and format, what the user and the SDK did with
 * it, and when. A time of -1 means the moment never came.
 */
public class AbNormalAd {

    /**
     * The string fields start null, and a setter may put null back; no getter turns null into an
     * empty string.
     */
    private String pimp_id;
    private String imp_id;
    private String creative_id;
    private String unit_id;
    /**
     * These ints have no range check, so an unset field and one set to 0 look the same.
     */
    private int ad_type;
    private int ad_format;
    private int ad_format_class;
    private int ad_network;
    private String ad_network_ver;
    private boolean clicked;
    private boolean closed;
    private boolean killed;
    private boolean blocked;
    /**
     * Kept apart from clicked: raising it does not set clicked, so a caller updates both.
     */
    private int clicks;
    private long video_duration;
    /**
     * These four times start at -1, and a setter can write -1 again. Test for -1 before any
     * arithmetic: display_time 5000 with end_time -1 gives a span of -5001.
     */
    private long display_time = -1;
    private long end_time = -1;
    private long return_time = -1;
    private long block_time = -1;
    /**
     * Null until setBlocked_triggers is called. The setter keeps the caller's set itself, so later
     * changes to that set show up in this record.
     */
    @Nullable
    private Set<Integer> blocked_triggers;
    /**
     * Both start at 0; a number_of_seen of 0 also means no earlier ad of the creative was stored.
     */
    private long last_seen;
    private int number_of_seen;

    public String getPimp_id() {
        return pimp_id;
    }

    public void setPimp_id(String pimp_id) {
        this.pimp_id = pimp_id;
    }

    public String getImp_id() {
        return imp_id;
    }

    public void setImp_id(String imp_id) {
        this.imp_id = imp_id;
    }

    public String getCreative_id() {
        return creative_id;
    }

    public void setCreative_id(String creative_id) {
        this.creative_id = creative_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public int getAd_format() {
        return ad_format;
    }

    public void setAd_format(int ad_format) {
        this.ad_format = ad_format;
    }

    public int getAd_format_class() {
        return ad_format_class;
    }

    public void setAd_format_class(int ad_format_class) {
        this.ad_format_class = ad_format_class;
    }

    public int getAd_network() {
        return ad_network;
    }

    public void setAd_network(int ad_network) {
        this.ad_network = ad_network;
    }

    public String getAd_network_ver() {
        return ad_network_ver;
    }

    public void setAd_network_ver(String ad_network_ver) {
        this.ad_network_ver = ad_network_ver;
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean getClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean getKilled() {
        return killed;
    }

    public void setKilled(boolean killed) {
        this.killed = killed;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public long getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(long video_duration) {
        this.video_duration = video_duration;
    }

    public long getDisplay_time() {
        return display_time;
    }

    public void setDisplay_time(long display_time) {
        this.display_time = display_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getReturn_time() {
        return return_time;
    }

    public void setReturn_time(long return_time) {
        this.return_time = return_time;
    }

    public long getBlock_time() {
        return block_time;
    }

    public void setBlock_time(long block_time) {
        this.block_time = block_time;
    }

    /**
     * Returns the stored set itself, or null when none was set, so check for null before
     * iterating.
     */
    @Nullable
    public Set<Integer> getBlocked_triggers() {
        return blocked_triggers;
    }

    public void setBlocked_triggers(@Nullable Set<Integer> blocked_triggers) {
        this.blocked_triggers = blocked_triggers;
    }

    /** When an ad of the same creative was last stored before this one. */
    public void setLast_seen(long last_seen) {
        this.last_seen = last_seen;
    }

    /** How many ads of the same creative were stored before this one. */
    public void setNumber_of_seen(int number_of_seen) {
        this.number_of_seen = number_of_seen;
    }
}
