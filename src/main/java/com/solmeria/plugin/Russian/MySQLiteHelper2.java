/*
 * Opens the database file dcts2.db through MySQLiteHelper, which creates no tables itself.
 */
package com.solmeria.plugin.Russian;

import android.content.Context;

public class MySQLiteHelper2 extends MySQLiteHelper 
{
	public MySQLiteHelper2(Context context) 
	{
		super(context, "dcts2.db");
	}
}
