package com.solmeria.plugin.Russian;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Opens dcts.db; DctService.onBind copies the dictionaries and makes the user's tables itself.
public class MySQLiteHelper extends SQLiteOpenHelper 
{
	public MySQLiteHelper(Context context) 
	{
		this(context, "dcts.db");
	}

	MySQLiteHelper(Context context, String name) 
	{
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
}
