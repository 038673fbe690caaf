/*
 * Defines the SQLite schema of the reminder table and creates or migrates it through the
 * SQLiteOpenHelper callbacks. The table is built from the DECLARATION_KEY_* strings, while the
 * KEY_* names give the same columns without their types for use in queries. onCreate builds the
 * current schema in one statement, and onUpgrade adds the columns that databases stored at older
 * versions lack.
 */
package com.dravizo.controller.service.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReminderDBHelper extends SQLiteOpenHelper
{
	 /**
	  * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored with a lower
	  * version. A new column needs both a declaration in the create statement and an ALTER step
	  * guarded by the old version.
	  */
	 private static final int DATABASE_VERSION = 3;
	 
	 //Note: don't foget to add the column declarations to the table create statement
	 private static final String ATTR_DECLARATION_SEPARATOR = ", ";
	 
	 /**
	  * Each declaration is a column name followed by its type. The name part must match the KEY_*
	  * constant below, because queries use the KEY_* names while the table is created from these
	  * strings.
	  */
	 private static final String DECLARATION_KEY_COLUMN_ID = "_id integer";
	 private static final String DECLARATION_KEY_COLUMN_USER_ID = "OLLCurrentAppUserId integer";
	 private static final String DECLARATION_KEY_TYPE = "type integer";
	 private static final String DECLARATION_KEY_RECURRING = "recuring integer";
	 private static final String DECLARATION_KEY_OBJECT_ID = "objectId integer";
	 private static final String DECLARATION_KEY_RECURRING_TIME_INFO = "recuringTimeInfo string";
	 private static final String DECLARATION_KEY_START_TIME = "startTime integer";
	 private static final String DECLARATION_KEY_TITLE = "title string";
	 private static final String DECLARATION_KEY_MESSAGE = "message string";
	 private static final String DECLARATION_KEY_INITIAL_ALERT_TIME_MILLIS = "initialAlertTime integer";
	 private static final String DECLARATION_KEY_LAST_NOTIFIED_TIME_MILLIS = "lastNotifiedTime integer";
	 
	 
	 public static final String TABLE_REMINDER = "reminder";
	 
	 public static final String KEY_ID = "_id";
	 public static final String KEY_USER_ID = "OLLCurrentAppUserId";
	 public static final String KEY_TYPE = "type";
	 public static final String KEY_RECURRING = "recuring";
	 public static final String KEY_RECURRING_TIME_INFO = "recuringTimeInfo";
	 public static final String KEY_START_TIME = "startTime";
	 public static final String KEY_TITLE = "title";
	 public static final String KEY_MESSAGE = "message";
	 public static final String KEY_INITIAL_ALERT_TIME_MILLIS = "initialAlertTime";
	 public static final String KEY_OBJECT_ID = "objectId";
	 public static final String KEY_LAST_NOTIFIED_TIME_MILLIS = "lastNotifiedTime";
	 
	 
	 /**
	  * The separator after the last column lets the primary key clause follow it. The key combines
	  * _id, user id and type, so the same _id may appear once for each user and reminder type
	  * pair.
	  */
	 private static final String QUERY_REMINDER_TABLE_CREATE =
	     "CREATE TABLE " + TABLE_REMINDER + " (" + 
	    		 DECLARATION_KEY_COLUMN_ID + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_COLUMN_USER_ID + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_TYPE + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_OBJECT_ID + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_RECURRING + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_RECURRING_TIME_INFO + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_START_TIME + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_TITLE + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_MESSAGE + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_INITIAL_ALERT_TIME_MILLIS + ATTR_DECLARATION_SEPARATOR +
	    		 DECLARATION_KEY_LAST_NOTIFIED_TIME_MILLIS + ATTR_DECLARATION_SEPARATOR +
	    		 " primary key (" + KEY_ID + ", " + KEY_USER_ID + ", " + KEY_TYPE + ")" +
	    	");";
		
		public ReminderDBHelper(Context context, String name)
		{
			// A null cursor factory means the default cursors are used. The name selects the
			// database file, so different names hold separate reminder tables.
			super(context, name, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase reminderDB)
		{
			// Create the reminder table
			reminderDB.execSQL(QUERY_REMINDER_TABLE_CREATE);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase reminderDB, int oldVersion, int newVersion)
		{
			// The checks are cumulative, not exclusive: a version 1 database runs both blocks in
			// order, a version 2 database runs only the second, and existing rows get -1 in each
			// added column.
			if (oldVersion < 2)
			{
				String query = "ALTER TABLE " + TABLE_REMINDER + " ADD COLUMN " + KEY_INITIAL_ALERT_TIME_MILLIS + " INTEGER DEFAULT -1";
				reminderDB.execSQL(query);
			}
			
			if (oldVersion < 3)
			{
				String query1 = "ALTER TABLE " + TABLE_REMINDER + " ADD COLUMN " + KEY_OBJECT_ID + " INTEGER DEFAULT -1";
				reminderDB.execSQL(query1);
				
				String query2 = "ALTER TABLE " + TABLE_REMINDER + " ADD COLUMN " + KEY_LAST_NOTIFIED_TIME_MILLIS + " INTEGER DEFAULT -1";
				reminderDB.execSQL(query2);
			}
		}
}
