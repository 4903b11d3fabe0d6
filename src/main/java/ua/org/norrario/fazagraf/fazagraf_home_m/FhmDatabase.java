/*
 * Keeps patient and doctor records in an SQLite file on external storage. prepareDirectory must
 * run first: it creates the folder and sets dbPath, which FhmDatabaseHelper uses as the database
 * name. Every save, delete and find call resets lastError, opens the database, does one operation
 * and closes it again, so no connection is held between calls. On failure a call returns -1 or
 * null and leaves a message for getLastError. Rows map to PatientRecord and TrackInfo by column
 * position.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

//***************************************************************************************
//***                               class FhmDatabase                                 ***
//***                                                                                 ***
//***  Класс для работы с БД.                                                         ***
//***************************************************************************************
class FhmDatabase {
   private Context context;                                               // Контекст вызваемого приложения

   private FhmDatabaseHelper dbHelper;                                    // SQLite-помощник работы с БД
   /**
    * Both this and dbHelper are non-null only between openDatabase and closeDatabase within one
    * call.
    */
   private SQLiteDatabase    database;                                    // Объект доступа к БД


   private boolean canRead     = false;                                   // Флаг наличия разрешения чтения   
   private boolean canWrite    = false;                                   // Флаг наличия разрешения записи   
   private String  accessInfo  = null;                                    // Строка сообщения о правах доступа
   /**
    * Stays null until prepareDirectory succeeds; with a null name, SQLiteOpenHelper opens an
    * in-memory database whose contents vanish when it is closed.
    */
   private String  dbPath      = null;                                    // Название файла БД ("FHM.db") с путём к нему   
   private String  lastError   = null;                                    // Текст сообщения об ошибке         



   FhmDatabase( Context ctx ) {
      dbHelper = null;
      database = null;
      context  = ctx;

   } // FhmDatabase

   
   
   /**
    * A negative id inserts a new row and returns its row id; r.id itself is not updated. Otherwise
    * the row with that id is updated and the number of changed rows is returned, so 0 means no
    * such row and sets no message. insert returns -1 on failure, for example when a field is null
    * against the NOT NULL columns, and -1 is also returned when the database cannot be opened.
    */
   long savePatient( PatientRecord r ) {
      boolean  isNew;                                          // Признак записи, которую надо добавить
      long     result = -1;
      

      this.lastError = null;
      
      if( openDatabase() ) {
         ContentValues values = new ContentValues();           // Создание пустого набора значений для записи   
   
         values.put( "surname",                   r.surname );                // Фамилия   
         values.put( "name",                      r.name );                   // Имя   
         values.put( "patronymic",                r.patronymic );             // Отчество    
         values.put( "birth_date",                r.birthDate );              // Дата рождения   
         values.put( "record_creation_date_time", r.recordCreationDateTime ); // Дата и время создания записи   
         values.put( "last_meas_date_time",       r.lastMeasDateTime );       // Дата и время последней сессии измерения   
         values.put( "measurements_counter",      r.measurementsCounter );    // Количество сессий измерения   
         values.put( "sum_bt",                    r.sumBt );                  // Сумма ЧСС   
         values.put( "sum_sqr_bt",                r.sumSqrBt );               // Сумма квадратов ЧСС   
         values.put( "min_bt",                    r.minBt );                  // Минимальное ЧСС   
         values.put( "max_bt",                    r.maxBt );                  // Максимальное ЧСС   

         isNew = (r.id < 0);

         if( isNew ) result = database.insert( "patients", null, values );
         else        result = database.update( "patients", values, "_id=" + r.id, null );   

         if( result < 0 )
            this.lastError = UiHelper.getActivity().getString( R.string.FHM_DB_msg_error_updating_db );

         closeDatabase();      
      }   
      

      return( result ); 

   } // savePatient (*)
   


   /**
    * Same insert-or-update rule as savePatient, keyed on TrackInfo.id, applied to the doctors
    * table.
    */
   long saveDoctor( TrackInfo r ) {
      boolean  isNew;                                          // Признак записи, которую надо добавить
      long     result = -1;
      

      this.lastError = null;
      
      if( openDatabase() ) {
         ContentValues values = new ContentValues();           // Создание пустого набора значений для записи   
   
         values.put( "surname",       r.surname );       // Фамилия   
         values.put( "name",          r.name );          // Имя   
         values.put( "patronymic",    r.patronymic );    // Отчество    
         values.put( "email_address", r.emailAddress );  // Адрес email
         values.put( "clinic_name",   r.clinicName );    // Название клиники   

         isNew = (r.id < 0);

         if( isNew ) result = database.insert( "doctors", null, values );
         else        result = database.update( "doctors", values, "_id=" + r.id, null );   

         if( result < 0 )
            this.lastError = UiHelper.getActivity().getString( R.string.FHM_DB_msg_error_updating_db );
      	
         closeDatabase();      
      }   
      

      return( result ); 

   } // saveDoctor (*)
   

   
   /**
    * Returns the number of rows removed, 0 when no doctor has that id, or -1 when the database
    * cannot be opened.
    */
   int deleteDoctor( long recordId ) {
      int result = -1;

      
      this.lastError = null;
      
      if( openDatabase() ) {
      	result = database.delete( "doctors", "_id=" + recordId, null );
      	closeDatabase();
      }
      
      return( result );
      
   } // deleteDoctor (*)
   


   /**
    * Closing the helper closes its database too; both references are cleared so the next
    * openDatabase builds a fresh helper.
    */
   private void closeDatabase() {
      if( dbHelper != null ) {
         dbHelper.close();
         dbHelper = null;
         database = null;
      }

   } // closeDatabase (*)
   

   
   /**
    * Creates the helper for dbPath at schema version 2 when needed and opens it for writing. The
    * first open of a file runs onCreate, or onUpgrade for an older version. If no database is
    * obtained, it stores a message and returns false.
    */
   private boolean openDatabase() {
      boolean result = true;

         
      if( dbHelper == null ) {
         dbHelper = new FhmDatabaseHelper( this, context, dbPath, null, 2 );
      }   
         
      if( dbHelper == null ) {
         lastError = UiHelper.getActivity().getString( R.string.FHM_DB_msg_error_opening_db );
         result    = false;
      } else {
         if( database == null ) database = dbHelper.getWritableDatabase();

         if( database == null ) {
            lastError = UiHelper.getActivity().getString( R.string.FHM_DB_msg_error_getting_access );
            result    = false;
         }   
      }   
      

      return( result );

   } // openDatabase (*)

   
   
   /**
    * Ensures the Fazagraf/Fazagraf_Home_M/DB folder exists under external storage, creating any
    * missing parents. It fails with a message if the path exists as a file or cannot be created.
    * On success it records read and write access, sets dbPath to FHM.db inside the folder and
    * clears lastError.
    */
   boolean prepareDirectory() {
      File externalDir = Environment.getExternalStorageDirectory();   
      File dbDir       = new File( externalDir, "Fazagraf/Fazagraf_Home_M/DB" );
	
      if( dbDir.exists() ) {
         if( !dbDir.isDirectory() ) {
            lastError = "Fazagraf/Fazagraf_Home_M/DB" + UiHelper.getActivity().getString( R.string.FHM_DB_path_isnt_directory );

            return( false );
         }   
      } else {
         if( !dbDir.mkdirs() ) {
            lastError = UiHelper.getActivity().getString( R.string.FHM_DB_directory_creation_error ) + "Fazagraf/Fazagraf_Home_M/DB";

            return( false );
         }   
      }   

      canRead    = dbDir.canRead();   
      canWrite   = dbDir.canWrite();
      accessInfo = 
         UiHelper.getActivity().getString( R.string.FHM_DB_msg_read    ) +
         (canRead  ? UiHelper.getActivity().getString( R.string.FHM_DB_msg_yes ) : UiHelper.getActivity().getString( R.string.FHM_DB_msg_no )) + 
         UiHelper.getActivity().getString( R.string.FHM_DB_msg_write   ) +
         (canWrite ? UiHelper.getActivity().getString( R.string.FHM_DB_msg_yes ) : UiHelper.getActivity().getString( R.string.FHM_DB_msg_no ));
	   
      dbPath     = dbDir.getPath() + '/' + "FHM.db";
      lastError  = null;

      return( true );
	
   } // prepareDirectory (*)
   

   
   /**
    * condition is an SQL WHERE clause without the keyword, and null selects every row; rows come
    * back sorted by surname. Returns null, not an empty array, when nothing matches or the
    * database cannot be opened, so callers must check for null.
    */
   PatientRecord[] findPatients( String condition ) {
      PatientRecord[] result = null;
      
      
      lastError = null;
      
      if( openDatabase() ) {
         // With all columns requested, the cursor keeps table order, so the reads below use
         // positions 0 to 11 as laid out in createPatientsTable. Adding or reordering columns
         // there means changing these indexes.
         Cursor dbCursor = database.query( "patients", null, condition, null, null, null, "surname" );
   
         if( dbCursor != null ) {
            int nRecords = dbCursor.getCount();
      
            if( nRecords > 0 ) {
               result = new PatientRecord[nRecords];
               
               for( int j=0; j<nRecords; j++ ) {
               	// The cursor starts before the first row, so moveToNext is needed before every
               	// read, the first one included.
               	dbCursor.moveToNext();
                  
                  result[j]                        = new PatientRecord();
                  result[j].id                     = dbCursor.getLong    (  0 );
                  result[j].surname                = dbCursor.getString  (  1 );
                  result[j].name                   = dbCursor.getString  (  2 );
                  result[j].patronymic             = dbCursor.getString  (  3 );
                  result[j].birthDate              = dbCursor.getString  (  4 );
                  result[j].recordCreationDateTime = dbCursor.getString  (  5 );
                  result[j].lastMeasDateTime       = dbCursor.getString  (  6 );
                  // Counters and sums are TEXT columns and come back as strings.
                  result[j].measurementsCounter    = dbCursor.getString  (  7 );
                  result[j].sumBt                  = dbCursor.getString  (  8 );
                  result[j].sumSqrBt               = dbCursor.getString  (  9 );
                  result[j].minBt                  = dbCursor.getString  ( 10 );
                  result[j].maxBt                  = dbCursor.getString  ( 11 );
               }   
            }
            
            dbCursor.close();
         }
         
         closeDatabase();
      }      

      
      return( result );
	
   } // findPatients (*)
   


   /**
    * Returns null when surname or name is null or empty, or when patronymic is null; an empty
    * patronymic is allowed. Inputs are trimmed. With no % or _ in them, SQLite's LIKE compares
    * whole values and ignores ASCII case.
    */
   PatientRecord[] findPatientsByName( String surname, String name, String patronymic ) {
      String condition;
	   
	   
      if( (surname    == null) || (surname   .length() == 0) ||
          (name       == null) || (name      .length() == 0) || 
      	 (patronymic == null)                                ) return( null );
	   
	   
      // Апострофы в именах удваиваются, чтобы не нарушать SQL-литерал
      condition = "surname LIKE '" + surname.trim().replace( "'", "''" )
                + "' AND name LIKE '" + name.trim().replace( "'", "''" )
                + "' AND patronymic LIKE '" + patronymic.trim().replace( "'", "''" ) + "'";
		
      return( findPatients( condition ) );
   
   } // findPatientsByName (*)


   
   /**
    * Same contract as findPatients, applied to the doctors table: null on no match or open
    * failure, and positions 0 to 5 follow createDoctorsTable.
    */
   TrackInfo[] findDoctors( String condition ) {
      TrackInfo[] result = null;
      
      
      lastError = null;
      
      if( openDatabase() ) {
         Cursor dbCursor = database.query( "doctors", null, condition, null, null, null, "surname" );
   
         if( dbCursor != null ) {
            int nRecords = dbCursor.getCount();
      
            if( nRecords > 0 ) {
               result = new TrackInfo[nRecords];
               
               for( int j=0; j<nRecords; j++ ) {
               	dbCursor.moveToNext();
                  
                  result[j]              = new TrackInfo();
                  result[j].id           = dbCursor.getLong    ( 0 );
                  result[j].surname      = dbCursor.getString  ( 1 );
                  result[j].name         = dbCursor.getString  ( 2 );
                  result[j].patronymic   = dbCursor.getString  ( 3 );
                  result[j].emailAddress = dbCursor.getString  ( 4 );
                  result[j].clinicName   = dbCursor.getString  ( 5 );
               }   
            }
            
            dbCursor.close();
         }
         
         closeDatabase();
      }      

      
      return( result );
	
   } // findDoctors (*)
   
   
   
   /**
    * Message from the most recent operation, or null when it did not fail.
    */
   String getLastError() {
      return( lastError );
   } // getLastError
   
} // class FhmDatabase

/* EOF */
