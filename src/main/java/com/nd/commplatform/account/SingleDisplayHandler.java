/*
 * Displays exactly like its parent, adding nothing of its own; launch packs the addresser into a
 * bundle under a fixed key and hands it to the message bus for page 123.
 */
package com.nd.commplatform.account;

import android.content.Context;

/**
 * Detail page (id 123) of an activity naming one user or apps; shown like the default one.
 */
public class SingleDisplayHandler extends DefaultDisplayHandler
{
	public SingleDisplayHandler(Context context)
	{
		super(context);
	}

	public static void launch(ActivityBase addresser)
	{
		DataBundle bundle = new DataBundle(3016);
		bundle.setAttribute("NdActivityAddresser", addresser);

		MessageBus.replacePage(123, bundle);
	}
}
