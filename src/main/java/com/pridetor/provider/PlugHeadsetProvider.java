package com.pridetor.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provider over the applist table; update always returns 0 and getType always returns null.
 */
public class PlugHeadsetProvider extends ContentProvider {

	/**
	 * matcher id for app list
	 */
	private static final int APPLIST = 1;
    
	/**
	 * UriMatcher that computes which URI is being passed
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Projection map for the app list table
	 */
	private static HashMap<String, String> APP_LIST_PROJECTION;

	/**
	 * SQLite database handle
	 */
	private SQLiteDatabase db;
	
	/**
	 * The authority for this class
	 */
	public static final String AUTHORITY = "com.pridetor.headsetlauncher";

	static {
	  MATCHER.addURI(AUTHORITY, "applist", APPLIST);
	  APP_LIST_PROJECTION = new HashMap<String, String>();
	  APP_LIST_PROJECTION.put("_id", "_id");
	  APP_LIST_PROJECTION.put("pkg", "pkg");
	  APP_LIST_PROJECTION.put("class", "class");
	}

	  /**
	   * Returns the database name
	   * 
	   * @return
	   * the database name
	   */
	  public String getDbName() {
	    return DatabaseHelper.DATABASE_NAME;
	  }

	  /**
	   * Returns the database version
	   * 
	   * @return
	   * the database version
	   */
	  public int getDbVersion() {
	    return DatabaseHelper.DATABASE_VERSION;
	  }

	/**
	 * Opens one writable handle that all later calls share; returns false if opening throws
	 * SQLiteException or yields null.
	 */
	@Override
	public boolean onCreate() {
	    boolean result = false;
	    
	    try {
	      DatabaseHelper helper = new DatabaseHelper(getContext());
	      db = helper.getWritableDatabase();
	      if ( null != db) {
	    	  result = true;
	      }
        } catch (SQLiteException e) {
	      e.getStackTrace();
	    }      
		return result;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
	    return queryGeneric(url, projection, selection, selectionArgs, sort); 
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		return insertGeneric(url, initialValues);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		return deleteGeneric(url, where, whereArgs);
	}

	@Override
	public int update(Uri url, ContentValues values, String selection,
			String[] selectionArgs) {
		return updateGeneric(url, values, selection, selectionArgs);
	}

	/**
	 * Handles queries generically
	 * 
	 * @param url
	 * the URL of the content
	 * @param projection
	 * the projection
	 * @param selection
	 * the selection
	 * @param selectionArgs
	 * the selection args
	 * @param sort
	 * the sort order
	 * @return
	 * the cursor that is returned or null if an error occurred
	 */
	private Cursor queryGeneric(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    Cursor c = null;
	    // Outside the try, so an unknown table name reaches the caller as IllegalArgumentException
	    // rather than as a null cursor.
	    qb.setTables(getTableName(url));
	    try {
	    	c = qb.query(db, projection, selection, selectionArgs, null, null, sort);
	    	if (c != null) {
	    		// Lets the notifyChange calls in insert and delete reach cursors that are still
	    		// open.
	    		c.setNotificationUri(getContext().getContentResolver(), url);
	    	}	      
	    } catch (SQLiteException e) {
	      e.getStackTrace();
	    }
	    return c;
	}

	/**
	 * Handles insertions generically
	 * 
	 * @param url
	 * the URL
	 * @param initialValues
	 * the initial values
	 * @return
	 * the URL that was inserted or null if an error occurred
	 */
	private Uri insertGeneric(Uri url, ContentValues initialValues) {
	    // null check
	    if(initialValues == null) {
	      return null;
	    }

	    // insert the values into the database
	    ContentValues values = new ContentValues(initialValues);
	    long rowID = 0;
	    try {
	    	// With empty values SQLite inserts NULL into _id, which as INTEGER PRIMARY KEY then
	    	// takes the next rowid.
	    	rowID = db.insert(getTableName(url), getNullColumnHack(), values);
	    } catch (SQLiteException e){
	      e.printStackTrace();
	      return null;
	    }

	    // check if the insert succeeded
	    if (rowID <= 0) 
	      throw new SQLException("Failed to insert row into " + url);

	    // if this point is reached, notify the content resolver that data for this URI has changed
	    url = ContentUris.withAppendedId(getContentUri(url), rowID);
	    getContext().getContentResolver().notifyChange(url, null);
	    return url;
	}

