package com.solmeria.plugin.Russian;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class DctService extends Service{
	MySQLiteHelper DBHlp = new MySQLiteHelper(this);
	MySQLiteHelper1 DBHlp1 = new MySQLiteHelper1(this);
	MySQLiteHelper2 DBHlp2 = new MySQLiteHelper2(this);
	MySQLiteHelper3 DBHlp3 = new MySQLiteHelper3(this);
	MySQLiteHelperu DBHlpu = new MySQLiteHelperu(this);
	SQLiteDatabase rDB, rDB1, rDB2, rDB3, uDB;
	
	@Override
	public  IBinder onBind (Intent intent) {
		File destFile, sourceFile;
		
		//copy dictionaries into databases
		destFile = this.getDatabasePath("dcts.db");
		// A copy runs only when the target file is missing, so an existing database is never
		// overwritten.
		if(!destFile.exists ()){
			// The File is used only for its name. The dictionary is read from the APK assets by
			// that name, never from disk.
			sourceFile = new File ("rudct1s.jpg");
			copyDB (destFile, sourceFile.getName ());
		}
		destFile = this.getDatabasePath("dcts1.db");
		if(!destFile.exists ()){
			sourceFile = new File ("rudct2s.jpg");
			copyDB (destFile, sourceFile.getName ());
		}
		destFile = this.getDatabasePath("dcts2.db");
		if(!destFile.exists ()){
			sourceFile = new File ("rudct3s.jpg");
			copyDB (destFile, sourceFile.getName ());
		}
		destFile = this.getDatabasePath("dcts3.db");
		if(!destFile.exists ()){
			sourceFile = new File ("rudct4s.jpg");
			copyDB (destFile, sourceFile.getName ());
		}
		//create user's dictionary
		destFile = this.getDatabasePath ("usdb.db");
		// Tables are made only on first creation of usdb.db, so later binds skip this.
		if (!destFile.exists ()) {
			final SQLiteDatabase db = DBHlpu.getWritableDatabase ();
			// This creates 30 tables, usTB0 to usTB29, each with the same seven non-null columns.
			for (int j = 0; j < 30; j++){
				db.execSQL ("create table usTB" + j + "(" 
					+ "cr text not null, " 
					+ "c integer not null, " 
					+ "af1 text not null, " 
					+ "af2 text not null, " 
					+ "af3 text not null, " 
					+ "af4 text not null, " 
					+ "af5 text not null" + ");");
			}
		}
		//open the databases
		rDB = DBHlp.getReadableDatabase ();
		rDB1 = DBHlp1.getReadableDatabase ();
		rDB2 = DBHlp2.getReadableDatabase ();
		rDB3 = DBHlp3.getReadableDatabase ();
		uDB = DBHlpu.getReadableDatabase ();
		return myBinder; 
	}
	
    /**
     * Decompresses the named asset into the file. I/O exceptions are caught and ignored.
     */
    private void copyDB (File file, String key){
        if(file.exists())
        {
           return;
        }
        File destFolder = file.getParentFile();
        // A plain file sitting at the folder path is removed so mkdirs can create the directory.
        // If nothing is there yet, delete does nothing.
        if(!destFolder.isDirectory())
        {
	       	destFolder.delete();
        }
        if(!destFolder.exists())
        {
               destFolder.mkdirs();
        }
        InputStream in = null;
        BufferedInputStream bufferedIn = null;
        GZIPInputStream originDB = null;
        OutputStream out;
        // the asset is stored gzip-compressed; failures leave the later streams null
        try {
			in = getResources ().getAssets ().open (key);
			bufferedIn = new BufferedInputStream (in);
			originDB = new GZIPInputStream(bufferedIn);
		} catch (IOException e) {
		}
        
        try {

			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
            int i;
            try {
				// Copies in chunks of up to 1024 bytes until read reports no more data.
				while((i=originDB.read(buffer))>0){
				       out.write(buffer, 0, i);
				      } 
				out.flush();  
				out.close();
				originDB.close(); 
				bufferedIn.close();
				in.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e1) {
		}
    }
}
