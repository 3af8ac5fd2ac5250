package com.norbera.common;

/**
 * Marker for feeds that take part in image delivery.
 */
public interface ImageReceivedCallback {
}