	/**
	 * Handles removals generically 
	 *  
	 * @param url
	 * the URL
	 * @param where
	 * the where clause
	 * @param whereArgs
	 * the where args
	 * @return
	 * the number of rows affected
	 */
	private int deleteGeneric(Uri url, String where, String[] whereArgs) {
	    
		int delCount = 0;
		
	    try {
	    	// A null where clause deletes every row, and the count of removed rows is returned.
	    	delCount = db.delete(getTableName(url), where, whereArgs);
	    } catch (SQLiteException e) {
	      e.getStackTrace();
	      return 0;
	    }

	    // Observers are notified even when no row was deleted.
	    getContext().getContentResolver().notifyChange(url, null);
	    return delCount;
	}

	/**
	 * Updates are not supported; nothing is changed.
	 * 
	 * @param url
	 * the URL
	 * @param values
	 * the values to update
	 * @param selection
	 * the selection
	 * @param selectionArgs
	 * the selection args
	 * @return
	 * always 0
	 */
	private int updateGeneric(Uri url, ContentValues values, String selection,
			String[] selectionArgs) {
	    return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private boolean isAppListUri(Uri url) {
		return MATCHER.match(url) == PlugHeadsetProvider.APPLIST;	
	}

	  /**
	   * Finds the table name embedded in the provided content URL.  This checks to 
	   * ensure that table name is among a list of known, valid table names.
	   * 
	   * @param url
	   * the content URL
	   * @return
	   * the table name embedded within the URL
	   * @throws IllegalArgumentException
	   * if the table name is not valid
	   */
	private String getTableName(Uri url) {

		// extract the first path segment from the url
	    String firstSegment = url.getPathSegments().get(0);
	    // Only the first path segment is checked, so applist/5 also yields "applist". A URI with
	    // no path segments throws IndexOutOfBoundsException from get(0).
	    if (!DatabaseHelper.isValidTable(firstSegment))
	      throw new IllegalArgumentException("Invalid table name: " + firstSegment);

	    return firstSegment;
	}

	  /**
	   * Returns the null column hack
	   * 
	   * @return
	   * the null column hack
	   */
	  private String getNullColumnHack() {
	    return AppList.ID;
	  }

	  
	/**
	 * Returns null for a null URI and for any URI the matcher does not map to APPLIST.
	 */
	private Uri getContentUri(Uri url) {
	    Uri uri = null;
	    if (url != null) {
	      if (isAppListUri(url))
	        uri = AppList.CONTENT_URI;
	    }
	    return uri;
	}
	
	/**
	 * The app list table
	 */
	public static final class AppList implements BaseColumns {
		/**
		 * The content URI for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/applist"); 
	
		public static final String ID = "_id";

		public static final String PKG = "pkg";
		
		public static final String CLASS = "class";
		
		public static final String[] CLASS_PROJECTION = new String[] {
			PKG,
			CLASS
		};

		public static class AppData {
			public String pkg;
			public String className;
			public AppData(String p, String c) {
				pkg = p;
				className = c;
			}
		}
		
		/**
		 * This overloads Object.getClass() and does not override it. Returns the class column of
		 * every row; the list is empty when the cursor is null or has no rows, and the cursor is
		 * always closed.
		 */
		public static ArrayList<String> getClass(ContentResolver cr) {
			
			Cursor cursor = cr.query(CONTENT_URI, CLASS_PROJECTION, null, null, null);

			ArrayList<String> applist = new ArrayList<String>();
			String className;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							className = cursor.getString(cursor.getColumnIndex(CLASS));
							applist.add(className);
						} while(cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
			return applist;
		}
	
		/**
		 * Same as getClass but pairs pkg with class for each row.
		 */
		public static ArrayList<AppData> getAllData(ContentResolver cr) {

			Cursor cursor = cr.query(CONTENT_URI, CLASS_PROJECTION, null, null, null);

			ArrayList<AppData> applist = new ArrayList<AppData>();
			String packageName;
			String className;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							packageName = cursor.getString(cursor.getColumnIndex(PKG));
							className = cursor.getString(cursor.getColumnIndex(CLASS));
							applist.add(new AppData(packageName, className));
						} while(cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
			return applist;
		}

		/**
		 * The id is written explicitly. A duplicate id breaks the primary key, so db.insert
		 * returns -1 and the provider's insert throws SQLException.
		 */
		public static Uri add(ContentResolver cr, int id, String pkg, String clsName) {
			ContentValues values = new ContentValues();
	    	// _ID from BaseColumns is "_id", the same column as ID.
	    	values.put(_ID, id);
	    	values.put(PKG, pkg);
	    	values.put(CLASS, clsName);
	    	return cr.insert(CONTENT_URI, values);
		}
	}
}
