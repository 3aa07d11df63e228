/*
 * Base of the protocol packages, holding a command byte and a raw payload that subclasses can set.
 * getName reports the runtime subclass's simple name, so logs show the concrete package type.
 */
package de.alrilor.devices.ble.omni.packages;

/**
 * A package of the Omni lock protocol: its command byte and its payload.
 */
public abstract class BasePackage {

    protected byte cmd;
    protected byte[] data;

    /**
     * @return The package's name, e.g. "LockResponse".
     */
    public String getName() {
        return getClass().getSimpleName();
    }
}
