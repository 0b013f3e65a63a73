/*
 * Holds style resource IDs from the generated R class, listing translucent, floating,
 * no-animation, drag and dialog themes.
 */
package com.android.jalnelix.wdb.resources;

public class ThemeStyles {
	/**
	 * The array type is Object, so each int ID is stored as a boxed Integer.
	 */
	public Object[] styleIds = new Object[]{
			R.style.wdb_ui_Theme_AppCompat_Translucent,
			R.style.wdb_ui_Theme_AppCompat_Translucent_Floating,
			R.style.wdb_ui_Theme_AppCompat_Translucent_NoAnimation,
			R.style.wdb_ui_Theme_AppCompat_Translucent_NoAnimation_Floating,
			R.style.wdb_ui_Theme_Translucent,
			R.style.wdb_ui_Theme_Translucent_Floating,
			R.style.wdb_ui_Theme_Translucent_NoAnimation,
			R.style.wdb_ui_Theme_Translucent_NoAnimation_Floating,
			R.style.wdb_ui_Theme_Translucent_Animation_Drag,
			R.style.wdb_ui_dialog_SKU_Style,
			R.style.wdb_ui_Theme_Translucent_Deep_dim,
	};

}
