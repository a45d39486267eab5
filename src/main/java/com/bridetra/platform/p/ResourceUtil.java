/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier, always in the calling
 * context's own package. This lets code reach layouts, strings, views and other resources by name
 * instead of by compiled R constants.
 */
package com.bridetra.platform.p;

import android.content.Context;

/**
 * 资源文件访问,根据资源文件名获取对应的ID值
 */
public class ResourceUtil {

	//layout
	public static int getLayoutId(Context context, String layout){
		// getIdentifier returns 0 when no resource of that name and type exists. Passing 0 on to
		// inflate or getString then throws, so callers depend on the name being spelled exactly.
		return context.getResources().getIdentifier(layout, "layout", context.getPackageName());
	}
	
	//文字
	public static int getStringId(Context context, String string){
		return context.getResources().getIdentifier(string, "string", context.getPackageName());
	}
	
	//图片
	public static int getDrawableId(Context context, String image){
		return context.getResources().getIdentifier(image, "drawable", context.getPackageName());
	}
	
	//样式
	public static int getStyleId(Context context, String style){
		return context.getResources().getIdentifier(style, "style", context.getPackageName());
	}
	
	//控件
	public static int getViewId(Context context, String view){
		return context.getResources().getIdentifier(view, "id", context.getPackageName());
	}

	//颜色
	public static int getColorId(Context context, String color){
		return context.getResources().getIdentifier(color, "color", context.getPackageName());
	}

	//自定义属性
	public static int getAttrId(Context context,String attr){
		return context.getResources().getIdentifier(attr, "attr", context.getPackageName());
	}

	//自定义属性的集合
	public static int getStyleableId(Context context,String style){
		return context.getResources().getIdentifier(style, "styleable", context.getPackageName());
	}

}
