/*
 * Lists four subscription states, from ACTIVE through UNKNOWN.
 */
package app.ui;

public enum SubscriptionStatus {
    ACTIVE,
    INACTIVE,
    DEVICE_LIMIT,
    UNKNOWN
}
