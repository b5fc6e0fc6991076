/*
 * Opens the database file dcts3.db through MySQLiteHelper, which creates no tables itself.
 */
package com.solmeria.plugin.Russian;

import android.content.Context;

public class MySQLiteHelper3 extends MySQLiteHelper 
{
	public MySQLiteHelper3(Context context) 
	{
		super(context, "dcts3.db");
	}
}
