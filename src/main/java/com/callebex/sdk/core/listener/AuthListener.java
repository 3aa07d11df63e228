package com.callebex.sdk.core.listener;

/** Marks the component that owns the SDK session (the service). */
public interface AuthListener {
}
