package com.nd.commplatform.account;

import android.content.Context;

/**
 * Detail page (id 124) of an activity naming several users; shown like the default one.
 */
public class MultiDisplayHandler extends DefaultDisplayHandler
{
	public MultiDisplayHandler(Context context)
	{
		super(context);
	}

	public static void launch(ActivityBase addresser)
	{
		DataBundle bundle = new DataBundle(3016);
		bundle.setAttribute("NdActivityAddresser", addresser);

		MessageBus.replacePage(124, bundle);
	}
}
