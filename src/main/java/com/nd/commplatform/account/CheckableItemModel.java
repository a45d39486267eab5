package com.nd.commplatform.account;

/**
 * Model for checkable item, the item can be checked or not.
 */
public abstract class CheckableItemModel extends DataHolder {
	/**
	 * Get selecting state for the item.
	 * 
	 * @note never invoke if {@link #isEmpty()} returns {@code true}.
	 */
	public abstract boolean isChecked();

	/**
	 * Invert the selecting state.
	 * 
	 * @note never invoke if {@link #isEmpty()} returns {@code true}.
	 */
	public abstract void toggle();

	/**
	 * Whether this item is flagged or not.
	 * 
	 * @note never invoke if {@link #isEmpty()} returns {@code true}.
	 */
	public abstract boolean isFlagged();

	/**
	 * Selecting state of the item.
	 * @return {@code true} if {@link #isEmpty()} returns {@code true}.
	 */
	public final boolean isCheckedOrDisabled() {
		// An empty model counts as checked, so handleAction on an empty model returns true without
		// toggling.
		return isEmpty() ? true : isChecked();
	}
	
	/**
	 * Whether this item is flagged or not.
	 * @return {@code false} if {@link #isEmpty()} returns {@code true}.
	 */
	public final boolean isFlaggedSafe() {
		// An empty model is never flagged.
		return isEmpty() ? false : isFlagged();
	}

	/**
	 * Check or uncheck like a toggle button.
	 * @note this does nothing if {@link #isEmpty()} returns {@code true}.
	 */
	public final void toggleIfAllowed() {
		// toggle is never called on an empty model.
		if (!isEmpty()) {
			toggle();
		}
	}
}
