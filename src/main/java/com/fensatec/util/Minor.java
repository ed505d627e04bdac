package com.fensatec.util;

/**
 * Age groups of the anti-addiction rules. The ordinal is sent to the server as fcm_minor, so the
 * order must stay.
 */
public enum Minor {
    ADULT,
    OVER16,
    OVER8,
    UNDER8
}
