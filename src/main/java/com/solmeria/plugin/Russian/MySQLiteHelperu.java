/*
 * Opens the user database file usdb.db through MySQLiteHelper, which creates no tables itself.
 */
package com.solmeria.plugin.Russian;

import android.content.Context;

public class MySQLiteHelperu extends MySQLiteHelper 
{
	public MySQLiteHelperu(Context context) 
	{
		super(context, "usdb.db");
	}
}
