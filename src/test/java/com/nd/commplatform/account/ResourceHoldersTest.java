package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every member of the SDK's resource holders is a built resource of the type its nested class names. */
@RunWith(RobolectricTestRunner.class)
public class ResourceHoldersTest {

	private static final Class<?>[] HOLDERS = {
			Res.class, ResourceIds.class,
			com.nd.commplatform.account.core.ResourceIds.class,
			com.nd.commplatform.core.account.ResourceIds.class,
			com.nd.commplatform.core.ui.Res.class,
			com.nd.commplatform.core.ui.ResourceIds.class,
			com.nd.commplatform.internal.account.Res.class,
			com.nd.commplatform.internal.account.ResourceIds.class,
			com.nd.commplatform.internal.res.ResourceIds.class };

	private static String typeOf(String nested) {
		switch (nested) {
		case "ViewIds": case "IdRes": case "id": return "id";
		case "StringIds": case "StringRes": case "string": return "string";
		case "LayoutIds": case "LayoutRes": case "layout": return "layout";
		case "DrawableIds": case "drawable": return "drawable";
		case "Colors": case "color": return "color";
		case "DimenIds": return "dimen";
		case "RawIds": return "raw";
		case "StyleRes": return "style";
		default: throw new AssertionError("holder class of no resource type: " + nested);
		}
	}

	@Test
	public void everyHolderMemberIsAResourceOfItsType() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> holder : HOLDERS) {
			for (Class<?> nested : holder.getDeclaredClasses()) {
				String type = typeOf(nested.getSimpleName());
				for (Field f : nested.getDeclaredFields()) {
					String name = holder.getName() + "." + nested.getSimpleName() + "." + f.getName();
					assertEquals(name, type, res.getResourceTypeName(f.getInt(null)));
				}
			}
		}
	}
}
