/*
 * The contract every push implementation fulfils and PushService forwards to: start working, add
 * tags, remove tags.
 */
package android.paw.push;

public abstract class PushServiceBase {
	public abstract void startWork();

	public abstract void setTags(String[] tags);

	public abstract void deleteTags(String[] tags);
}
