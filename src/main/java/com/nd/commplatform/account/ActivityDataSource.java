package com.nd.commplatform.account;

/**
 * Model for one activity or gallery row. The getVisible methods return null instead of calling the
 * getters on an empty model.
 */
public abstract class ActivityDataSource extends DataHolder {

	/**
	 * Get activity/gallery title.
	 * @note never invoke if {@link #isEmpty()} returns {@code true}.
	 */
	public abstract java.lang.String getTitle();
	
	/**
	 * Get activity/gallery title.
	 * @return {@code null} if {@link #isEmpty()} returns {@code true}.
	 */
	public final String getVisibleTitle() {
		return isEmpty() ? null : getTitle();
	}

	/**
	 * One gallery thumbnail. A null name leaves only the placeholder, and other iconType values
	 * clear the image and query nothing.
	 */
	public static final class ActivityDataItem {
		
		/** Id passed to the icon query. */
		public String name;
		
		/** Icon key passed to the icon query, updated after loading. */
		public String iconUrl;
		
		/**
		 * Icon type: 0 for a user portrait, 1 for an app icon.
		 */
		public int iconType = 0;
	}
	
	/**
	 * Get activity items.
	 * @note never invoke if {@link #isEmpty()} returns {@code true}.
	 */
	public abstract ActivityDataItem[] getItems();
	
	/**
	 * Add one activity item to model.
	 */
	public abstract void addItem(ActivityDataItem item);
	
	/**
	 * Get activity items.
	 * @return {@code null} if {@link #isEmpty()} returns {@code true}.
	 */
	public final ActivityDataItem[] getVisibleItems() {
		return isEmpty() ? null : getItems();
	}
}
