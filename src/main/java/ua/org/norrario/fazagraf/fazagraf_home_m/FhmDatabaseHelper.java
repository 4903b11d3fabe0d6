/*
 * SQLiteOpenHelper for the FHM database at schema version 2, with a patients table and a doctors
 * table. A new file gets both tables in onCreate. A file at version 1 gets only the doctors table
 * added in onUpgrade, keeping its existing patients. FhmDatabase creates a new helper on each open
 * and closes it after each operation.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//***************************************************************************************
//***                             class FhmDatabaseHelper                             ***
//***                                                                                 ***
//***  SQLite-Помощник для работы с БД.                                               ***
//***************************************************************************************
class FhmDatabaseHelper extends SQLiteOpenHelper {
   final FhmDatabase owner;


   public FhmDatabaseHelper( FhmDatabase ownerObj, Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
      super( context, name, factory, version );

      owner = ownerObj;
      
   } // FhmDatabaseHelper


	/**
	 * Every column besides _id is TEXT NOT NULL, so numbers are stored as text and a null value
	 * makes the write fail. The column order here sets the cursor positions read in
	 * FhmDatabase.findPatients.
	 */
	private void createPatientsTable( SQLiteDatabase db ) {
      db.execSQL( "CREATE TABLE patients " 
	        	+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	        	+  "surname TEXT NOT NULL, "
	        	+  "name TEXT NOT NULL, "
	        	+  "patronymic TEXT NOT NULL, "
	        	+  "birth_date TEXT NOT NULL, "
	        	+  "record_creation_date_time TEXT NOT NULL, "
	        	+  "last_meas_date_time TEXT NOT NULL, "
	        	+  "measurements_counter TEXT NOT NULL, "
	        	+  "sum_bt TEXT NOT NULL, "
	        	+  "sum_sqr_bt TEXT NOT NULL, "
	        	+  "min_bt TEXT NOT NULL, "
	        	+  "max_bt TEXT NOT NULL   "
	        	+ ");" );

	} // createPatientsTable
	
	
	
	/**
	 * The column order here sets the positions read in FhmDatabase.findDoctors.
	 */
	private void createDoctorsTable( SQLiteDatabase db ) {
      db.execSQL( "CREATE TABLE doctors " 
	        	+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	        	+  "surname TEXT NOT NULL, "
	        	+  "name TEXT NOT NULL, "
	        	+  "patronymic TEXT NOT NULL, "
	        	+  "email_address TEXT NOT NULL, "
	        	+  "clinic_name TEXT NOT NULL   "
	        	+ ");" );
      
	} // createDoctorsTable
	
	
	
	@Override
   public void onCreate( SQLiteDatabase db ) {
      createPatientsTable( db );
      createDoctorsTable ( db );
   } // onCreate (*)

   
   
   @Override
   public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
      // Only an upgrade from below version 2 changes anything; other version changes leave the
      // schema as it is.
      if( oldVersion < 2 ) {
    	  createDoctorsTable( db );
      }

   } // onUpgrade

} // class FhmDatabaseHelper

/* EOF */
