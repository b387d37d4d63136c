/*
 * Wraps the SQLite database of downloaded episodes. open builds a DbHelper and takes a writable
 * database, which every insert, query and delete uses, so open must come first and close releases
 * it. Inserts and deletes run parameterized SQL through execSQL. The query methods return a Cursor
 * that the caller must close, or null when the query throws. SQL errors are printed rather than
 * thrown.
 */
package com.dorsabex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseAdapter {

    
	private static final String DATABASE_NAME ="podbean_player.db";
	private static final String DATABASE_TABLE="download_list";
	private static final int DATABASE_VERSION=1;
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private  DbHelper dh = null;
	private static final int DB_VERSION=1;
	/**
	 * Every statement in this class uses this name; the table itself is created by DbHelper.
	 */
	private static final String TABLENAME="DOWNLOAD_LIST";
	private static final String COLUMN_ID="_id";
	public static final String TITLE="title";
	public static final String URL="url";
	
  /**
   * Every column except _id is NOT NULL, so inserts must supply title, url, path, date and
   * description.
   */
  public static final String DATABASE_CREATE = "CREATE TABLE " +// 主数据表，记载主要的记录,主数据库
		TABLENAME+" ("+
			COLUMN_ID+" INTEGER primary key autoincrement,"+ 
			TITLE  +" TEXT NOT NULL,"+
			URL +" TEXT NOT NULL,"+
			"path TEXT NOT NULL,"+
			"date TEXT NOT NULL,"+
			"description TEXT NOT NULL"+		
		");";
  
  
  public  DataBaseAdapter(Context context){
       
        mContext = context;
     
  }
  
  public void open()
  { 
	  // Each call builds a new helper; the first open of the file runs DbHelper.onCreate to create
	  // the table.
	  dh=new DbHelper(mContext,DATABASE_NAME,null,DATABASE_VERSION);
	  mSQLiteDatabase=dh.getWritableDatabase();
  }
  
  public void close()
  {
	  dh.close();
  }

  /**
   * String.valueOf turns a null argument into the text "null", so NOT NULL checks never see a SQL
   * null. The description and date are stored empty. Errors are only printed.
   */
  public void  insert(  String title, String url, String path){
	  
	  try
	    {
	if(mSQLiteDatabase!=null)
	{
	    String sql = "INSERT INTO " + TABLENAME +" (title,url, path,description,date)" + 
	   		      "VALUES (?,?, ?,?,?)";
	    mSQLiteDatabase.execSQL(sql, new Object[]{
	   		      String.valueOf(title),
	   		      String.valueOf(url),
	   		      String.valueOf(path), "", ""});
	}
	else{
		Log.d("db", "db failed");
	}
	    }catch (Exception ex) {
	      ex.printStackTrace();
	    }

  }
  
  /**
   * Same statement as the three-argument insert, but the caller's description and date are stored;
   * each null argument is stored as the text null.
   */
  public void  insert(  String title, String url, String path,String desc,String date){
	  
	  try
	    {
	if(mSQLiteDatabase!=null)
	{
	    String sql = "INSERT INTO " + TABLENAME +" (title,url, path,description,date)" + 
	   		      "VALUES (?,?, ?,?,?)";
	    mSQLiteDatabase.execSQL(sql, new Object[]{
	   		      String.valueOf(title),
	   		      String.valueOf(url),
	   		      String.valueOf(path),
	   		      String.valueOf(desc),
	   		      String.valueOf(date)});
	}
	else{
		Log.d("db", "db failed");
	}
	    }catch (Exception ex) {
	      ex.printStackTrace();
	    }

}
  
  public void  update(){
	  
  }
  
  public void  delete(){
	  
  }
  
  
  public Cursor getPath(String title,String url){
	  // Title and url are bound as parameters, so quotes in them need no escaping; an empty cursor
	  // means no row matches.
	  String sql="select * from "+TABLENAME+" where title=? and url=?";
	  Cursor cursor=null;
	  Log.d("url", url);
		 try
			{
		     cursor=mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(title),String.valueOf(url)});
			}
			catch (Exception e){ 
		    
		      e.printStackTrace();
		    }	 
			return cursor;
	
  }
  
  public Cursor getPath(String title){
	  String sql="select * from "+TABLENAME+" where title=? ";
	  Cursor cursor=null;
	
		 try
			{
		     cursor=mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(title)});
			}
			catch (Exception e){ 
		    
		      e.printStackTrace();
		    }	 
			return cursor;
	
  }
  
  
  public Cursor deleteDownloadEpsiode(String title,String path){
	  // Deletes every row with this title and path; nothing is read back, so the returned cursor
	  // is always null.
	  String sql="delete  from "+TABLENAME+" where title=? and path=?";
	  Cursor cursor=null;
	  Log.d("path", path);
		 Log.d("sql", sql);
		 try
			{
		    mSQLiteDatabase.execSQL(sql,new Object[]{String.valueOf(title),String.valueOf(path)});
			}
			catch (Exception e){ 
		    
		      e.printStackTrace();
		    }	 
			return cursor;
	
  }

  public Cursor getPath(String title,String url,String description,String date){
	  // Matches only when all four are equal. Rows from the three-argument insert hold an empty
	  // description and date, so they match only when both are passed as empty strings; passing
	  // null compares against the text null.
	  String sql="select * from "+TABLENAME+" where title=? and url=? and description=? and date = ?";
	  Cursor cursor=null;
	  Log.d("url", url);
		 try
			{
		    cursor=mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(title),String.valueOf(url),String.valueOf(description),String.valueOf(date)});
			}
			catch (Exception e){ 
		      e.printStackTrace();
		    }	 
			return cursor;
	 
  }
  
  /**
   * Returns a cursor over every row of the table, or null if the query throws.
   */
  public Cursor select(String sql){
	  Cursor cursor=null;
	    try
	    {
	    	sql="SELECT * FROM "+TABLENAME;
	      cursor=mSQLiteDatabase.rawQuery(sql,null);
	      
	    }
	    catch (Exception ex) {
	      
	      ex.printStackTrace();
	    }
	    return cursor;
  }
  
  /**
   * Returns every stored episode row with all columns, with no order requested; null if the query
   * throws.
   */
  public Cursor getDownloadedEpsiodes()
  {
	  Cursor cursor=null;
	  try
	    {
		  String sql="SELECT * FROM "+TABLENAME;
	      cursor=mSQLiteDatabase.rawQuery(sql,null);
	      
	    }
	    catch (Exception ex) {
	      
	      ex.printStackTrace();
	    }
	    return cursor;
  }
}
