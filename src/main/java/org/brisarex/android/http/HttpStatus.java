package org.brisarex.android.http;

/**
 * Marker interface for handlers of HTTP results (extended by IMessageHandler).
 */
public interface HttpStatus {
}
