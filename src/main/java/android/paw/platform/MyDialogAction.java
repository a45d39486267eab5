package android.paw.platform;

/**
 * Receives the button presses of a {@link MyDialog}.
 */
public interface MyDialogAction {
  /**
   * Called when the OK button is pressed.
   */
  void onOK();
  /**
   * Called when the cancel button is pressed, after the dialog is dismissed.
   */
  void onCancel();
}
