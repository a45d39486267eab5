/*
 * Declares an empty class with no members or behaviour.
 */
package android.paw.analytics;

public class AnlyticsServiceImplCallback {
}
