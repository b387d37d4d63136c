/*
 * SQLiteOpenHelper for the downloaded-episodes database. Android calls onCreate the first time the
 * file is opened, and onUpgrade when the version passed to the constructor is higher than the
 * stored one.
 */
package com.dorsabex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper
{
	
	
	@SuppressWarnings("unused")
	private static String UPDATESQL;
	private static final String DATABASE_NAME="podbean_player.db";
	private static final String DATABASE_TABLE="download_list";
	private static final int DATABASE_VERSION=1;
	private static final String TABLENAME="DOWNLOAD_LIST";
	 public static final String DATABASE_CREATE = "CREATE TABLE " +
     TABLENAME+" ("+
     "_id"+" INTEGER primary key autoincrement,"+ 
     "title"  +" TEXT NOT NULL,"+
     "url" +" TEXT NOT NULL,"+
     "path TEXT NOT NULL,"+
     "date TEXT NOT NULL,"+
     "description TEXT NOT NULL"+		
 ");";
	 
	public DbHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,int version ,String createSql, String updateSql)
	{
	      super(context, name, factory, version);
	      UPDATESQL = updateSql;
	     
	     
	}

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		
		// Creates the only table; the schema matches DataBaseAdapter's copy of this statement.
		_db.execSQL(DATABASE_CREATE);
		Log.d("in oncreate", "in db oncreateeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
		
	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		Log.d("in oncreate", "in db onupgradeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
		  // An upgrade drops the table with all its rows and recreates it empty; the lower-case
		  // name still refers to DOWNLOAD_LIST because SQLite table names are case-insensitive.
		  _db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
		  onCreate(_db);
		
	}
	
	
	
}
