/*
 * Keeps a score table in SQLite, named by GameView.TBL_NAME, with one row per entry holding name,
 * date and level. The static helpers all open the database through GameView.dbaseHelper, so that
 * helper must exist before they are called. DandI adds an entry and can drop the lowest one, NameI
 * renames entries still carrying the default name, and getList rebuilds GameView.Rlist from the
 * table. Each helper works inside one transaction that commits only when setTransactionSuccessful
 * is reached.
 */
package com.gartaro.android.dropball2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.Date;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	static String TBL_NAME=GameView.TBL_NAME;
	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
        // テーブル作成
		String sql = "CREATE TABLE IF NOT EXISTS "+TBL_NAME+" (ID INTEGER PRIMARY KEY,NAME VARCHAR,DATE DATE,LEVEL INTEGER);";
		// IF NOT EXISTS makes the create harmless when the table is already there; ID is an
		// INTEGER PRIMARY KEY, so SQLite assigns it on insert.
		db.beginTransaction();
		try{
			db.execSQL(sql);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
    }
    
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	static public void DandI(String name,boolean trim){
        String sql;
        SQLiteDatabase xdb = GameView.dbaseHelper.getWritableDatabase();
		// java.sql.Date.toString gives yyyy-mm-dd, so the DATE column holds the day only.
		Date day  = new Date(System.currentTimeMillis());
        sql = "INSERT INTO " + TBL_NAME + "(NAME,DATE,LEVEL) VALUES(?,?,?);";
        xdb.beginTransaction();
        try {
            
        	xdb.execSQL(sql, new Object[]{name, day.toString(), GameView.level});
        	// When trim is true the table is trimmed by one row: rows are sorted by LEVEL
        	// descending, and the last, lowest-level row is deleted by its ID. The new row can
        	// itself be the one removed when its level is the lowest.
        	if (trim){
        		String[] columns = {"ID","NAME", "DATE", "LEVEL"};
				String ID;
				Cursor cur = xdb.query(DatabaseOpenHelper.TBL_NAME, columns, null,
								null, null, null,
								" LEVEL DESC ");
				cur.moveToLast();
	        	ID = cur.getString(0);
	        	xdb.delete(DatabaseOpenHelper.TBL_NAME,"ID="+ID,null);
	        	cur.close();
        	}

        	xdb.setTransactionSuccessful();
        
        } finally {
            xdb.endTransaction();
        }
	}
	static public void NameI(String name){
		ContentValues values = new ContentValues();
		SQLiteDatabase xdb = GameView.dbaseHelper.getWritableDatabase();
        xdb.beginTransaction();
        try {
        	values.put("NAME", name);
        	// Every row whose NAME is the literal Your Name is renamed, so all entries still
        	// stored with that default take the new name.
        	xdb.update(TBL_NAME,values, "NAME=" +"\"Your Name\"", null);
        	xdb.setTransactionSuccessful();
        } finally {
            xdb.endTransaction();
        }
	}
	static void getList(float minLevel){
		
		SQLiteDatabase xdb = GameView.dbaseHelper.getWritableDatabase();
		GameView.Rlist.clear();
        String[] columns = {"NAME", "DATE", "LEVEL"};
        Cursor cur;

        xdb.beginTransaction();
        try {
            // minLevel is concatenated as a float, so 0 becomes LEVEL>=0.0.
            cur = xdb.query(TBL_NAME, columns, "(LEVEL>="+ minLevel +")",
                            null, null, null,
                            " LEVEL DESC ");
			cur.moveToFirst();
			// Walks until the position equals the count; on an empty result moveToFirst already
			// leaves it there, so nothing is added. Each line holds the rank padded to five
			// characters, then the level, then the name: a first row with level 12 and name Ann
			// gives "    1    12    Ann".
			while (cur.getPosition() != cur.getCount()) {
				String nn = String.format("%5d",cur.getPosition()+1)+"    "+cur.getString(2)+"    "+cur.getString(0);
				GameView.Rlist.add(nn);
				cur.moveToNext();
			}
            cur.close();
			xdb.setTransactionSuccessful();
        } finally {
            xdb.endTransaction();
        }
	}	
}
