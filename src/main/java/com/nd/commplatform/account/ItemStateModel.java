package com.nd.commplatform.account;

/**
 * Adds the entry's visible flag to the product holder.
 */
public class ItemStateModel extends ProductHolder {

	/**
	 * Visible flag of the entry.
	 * 
	 * @return {@code false} if there is no entry yet, otherwise the entry's
	 *         visible flag.
	 */
	public boolean isAvailable() {
		return isEmpty() ? false : entry.isVisible();
	}
}
