/*
 * Lists the phases a device connection moves through. The enum holds no transitions, so each
 * connection class sets the states in its own order.
 */
package de.alrilor.devices.common;

/**
 * The steps of a device connection: CONNECTING while the link is made, PENDING while the link is up
 * and the device's services are looked up, INITIALIZING while the device is set up, then CONNECTED.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    PENDING,
    INITIALIZING,
    CONNECTED
}
