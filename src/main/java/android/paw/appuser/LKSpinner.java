/*
 * Empty class with no fields or methods.
 */
package android.paw.appuser;

public class LKSpinner {
}
