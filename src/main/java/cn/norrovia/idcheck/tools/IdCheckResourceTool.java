/*
 * Resolves resource ids by name and type in the context's own package.
 */
package cn.norrovia.idcheck.tools;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class IdCheckResourceTool {

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
