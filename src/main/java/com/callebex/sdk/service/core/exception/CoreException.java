/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.callebex.sdk.service.core.exception;

public class CoreException extends RuntimeException {
    public CoreException(String message) {
        super(message);
    }
}
