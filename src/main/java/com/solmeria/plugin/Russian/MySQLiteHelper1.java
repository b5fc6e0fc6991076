/*
 * Opens the database file dcts1.db through MySQLiteHelper, which creates no tables itself.
 */
package com.solmeria.plugin.Russian;

import android.content.Context;

public class MySQLiteHelper1 extends MySQLiteHelper 
{
	public MySQLiteHelper1(Context context) 
	{
		super(context, "dcts1.db");
	}
}
