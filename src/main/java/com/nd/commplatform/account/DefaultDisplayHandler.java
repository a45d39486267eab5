/*
 * Shows the details of one ActivityBase on a page with a user view and a description view.
 * registerAddresser places the activity in message-bus bundle 3016 and calls replacePage with 122.
 * On the first data load, loadAddresser takes the activity from bundle 3016 and removes that
 * bundle, so each registration is used once. It then binds the owner to the user view and the
 * subtitle and title to the description.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;
import com.nd.commplatform.uap.widget.NdActivityUserView;
import com.nd.commplatform.widget.BasePage;

public class DefaultDisplayHandler extends BasePage
{
	private ActivityBase addresser;
	private NdActivityUserView userView;
	private UserViewHolder userPresenter;
	private NdActivityDescriptionExtView descriptionView;
	private ActivityDescriptionBinder descriptionPresenter;
	
	public DefaultDisplayHandler(Context context)
	{
		super(context);
	}
	
	/**
	 * The activity is passed through the bundle under the "NdActivityAddresser" key that
	 * loadAddresser reads.
	 */
	public static void registerAddresser(ActivityBase addresser)
	{
		DataBundle bundle = new DataBundle(3016);
		bundle.setAttribute("NdActivityAddresser", addresser);
		
		MessageBus.replacePage(122, bundle);
	}
	
	/**
	 * Removes bundle 3016 even when it was absent, and leaves addresser null if nothing was
	 * registered.
	 */
	private void loadAddresser()
	{
		DataBundle bundle = MessageBus.getPage(3016);
		if (bundle != null)
			addresser = (ActivityBase) bundle.getAttribute("NdActivityAddresser");
		MessageBus.removePage(3016);
	}
	
	@Override
	protected View createView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutRes.activity_detail, null);
	}

	@Override
	protected void prepare()
	{
		Context context = super.getContext();
		
		cancelable = true;
		reloadable = true;
		label = context.getString(ResourceIds.StringRes.activity_detail_title);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = true;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View created)
	{
		userView = (NdActivityUserView) findViewById(ResourceIds.IdRes.activity_user_view);
		
		descriptionView = (NdActivityDescriptionExtView) findViewById(ResourceIds.IdRes.activity_description_view);
	}

	/**
	 * Only the first request binds views; later reloads keep the existing presenters, and nothing
	 * is bound when no activity was registered.
	 */
	@Override
	protected void onDataLoaded(boolean firstRequest, int maxFailedRefreshTimeout)
	{
		if (firstRequest)
		{
			loadAddresser();
			
			if (addresser != null)
			{
				userPresenter = new UserViewHolder(userView, addresser.getOwner());
				userPresenter.bind();
				
				// The header comes from the subtitle and the body from the title.
				descriptionPresenter = new ActivityDescriptionBinder(
					descriptionView, new ActivityDescription(addresser)
					{
						@Override
						protected String getHeader()
						{
							return ((ActivityBase) data).getSubtitle();
						}
						
						@Override
						protected String getBody()
						{
							return ((ActivityBase) data).getTitle();
						}
					});
				descriptionPresenter.bindData();
			}
		}
	}
}
