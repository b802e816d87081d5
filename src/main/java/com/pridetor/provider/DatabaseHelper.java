package com.pridetor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashSet;

/**
 * Opens plugheadset.db and creates the applist table on first open; the valid-table set limits
 * which names the provider accepts as table names.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * List of valid table names in this database
	 */
	private static final HashSet<String> mValidTables = new HashSet<String>();
	
	static {
		// TABLE_APPLIST is declared further down but is a constant, so its value is already set
		// when this block runs.
		mValidTables.add(DatabaseHelper.TABLE_APPLIST);
	}
	/**
	 * Determines whether a provided table name is valid
	 * 
	 * @param tableName
	 * the table name to check
	 * @return
	 * true if the table name is valid, false otherwise
	 */
	public static boolean isValidTable(String tableName) {
		return mValidTables.contains(tableName);
	}
	
	/**
	 * Use this to log database-related activity
	 */
		private static final String TAG = "PlugHeadsetProvider";
	
		/**
		 * The database name
		 */
		public static final String DATABASE_NAME = "plugheadset.db";
	
		/**
		 * The database version
		 */
		public static final int DATABASE_VERSION = 1;
	
		/**
		 * The app list table name
		 */
		private static final String TABLE_APPLIST = "applist";
	
		/**
		 * The context to use to open resources
		 */
		private final Context mContext;
		
		/**
		 * A constructor.
		 * 
		 * @param context
		 */
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// These column names must stay equal to AppList.ID, PKG and CLASS; _id as INTEGER
			// PRIMARY KEY takes the rowid.
			String sql = "CREATE TABLE " + TABLE_APPLIST + " (" +
					"_id INTEGER PRIMARY KEY," +
					"pkg TEXT,"+
					"class TEXT" 
					+");"; 
			db.execSQL(sql);
			
			loadSettings(db);		

		}
		/**
		 * Placeholder for loading initial settings; currently does nothing.
		 * 
		 * @param db
		 * the database handle
		 */
		private void loadSettings(SQLiteDatabase db) {
			
		}
		
		/**
		 * Only logs; raising DATABASE_VERSION leaves the existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
			Log.w(TAG, "Upgrading settings database from version " + oldVersion + " to " + currentVersion);			
			
		}
}
