package sfs2x.client.core;

/** Stand-in for the SmartFoxServer 2X client listener (not served). */
public interface IEventListener {
	void dispatch(BaseEvent evt);
}
