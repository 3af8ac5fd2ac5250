package com.norbera.common;

/**
 * Implemented by what opens screens through NorbeRaLaunchFactory.
 */
public interface NorbeRaLaunchFactoryHandler {
}
