package com.norbera.common;

/**
 * Receiver a WebActivity can hold for its web content.
 */
public interface NorbeRaWebViewReceiver {
}
