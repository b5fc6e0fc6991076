/*
 * Bound Android service that answers word-completion requests from four packaged dictionary
 * databases and a writable user dictionary. onBind unpacks any missing dictionary file from a gzip
 * asset, creates the 30 user tables when usdb.db is new, opens all five databases and hands out
 * myBinder, whose methods query the rDB fields and uDB. CandidateList runs a cascade of prefix
 * queries with doubled-letter, two-word and wildcard fallbacks, and keeps stage, missCount,
 * commonPrefix, doublePrefix and prlist between calls. addUsDb and delUsDb close uDB, write
 * through a new writable handle and then reassign uDB, while sendKeys fills the key pairs that
 * getDoubledLetter and the split retry read.
 */
package com.solmeria.plugin.Russian;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmeria.plugin.IDctService;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class DctService extends Service 
{
	/**
	 * rDB holds the RUS tables picked by getN; rDB1, rDB2 and rDB3 hold the tables picked by getM,
	 * getX, and getY or getZ. These four fields and uDB stay null until onBind assigns them, so
	 * the binder methods depend on a bind having happened first.
	 */
	SQLiteDatabase rDB;
	SQLiteDatabase rDB1;
	SQLiteDatabase rDB2;
	SQLiteDatabase rDB3;
	SQLiteDatabase uDB;
	/**
	 * The helpers are built in field initializers with the service as their context; onBind and
	 * the user-dictionary writers take every database handle from them.
	 */
	MySQLiteHelper DBHlp = new MySQLiteHelper(this);
	MySQLiteHelper1 DBHlp1 = new MySQLiteHelper1(this);
	MySQLiteHelper2 DBHlp2 = new MySQLiteHelper2(this);
	MySQLiteHelper3 DBHlp3 = new MySQLiteHelper3(this);
	MySQLiteHelperu DBHlpu = new MySQLiteHelperu(this);
	
	/**
	 * Each bind repeats the setup, but the file checks let the copy and table-creation steps run
	 * only while their target files are absent; the open calls and the return of the single shared
	 * myBinder happen on every bind.
	 */
	@Override
	public  IBinder onBind (Intent intent) {
		File destFile;
		
		//copy dictionaries into databases
		destFile = this.getDatabasePath("dcts.db");
		// A copy runs only when the target file is missing, so an existing database is never
		// overwritten.
		if(!destFile.exists ()){
			// copyDB repeats the existence test itself, so this outer test only saves the call.
			copyDB (destFile, "rudct1s.jpg");
		}
		// The other three dictionaries follow the same pattern, each with its own asset and
		// database file name.
		destFile = this.getDatabasePath("dcts1.db");
		if(!destFile.exists ()){
			copyDB (destFile, "rudct2s.jpg");
		}
		destFile = this.getDatabasePath("dcts2.db");
		if(!destFile.exists ()){
			copyDB (destFile, "rudct3s.jpg");
		}
		destFile = this.getDatabasePath("dcts3.db");
		if(!destFile.exists ()){
			copyDB (destFile, "rudct4s.jpg");
		}
		//create user's dictionary
		destFile = this.getDatabasePath ("usdb.db");
		// Tables are made only on first creation of usdb.db, so later binds skip this.
		if (!destFile.exists ()) {
			// The handle comes from DBHlpu, the same helper that later supplies uDB, so the tables
			// are made in the database that the binder methods read and write.
			final SQLiteDatabase db = DBHlpu.getWritableDatabase ();
			// This creates 30 tables, usTB0 to usTB29, each with the same seven non-null columns.
			for (int j = 0; j < 30; j++){
				// Column cr holds the entry text and c a use count that addUsDb raises by one per
				// record. af1 to af5 hold up to five words that were recorded after this entry,
				// with the most recent in af1.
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
		// Binder methods only query rDB through rDB3; uDB alone is closed and replaced by addUsDb
		// and delUsDb.
		rDB1 = DBHlp1.getReadableDatabase ();
		rDB2 = DBHlp2.getReadableDatabase ();
		rDB3 = DBHlp3.getReadableDatabase ();
		uDB = DBHlpu.getReadableDatabase ();
		// Every client receives the same stub instance, so the state fields inside it are shared
		// by all bound clients.
		return myBinder; 
	}
	
    /**
     * Decompresses the named asset into the file. An I/O error while copying deletes the file and is thrown on.
     */
    private void copyDB (File file, String asset){
        // This check makes copyDB do nothing for a file that is already on disk.
        if(file.exists())
        {
           return;
        }
        File destFolder = file.getParentFile();
        // A plain file sitting at the folder path is removed so mkdirs can create the directory.
        // If nothing is there yet, delete does nothing.
        if(!destFolder.isDirectory())
        {
	       	// isDirectory is false both for a plain file and for a missing path; in the missing
	       	// case the delete has nothing to remove.
	       	destFolder.delete();
        }
        if(!destFolder.exists())
        {
               // mkdirs creates any absent parent folders as well as the database folder.
               destFolder.mkdirs();
        }
        InputStream in = null;
        BufferedInputStream bufferedIn = null;
        GZIPInputStream originDB = null;
        OutputStream out;
        // the asset is stored gzip-compressed; failures leave the later streams null
        try {
			in = getResources ().getAssets ().open (asset);
			bufferedIn = new BufferedInputStream (in);
			originDB = new GZIPInputStream(bufferedIn);
		} catch (IOException e) {
		}
        
        try {

			// If the output file cannot be created, the FileNotFoundException is caught at the end
			// and the method returns with nothing copied.
			out = new FileOutputStream(file);
			// The database is streamed through this 1024-byte buffer rather than loaded whole, so
			// memory use does not grow with the file size.
			byte[] buffer = new byte[1024];
            int i;
            try {
				// Copies in chunks of up to 1024 bytes until read reports no more data.
				while((i=originDB.read(buffer))>0){
				       out.write(buffer, 0, i);
				      } 
				// On success the output is flushed and closed before the three input streams are
				// closed in turn.
				out.flush();  
				out.close();
				originDB.close(); 
				bufferedIn.close();
				in.close();
			} catch (IOException e) {
				// A partial copy is removed and the error thrown on, so that the next bind copies again.
				try {
					out.close();
					originDB.close();
				} catch (IOException e2) {
				}
				file.delete();
				throw new RuntimeException(e);
			}
		} catch (FileNotFoundException e1) {
		}
    }

	/**
	 * Implements the AIDL interface; the stub's fields live as long as the service and carry state
	 * from one call to the next.
	 */
	private final IDctService.Stub myBinder = new IDctService.Stub() {

		// Sixteen two-character slots filled by sendKeys. getDoubledLetter maps a column-1
		// character to its column-0 partner, and CandidateList compares text against column 0 of
		// slots 10 and 11.
		private char[][] key = new char[16][2];
		// Last list kept from a primary hit or from an echo fallback. Later misses return this
		// same list with a new status, and delUsDb sets it back to null.
		List<String> prlist = null;
		// Rises once for each call whose primary search finds no common word; an empty request or
		// a primary hit resets it to 0.
		int missCount = 0;
		// Counts consecutive calls in which the primary cascade found nothing in rall or rall1;
		// any find there sets it back to 0.
		int stage = 0;
		// Input of the last primary hit; later calls derive the prefix p from it.
		String commonPrefix = "";
		// Doubled-letter spelling that last produced candidates; together with doubleCount it lets
		// the following calls keep extending that spelling.
		String doublePrefix = "";
		// Number of letters doublePrefix has gained over the typed text, raised by one on each
		// doubled-letter success.
		int doubleCount = 0;
		// Set by preWord when the text before the word starts a sentence. It capitalizes the
		// followers in an empty request and makes addUsDb store a capitalized word in lower case.
		boolean autoup = false;
		// Set by sendKeys from character 32; it turns off the doubled-letter path and adds slot 11
		// to the split retry.
		boolean useExtraKey = false;

		// Returns a list whose slot 0 is a status code, slot 1 the default pick and slot 2 the
		// typed text, with candidates from index 3. Later searches run only when the earlier ones
		// return nothing, and an empty cmd gets a two-slot header of followers instead.
		@Override
		public List<String> CandidateList(String preedit,String postedit,String cmd,int limit,boolean nonulls) 
		{
			// Three header slots plus limit-1 candidates: with limit 10, lists stop growing at 12
			// entries, which leaves 9 candidates.
			int requestLimit = limit + 2;
			List<String> rall = new ArrayList<String>();
			List<String> rall1 = new ArrayList<String>();
			String rs = "";
			String word = cmd;
			String q = "";
			String wc = "";
			int n = 0;
			int m = 0;
			int rf = 0;
			int ii = 0;
			int jx = 0;
			Cursor cursor = null;
			boolean cap = false;
			boolean quoted = false;

			// An empty cmd also resets the per-word state, so the next typed letter starts a fresh
			// word with no prefix or doubled spelling.
			if (word.equals("")) {
				// New entry: suggest the words that followed the previous word
				stage = 0;
				missCount = 0;
				commonPrefix = "";
				doublePrefix = "";
				doubleCount = 0;
				// Two status slots, then the followers of the previous word from af1 to af5,
				// starting at index 2.
				rall.add("0");
				rall.add("0");
				// preWord also recomputes autoup, which decides below whether each follower is
				// capitalized.
				String prW = preWord(word, preedit);
				if (prW.contains("\"")) {
					prW = prW.replaceAll("\"", "\"\"");
				}
				if (!prW.equals("")) {
					// upper() on both sides makes the match ignore case, since addUsDb may store
					// an entry with a capital.
					String sUs = "select * from usTB" + getN(prW.charAt(0)) + " where upper(cr) = upper(\"" + prW + "\")";
					cursor = uDB.rawQuery(sUs, null);
					// Only the first matching row is read.
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						// Empty af slots are skipped, so the list holds between zero and five
						// followers.
						if (!cursor.getString(2).equals("")) {
							if (autoup) rall.add(cap(cursor.getString(2)));
							else rall.add(cursor.getString(2));
						}
						if (!cursor.getString(3).equals("")) {
							if (autoup) rall.add(cap(cursor.getString(3)));
							else rall.add(cursor.getString(3));
						}
						if (!cursor.getString(4).equals("")) {
							if (autoup) rall.add(cap(cursor.getString(4)));
							else rall.add(cursor.getString(4));
						}
						if (!cursor.getString(5).equals("")) {
							if (autoup) rall.add(cap(cursor.getString(5)));
							else rall.add(cursor.getString(5));
						}
						if (!cursor.getString(6).equals("")) {
							if (autoup) rall.add(cap(cursor.getString(6)));
							else rall.add(cursor.getString(6));
						}
					}
					cursor.close();
				}
				return rall;
			}

			// Check for capitalize
			if (Character.isUpperCase(word.charAt(0))) {
				cap = true;
				word = uncapitalize(word);
			}

			// Placeholders for status, default pick and typed text; from here on rall.size() > 3
			// means at least one candidate has been found.
			rall.add("");rall.add("");rall.add("");
			// Continue a word typed with a doubled letter
			if (!useExtraKey) {
				if (!doublePrefix.equals("")) {
					// The typed text is doubleCount letters shorter than doublePrefix, so a
					// shorter input means the user deleted back past the doubled spelling and the
					// state is dropped.
					if (word.length() < doublePrefix.length()-doubleCount) {
						doublePrefix = "";
						doubleCount = 0;
						commonPrefix = "";
					}
					else {
						// Keeps the doubled spelling and appends whatever was typed beyond it:
						// doublePrefix "axxc" with doubleCount 1 and input "abcd" gives "axxc"
						// plus "d", which is "axxcd".
						word = doublePrefix + word.substring(doublePrefix.length()-doubleCount);
						// Status "a" marks a list that was built from a doubled spelling.
						rall.set(0, "a");
					}
				}
			}
			// Check for "
			if (word.contains("\"")) {
				// Doubling each quote keeps the text valid inside the double-quoted literals of
				// the queries; quoted also turns off the doubled-letter search and the wildcard
				// search after the prefix.
				word = word.replaceAll("\"", "\"\"");
				quoted = true;
			}

			// User dictionary
			n = getN(word.charAt(0));
			// Both the lowercase and the capitalized pattern are given because SQLite's LIKE folds
			// case only for ASCII letters. Rows of exactly the input length come first, then the
			// rest by use count, highest first.
			q = "select cr from usTB" + n + " where cr like \"" + word + "%\" or cr like \"" + cap(word) + "%\" order by (case when length(cr)=" + word.length() + " then 1 else 2 end), c desc limit " + limit;
			cursor = uDB.rawQuery(q, null);
			if (cursor.getCount() > 0) 
			{
				// A fresh cursor sits before its first row, hence moveToFirst before reading.
				cursor.moveToFirst();
				do {
					if (cap) rs = cap(cursor.getString(0));
					else rs = cursor.getString(0);
					// Duplicates are skipped without counting, and the loop stops once the list
					// reaches requestLimit.
					if (!rall.contains(rs)) {
						if (rall.size() < requestLimit) rall.add(rs);
						else break;
					}
				} while (cursor.moveToNext()); 
			}
			cursor.close();

			// Main dictionary; rare words go to rall1
			if (rall.size() < requestLimit) {
				q = "select * from RUS" + n + " where rus like \"" + word + "%\" or rus like \"" + cap(word) + "%\" order by (case when length(rus)=" + word.length() + " then 1 else 2 end)  limit " + limit;
				// RUS rows are read with select *, so column 0 is the word and column 1 the value
				// taken as rf.
				cursor = rDB.rawQuery(q, null);
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					do {
						if (cap) rs = cap(cursor.getString(0));
						else rs = cursor.getString(0);
						// Rows with rf of 20001 or more go to rall1 and only join rall later if
						// there is room left.
						rf = cursor.getInt(1);
						// The cap counts rall and rall1 together, so rarer words also use up the
						// room.
						if ((rall.size()+rall1.size()) < requestLimit) {
							if (rf < 20001) {
								if (!rall.contains(rs)) rall.add(rs);
							}
							else {
								if (!rall1.contains(rs)) rall1.add(rs);
							}
						}
						else break;
					} while (cursor.moveToNext()); 
				}
				cursor.close();
			}

			// Dictionaries split by two-letter prefix
			if (rall.size() < requestLimit && word.length() > 1) {
				if (isRussianGroup2Letter(word.charAt(0))) {
					// getM needs the first two letters in lower case, since its table compares raw
					// character codes.
					m = getM(uncapitalize(word.substring(0, 2)));
					q = "select * from RUS" + m + " where rus like \"" + word + "%\" or rus like \"" + cap(word) + "%\" order by (case when length(rus)=" + word.length() + " then 1 else 2 end)  limit " + limit;
					// Two-letter bucket tables live in rDB1.
					cursor = rDB1.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							rf = cursor.getInt(1);
							if ((rall.size()+rall1.size()) < requestLimit) {
								if (rf < 20001) {
									if (!rall.contains(rs)) rall.add(rs);
								}
								else {
									if (!rall1.contains(rs)) rall1.add(rs);
								}
							}
							else break;
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}
			}

			// Dictionaries split by three-letter prefix
			if (rall.size() < requestLimit && word.length() > 2) {
				// Three-letter tables are consulted only for first letters accepted by
				// isRussianGroup2Letter, the same gate as the two-letter step.
				if (isRussianGroup2Letter(word.charAt(0))) {
					// wc keeps this three-letter key; the four-letter step below tests it with
					// hasQuadPrefix.
					wc = uncapitalize(word.substring(0, 3));
					q = "select * from RUS" + getX(wc) + " where rus like \"" + word + "%\" or rus like \"" + cap(word) + "%\" order by (case when length(rus)=" + word.length() + " then 1 else 2 end)  limit " + limit;
					// Three-letter bucket tables live in rDB2.
					cursor = rDB2.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							rf = cursor.getInt(1);
							if ((rall.size()+rall1.size()) < requestLimit) {
								if (rf < 20001) {
									if (!rall.contains(rs)) rall.add(rs);
								}
								else {
									if (!rall1.contains(rs)) rall1.add(rs);
								}
							}
							else break;
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}
			}

			// Dictionaries split by four-letter prefix
			if ((rall.size()+rall1.size()) < requestLimit && word.length() > 3) {
				// hasQuadPrefix limits the rDB3 lookup to the triples listed in its table, tested
				// on wc, the three-letter key set above.
				if (hasQuadPrefix(wc)) {
					// wc now becomes the four-letter key that getY uses and that hasQuintPrefix
					// tests below.
					wc = uncapitalize(word.substring(0, 4));
					q = "select * from RUS" + getY(wc) + " where rus like \"" + word + "%\" or rus like \"" + cap(word) + "%\" order by (case when length(rus)=" + word.length() + " then 1 else 2 end)  limit " + limit;
					// rDB3 holds the four-letter bucket tables.
					cursor = rDB3.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							rf = cursor.getInt(1);
							if ((rall.size()+rall1.size()) < requestLimit) {
								if (rf < 20001) {
									if (!rall.contains(rs)) rall.add(rs);
								}
								else {
									if (!rall1.contains(rs)) rall1.add(rs);
								}
							}
							else break;
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}
			}

			// Dictionaries split by five-letter prefix
			if ((rall.size()+rall1.size()) < requestLimit && word.length() > 4) {
				if (hasQuintPrefix(wc)) {
					wc = uncapitalize(word.substring(0, 5));
					// Five-letter tables share rDB3 with the four-letter ones and are named RUS99
					// followed by getZ's index.
					q = "select * from RUS99" + getZ(wc) + " where rus like \"" + word + "%\" or rus like \"" + cap(word) + "%\" order by (case when length(rus)=" + word.length() + " then 1 else 2 end)  limit " + limit;
					cursor = rDB3.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							rf = cursor.getInt(1);
							if ((rall.size()+rall1.size()) < requestLimit) {
								if (rf < 20001) {
									if (!rall.contains(rs)) rall.add(rs);
								}
								else {
									if (!rall1.contains(rs)) rall1.add(rs);
								}
							}
							else break;
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}
			}

			// Stage increment/reset
			if ((rall.size()+rall1.size()) > 3) stage = 0;
			else stage = stage + 1;

			// Primary hit: common words exist, so rarer ones fill the remaining room and the list
			// is stored for later calls.
			if (rall.size() > 3) {
				missCount = 0;
				// Records this input as the last prefix that had matches, from which later misses
				// build p.
				commonPrefix = word;
				// add items of smaller freq (rall1) to rall
				for (jx = 0; jx < rall1.size() && rall.size() < requestLimit; jx++) {
					if (!rall.contains(rall1.get(jx))) rall.add(rall1.get(jx));
				}
				if (cap) rs = cap(word);
				else rs = word;
				// If the input itself is a candidate and no default is set, it becomes the default
				// and moves to index 3; otherwise the first candidate becomes the default.
				ii = rall.indexOf(rs);
				if (ii > 0) {
					if (rall.get(1).equals("")) {
						rall.set(1, rs);
						rall.remove(ii);
						rall.add(3, rs);
					}
				} 
				else if (rall.get(1).equals("")) {
					rall.set(1, rall.get(3));
				}
				// Slot 2 carries the raw typed text back to the caller, capital and quotes
				// included.
				rall.set(2, cmd);
				// prlist aliases rall, so later edits through prlist change this same list object.
				prlist = rall;
				return prlist;
			}

			// Reached only when the primary search gave no common-word candidate.
			missCount = missCount+1;
			// Stage reported for this call
			int sc = stage;
			if (stage == 1) {
				if (missCount > 1) sc = 2;
				else sc = 1;
			}

			// The doubled-letter search runs only without the extra key and without quotes; its
			// rare hits collect in ruall and the hits for the typed text in usall.
			if (!useExtraKey && !quoted) {
				List<String> ruall = new ArrayList<String>();
				List<String> usall = new ArrayList<String>();
				String sDoub = "";
				boolean found = false;
				// Try the word with one letter doubled
				if (commonPrefix.length() > 0) {
					// Scans from the last letter back to the last letter of commonPrefix and
					// doubles the first letter that has a key pair: with word "abcd" and
					// commonPrefix "ab" it checks positions 3, 2 and 1.
					for (jx = word.length()-1; jx > commonPrefix.length()-2; jx--) {
						String dl = getDoubledLetter(word.charAt(jx));
						if (!dl.equals("")) {
							// The matched letter is replaced by two copies of its paired key, so
							// sDoub is one letter longer than word: if 'b' pairs with 'x', "abc"
							// becomes "axxc".
							sDoub = word.substring(0, jx)+dl+dl+word.substring(jx+1);
							found = true;
							break;
						}
					}
					// When no pair was found there, the scan continues into the earlier letters of
					// the prefix and stops before position 0.
					if (!found && commonPrefix.length() > 1) {
						// Math.min keeps jx inside word when the input is shorter than
						// commonPrefix.
						for (jx = Math.min(commonPrefix.length()-2, word.length()-1); jx > 0; jx--) {
							String dl = getDoubledLetter(word.charAt(jx));
							if (!dl.equals("")) {
								sDoub = word.substring(0, jx)+dl+dl+word.substring(jx+1);
								break;
							}
						}
					}
				}
				else {
					// With no prefix, the first pairable letter after position 0 is doubled.
					for (jx = 1; jx < word.length(); jx++) {
						String dl = getDoubledLetter(word.charAt(jx));
						if (!dl.equals("")) {
							sDoub = word.substring(0, jx)+dl+dl+word.substring(jx+1);
							break;
						}
					}
				}
				// sDoub goes through the same user-then-dictionary cascade as word, but rare rows
				// go to ruall so they rank after the common ones.
				if (!sDoub.equals("")) {
					n = getN(sDoub.charAt(0));
					q = "select cr from usTB" + n + " where cr like \"" + sDoub + "%\" or cr like \"" + cap(sDoub) + "%\" order by (case when length(cr)=" + sDoub.length() + " then 1 else 2 end), c desc limit " + limit;
					cursor = uDB.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();

					// ruall shares the limit with rall here, as rall1 did in the primary search.
					if ((rall.size()+ruall.size()) < requestLimit) {
						q = "select * from RUS" + n + " where rus like \"" + sDoub + "%\" or rus like \"" + cap(sDoub) + "%\" order by (case when length(rus)=" + sDoub.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								rf = cursor.getInt(1);
								if ((rall.size()+ruall.size()) < requestLimit) {
									if (rf < 20001) {
										if (!rall.contains(rs)) rall.add(rs);
									}
									else {
										if (!ruall.contains(rs)) ruall.add(rs);
									}
								}
								else break;
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if ((rall.size()+ruall.size()) < requestLimit && sDoub.length() > 1 && isRussianGroup2Letter(sDoub.charAt(0))) {
						m = getM(uncapitalize(sDoub.substring(0, 2)));
						q = "select * from RUS" + m + " where rus like \"" + sDoub + "%\" or rus like \"" + cap(sDoub) + "%\" order by (case when length(rus)=" + sDoub.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB1.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								rf = cursor.getInt(1);
								if ((rall.size()+ruall.size()) < requestLimit) {
									if (rf < 20001) {
										if (!rall.contains(rs)) rall.add(rs);
									}
									else {
										if (!ruall.contains(rs)) ruall.add(rs);
									}
								}
								else break;
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if ((rall.size()+ruall.size()) < requestLimit && sDoub.length() > 2 && isRussianGroup2Letter(sDoub.charAt(0))) {
						wc = uncapitalize(sDoub.substring(0, 3));
						q = "select * from RUS" + getX(wc) + " where rus like \"" + sDoub + "%\" or rus like \"" + cap(sDoub) + "%\" order by (case when length(rus)=" + sDoub.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB2.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								rf = cursor.getInt(1);
								if ((rall.size()+ruall.size()) < requestLimit) {
									if (rf < 20001) {
										if (!rall.contains(rs)) rall.add(rs);
									}
									else {
										if (!ruall.contains(rs)) ruall.add(rs);
									}
								}
								else break;
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if ((rall.size()+ruall.size()) < requestLimit && sDoub.length() > 3 && hasQuadPrefix(wc)) {
						wc = uncapitalize(sDoub.substring(0, 4));
						q = "select * from RUS" + getY(wc) + " where rus like \"" + sDoub + "%\" or rus like \"" + cap(sDoub) + "%\" order by (case when length(rus)=" + sDoub.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								rf = cursor.getInt(1);
								if ((rall.size()+ruall.size()) < requestLimit) {
									if (rf < 20001) {
										if (!rall.contains(rs)) rall.add(rs);
									}
									else {
										if (!ruall.contains(rs)) ruall.add(rs);
									}
								}
								else break;
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if ((rall.size()+ruall.size()) < requestLimit && sDoub.length() > 4 && hasQuintPrefix(wc)) {
						wc = uncapitalize(sDoub.substring(0, 5));
						q = "select * from RUS99" + getZ(wc) + " where rus like \"" + sDoub + "%\" or rus like \"" + cap(sDoub) + "%\" order by (case when length(rus)=" + sDoub.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								rf = cursor.getInt(1);
								if ((rall.size()+ruall.size()) < requestLimit) {
									if (rf < 20001) {
										if (!rall.contains(rs)) rall.add(rs);
									}
									else {
										if (!ruall.contains(rs)) ruall.add(rs);
									}
								}
								else break;
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}
				}

				// Candidates for the word exactly as typed
				if (!word.equals(uncapitalize(cmd))) {
					// The typed text is escaped separately because cmd itself was never changed.
					String typed = cmd.replaceAll("\"", "\"\"");
					n = getN(cmd.charAt(0));
					q = "select cr from usTB" + n + " where cr like \"" + typed + "%\" or cr like \"" + cap(typed) + "%\" order by (case when length(cr)=" + cmd.length() + " then 1 else 2 end), c desc limit " + limit;
					cursor = uDB.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!usall.contains(rs)) {
								// usall has its own cap of requestLimit, independent of rall.
								if (usall.size() < requestLimit) usall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();

					if (usall.size() < requestLimit) {
						q = "select * from RUS" + n + " where rus like \"" + typed + "%\" or rus like \"" + cap(typed) + "%\" order by (case when length(rus)=" + cmd.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!usall.contains(rs)) {
									if (usall.size() < requestLimit) usall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					// uncapitalize is applied before the gate because cmd may still start with a
					// capital.
					if (usall.size() < requestLimit && cmd.length() > 1 && isRussianGroup2Letter(uncapitalize(cmd).charAt(0))) {
						m = getM(uncapitalize(cmd.substring(0, 2)));
						q = "select * from RUS" + m + " where rus like \"" + typed + "%\" or rus like \"" + cap(typed) + "%\" order by (case when length(rus)=" + cmd.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB1.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!usall.contains(rs)) {
									if (usall.size() < requestLimit) usall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (usall.size() < requestLimit && cmd.length() > 2 && isRussianGroup2Letter(uncapitalize(cmd).charAt(0))) {
						wc = uncapitalize(cmd.substring(0, 3));
						q = "select * from RUS" + getX(wc) + " where rus like \"" + typed + "%\" or rus like \"" + cap(typed) + "%\" order by (case when length(rus)=" + cmd.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB2.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!usall.contains(rs)) {
									if (usall.size() < requestLimit) usall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (usall.size() < requestLimit && cmd.length() > 3 && hasQuadPrefix(wc)) {
						wc = uncapitalize(cmd.substring(0, 4));
						q = "select * from RUS" + getY(wc) + " where rus like \"" + typed + "%\" or rus like \"" + cap(typed) + "%\" order by (case when length(rus)=" + cmd.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!usall.contains(rs)) {
									if (usall.size() < requestLimit) usall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (usall.size() < requestLimit && cmd.length() > 4 && hasQuintPrefix(wc)) {
						wc = uncapitalize(cmd.substring(0, 5));
						q = "select * from RUS99" + getZ(wc) + " where rus like \"" + typed + "%\" or rus like \"" + cap(typed) + "%\" order by (case when length(rus)=" + cmd.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!usall.contains(rs)) {
									if (usall.size() < requestLimit) usall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}
				}

				// A doubled-letter hit stores sDoub for the following calls and adds one to
				// doubleCount before the side lists are merged.
				if (rall.size() > 3) {
					doublePrefix = sDoub;
					doubleCount = doubleCount+1;
					// Merge order is ruall, then rall1 from the original spelling, then the
					// typed-text hits in usall.
					for (jx = 0; jx < ruall.size() && rall.size() < requestLimit; jx++) {
						if (!rall.contains(ruall.get(jx))) rall.add(ruall.get(jx));
					}
					for (jx = 0; jx < rall1.size() && rall.size() < requestLimit; jx++) {
						if (!rall.contains(rall1.get(jx))) rall.add(rall1.get(jx));
					}
					for (jx = 0; jx < usall.size() && rall.size() < requestLimit; jx++) {
						if (!rall.contains(usall.get(jx))) rall.add(usall.get(jx));
					}
					rall.set(0, "a");
					// The default is the first candidate cut to one letter past the input length,
					// the length of a spelling with one doubled letter: input "abc" and first
					// candidate "axxcde" give "axxc".
					rs = rall.get(3).substring(0, word.length()+1);
					ii = rall.indexOf(rs);
					if (ii > 0) {
						if (rall.get(1).equals("")) {
							rall.set(1, rs);
							rall.remove(ii);
							rall.add(3, rs);
						}
					} 
					else if (rall.get(1).equals("")) {
						rall.set(1, rall.get(3));
					}
					rall.set(2, cmd);
					return rall;
				}

				// No common word from either spelling: rall1 is used when it has entries,
				// otherwise ruall and then usall.
				if (rall1.size()+ruall.size()+usall.size() > 0) {
					if (rall1.size() > 0) {
						for (jx = 0; jx < rall1.size() && rall.size() < requestLimit; jx++) {
							if (!rall.contains(rall1.get(jx))) rall.add(rall1.get(jx));
						}
					}
					else {
						if (ruall.size() > 0) {
							// The "a" status is set only when ruall, from the doubled spelling,
							// has entries to contribute.
							rall.set(0, "a");
							for (jx = 0; jx < ruall.size() && rall.size() < requestLimit; jx++) {
								if (!rall.contains(ruall.get(jx))) rall.add(ruall.get(jx));
							}
						}
						for (jx = 0; jx < usall.size() && rall.size() < requestLimit; jx++) {
							if (!rall.contains(usall.get(jx))) rall.add(usall.get(jx));
						}
					}
					if (cap) rs = cap(word);
					else rs = word;
					ii = rall.indexOf(rs);
					if (ii > 0) {
						if (rall.get(1).equals("")) {
							rall.set(1, rs);
							rall.remove(ii);
							rall.add(3, rs);
						}
					} 
					else if (rall.get(1).equals("")) {
						rall.set(1, rall.get(3));
					}
					rall.set(2, cmd);
					return rall;
				}
			}
			else {
				// With the extra key or quotes, only the rare primary hits in rall1 can fill the
				// list here.
				if (rall1.size() > 0) {
					for (jx = 0; jx < rall1.size() && rall.size() < requestLimit; jx++) {
						if (!rall.contains(rall1.get(jx))) rall.add(rall1.get(jx));
					}
					if (cap) rs = cap(word);
					else rs = word;
					ii = rall.indexOf(rs);
					if (ii > 0) {
						if (rall.get(1).equals("")) {
							rall.set(1, rs);
							rall.remove(ii);
							rall.add(3, rs);
						}
					} 
					else if (rall.get(1).equals("")) {
						rall.set(1, rall.get(3));
					}
					rall.set(2, cmd);
					return rall;
				}
			}

			// Prefix shared with the last matched word
			String p = "";
			if (commonPrefix.length() > 1) {
				if (word.contains(commonPrefix)) {
					p = commonPrefix;
				}
				else if (word.length() < commonPrefix.length()) {
					p = word;
				}
				else {
					// Remove last letter in %commonPrefix
					p = commonPrefix.substring(0, commonPrefix.length()-1);
				}
			}
			else {
				// A one-letter or empty commonPrefix is kept only if the input contains it; an
				// empty commonPrefix gives an empty p.
				if (word.contains(commonPrefix)) {
					p = commonPrefix;
				}
				else {
					p = "";
				}
			}

			// Try to split the input into two words
			if (p.length() > 1 && commonPrefix.length() < word.length() && word.length()-p.length() > 1) {
				// crossCheck becomes true when p begins an entry in the user dictionary or, with f
				// below 10001, in one of the dictionaries.
				boolean crossCheck = false;
				int ct = 0;
				n = getN(p.charAt(0));
				// This probe has no ordering since only the row count matters.
				q = "select cr from usTB" + n + " where cr like \"" + p + "%\" or cr like \"" + cap(p) + "%\" limit " + limit;
				cursor = uDB.rawQuery(q, null);
				ct = cursor.getCount();
				cursor.close();
				if (ct > 0) crossCheck = true;
				else {
					// Each further source is asked only after the previous one had no rows, so the
					// first source with rows ends the probe.
					q = "select rus from RUS" + n + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" and f <10001 limit " + limit;
					cursor = rDB.rawQuery(q, null);
					ct = cursor.getCount();
					cursor.close();
					if (ct > 0) crossCheck = true;
					else if (p.length() > 1 && isRussianGroup2Letter(p.charAt(0))) {
						q = "select rus from RUS" + getM(uncapitalize(p.substring(0, 2))) + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" and f <10001 limit " + limit;
						cursor = rDB1.rawQuery(q, null);
						ct = cursor.getCount();
						cursor.close();
						if (ct > 0) crossCheck = true;
						else if (p.length() > 2 && isRussianGroup2Letter(p.charAt(0))) {
							wc = uncapitalize(p.substring(0, 3));
							q = "select rus from RUS" + getX(wc) + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" and f <10001 limit " + limit;
							cursor = rDB2.rawQuery(q, null);
							ct = cursor.getCount();
							cursor.close();
							if (ct > 0) crossCheck = true;
							else if (p.length() > 3 && hasQuadPrefix(wc)) {
								wc = uncapitalize(p.substring(0, 4));
								q = "select rus from RUS" + getY(wc) + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" and f <10001 limit " + limit;
								cursor = rDB3.rawQuery(q, null);
								ct = cursor.getCount();
								cursor.close();
								if (ct > 0) crossCheck = true;
								else if (p.length() > 4 && hasQuintPrefix(wc)) {
									wc = uncapitalize(p.substring(0, 5));
									q = "select rus from RUS99" + getZ(wc) + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" and f <10001 limit " + limit;
									cursor = rDB3.rawQuery(q, null);
									ct = cursor.getCount();
									cursor.close();
									if (ct > 0) crossCheck = true;
								}
							}
						}
					}
				}

				// rest is completed as a separate word, and each result is joined to p with a
				// space.
				String rest = word.substring(p.length());
				// An unconfirmed p, or nothing after it, skips the completions and leaves rall as
				// it was.
				if (crossCheck && !rest.equals("")) {
					n = getN(rest.charAt(0));
					q = "select cr from usTB" + n + " where cr like \"" + rest + "%\" or cr like \"" + cap(rest) + "%\" order by (case when length(cr)=" + rest.length() + " then 1 else 2 end), c desc limit " + limit;
					cursor = uDB.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							// Capitalizing the joined text raises only the first letter of p.
							if (cap) rs = cap(p + " " + cursor.getString(0));
							else rs = p + " " + cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();

					if (rall.size() < requestLimit) {
						// Completions of rest allow f up to 20001, looser than the 10001 used to
						// confirm p.
						q = "select rus from RUS" + n + " where rus like \"" + rest + "%\" or rus like \"" + cap(rest) + "%\" and f <20001 order by (case when length(rus)=" + rest.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(p + " " + cursor.getString(0));
								else rs = p + " " + cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && rest.length() > 1 && isRussianGroup2Letter(rest.charAt(0))) {
						q = "select rus from RUS" + getM(uncapitalize(rest.substring(0, 2))) + " where rus like \"" + rest + "%\" or rus like \"" + cap(rest) + "%\" and f <20001 order by (case when length(rus)=" + rest.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB1.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(p + " " + cursor.getString(0));
								else rs = p + " " + cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && rest.length() > 2 && isRussianGroup2Letter(rest.charAt(0))) {
						wc = uncapitalize(rest.substring(0, 3));
						q = "select rus from RUS" + getX(wc) + " where rus like \"" + rest + "%\" or rus like \"" + cap(rest) + "%\" and f <20001 order by (case when length(rus)=" + rest.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB2.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(p + " " + cursor.getString(0));
								else rs = p + " " + cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && rest.length() > 3 && hasQuadPrefix(wc)) {
						wc = uncapitalize(rest.substring(0, 4));
						q = "select rus from RUS" + getY(wc) + " where rus like \"" + rest + "%\" or rus like \"" + cap(rest) + "%\" and f <20001 order by (case when length(rus)=" + rest.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(p + " " + cursor.getString(0));
								else rs = p + " " + cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && rest.length() > 4 && hasQuintPrefix(wc)) {
						wc = uncapitalize(rest.substring(0, 5));
						q = "select rus from RUS99" + getZ(wc) + " where rus like \"" + rest + "%\" or rus like \"" + cap(rest) + "%\" and f <20001 order by (case when length(rus)=" + rest.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(p + " " + cursor.getString(0));
								else rs = p + " " + cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}
				}

				if (rall.size() > 3) {
					// Status "2" marks a two-word result.
					rall.set(0, "2");
					String[] ar = rall.get(3).split(" ");
					// The default is the input with a space at the split point of the first
					// candidate: input "abcde" and candidate "ab cdx" give "ab cde".
					rs = word.substring(0, ar[0].length()) + " " + word.substring(ar[0].length());
					if (cap) rs = cap(rs);
					ii = rall.indexOf(rs);
					if (ii > 0) {
						if (rall.get(1).equals("")) {
							rall.set(1, rs);
							rall.remove(ii);
							rall.add(3, rs);
						}
					} 
					else if (rall.get(1).equals("")) {
						rall.set(1, rall.get(3));
					}
					rall.set(2, cmd);
					return rall;
				}

				// Retry without the first letter of the rest when it is the key of slot 10 (or slot 11 with the extra key)
				if (!rest.equals("") && (rest.substring(0, 1).equals(Character.toString(key[10][0]))
						|| useExtraKey && rest.substring(0, 1).equals(Character.toString(key[11][0])))) {
					// rest1 is rest without that first character; its completions are still joined
					// to p with a space.
					String rest1 = rest.substring(1);
					// This retry reuses crossCheck from the first split, so it runs only when p
					// was already confirmed.
					if (crossCheck) {
						n = getN(rest1.charAt(0));
						q = "select cr from usTB" + n + " where cr like \"" + rest1 + "%\" or cr like \"" + cap(rest1) + "%\" order by (case when length(cr)=" + rest1.length() + " then 1 else 2 end), c desc limit " + limit;
						cursor = uDB.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(p + " " + cursor.getString(0));
								else rs = p + " " + cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();

						if (rall.size() < requestLimit) {
							q = "select rus from RUS" + n + " where rus like \"" + rest1 + "%\" or rus like \"" + cap(rest1) + "%\" and f <20001 order by (case when length(rus)=" + rest1.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p + " " + cursor.getString(0));
									else rs = p + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest1.length() > 1 && isRussianGroup2Letter(rest1.charAt(0))) {
							q = "select rus from RUS" + getM(uncapitalize(rest1.substring(0, 2))) + " where rus like \"" + rest1 + "%\" or rus like \"" + cap(rest1) + "%\" and f <20001 order by (case when length(rus)=" + rest1.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB1.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p + " " + cursor.getString(0));
									else rs = p + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest1.length() > 2 && isRussianGroup2Letter(rest1.charAt(0))) {
							wc = uncapitalize(rest1.substring(0, 3));
							q = "select rus from RUS" + getX(wc) + " where rus like \"" + rest1 + "%\" or rus like \"" + cap(rest1) + "%\" and f <20001 order by (case when length(rus)=" + rest1.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB2.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p + " " + cursor.getString(0));
									else rs = p + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest1.length() > 3 && hasQuadPrefix(wc)) {
							wc = uncapitalize(rest1.substring(0, 4));
							q = "select rus from RUS" + getY(wc) + " where rus like \"" + rest1 + "%\" or rus like \"" + cap(rest1) + "%\" and f <20001 order by (case when length(rus)=" + rest1.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB3.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p + " " + cursor.getString(0));
									else rs = p + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest1.length() > 4 && hasQuintPrefix(wc)) {
							wc = uncapitalize(rest1.substring(0, 5));
							q = "select rus from RUS99" + getZ(wc) + " where rus like \"" + rest1 + "%\" or rus like \"" + cap(rest1) + "%\" and f <20001 order by (case when length(rus)=" + rest1.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB3.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p + " " + cursor.getString(0));
									else rs = p + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}
					}
				}

				// Same two-word status and default as above, now for results of the retry.
				if (rall.size() > 3) {
					rall.set(0, "2");
					String[] ar = rall.get(3).split(" ");
					rs = word.substring(0, ar[0].length()) + " " + word.substring(ar[0].length());
					if (cap) rs = cap(rs);
					ii = rall.indexOf(rs);
					if (ii > 0) {
						if (rall.get(1).equals("")) {
							rall.set(1, rs);
							rall.remove(ii);
							rall.add(3, rs);
						}
					} 
					else if (rall.get(1).equals("")) {
						rall.set(1, rall.get(3));
					}
					rall.set(2, cmd);
					return rall;
				}

				// Split one letter earlier
				if (p.length() > 2) {
					// p1 drops the last letter of p, moving the split one letter to the left; its
					// probe is stricter and needs f below 5001.
					String p1 = p.substring(0, p.length()-1);
					boolean crossCheck1 = false;
					// The probe for p1 asks the sources in the same order as the probe for p.
					n = getN(p1.charAt(0));
					q = "select cr from usTB" + n + " where cr like \"" + p1 + "%\" or cr like \"" + cap(p1) + "%\" limit " + limit;
					cursor = uDB.rawQuery(q, null);
					ct = cursor.getCount();
					cursor.close();
					if (ct > 0) crossCheck1 = true;
					else {
						q = "select rus from RUS" + n + " where rus like \"" + p1 + "%\" or rus like \"" + cap(p1) + "%\" and f <5001 limit " + limit;
						cursor = rDB.rawQuery(q, null);
						ct = cursor.getCount();
						cursor.close();
						if (ct > 0) crossCheck1 = true;
						else if (p1.length() > 1 && isRussianGroup2Letter(p1.charAt(0))) {
							q = "select rus from RUS" + getM(uncapitalize(p1.substring(0, 2))) + " where rus like \"" + p1 + "%\" or rus like \"" + cap(p1) + "%\" and f <5001 limit " + limit;
							cursor = rDB1.rawQuery(q, null);
							ct = cursor.getCount();
							cursor.close();
							if (ct > 0) crossCheck1 = true;
							else if (p1.length() > 2 && isRussianGroup2Letter(p1.charAt(0))) {
								wc = uncapitalize(p1.substring(0, 3));
								q = "select rus from RUS" + getX(wc) + " where rus like \"" + p1 + "%\" or rus like \"" + cap(p1) + "%\" and f <5001 limit " + limit;
								cursor = rDB2.rawQuery(q, null);
								ct = cursor.getCount();
								cursor.close();
								if (ct > 0) crossCheck1 = true;
								else if (p1.length() > 3 && hasQuadPrefix(wc)) {
									wc = uncapitalize(p1.substring(0, 4));
									q = "select rus from RUS" + getY(wc) + " where rus like \"" + p1 + "%\" or rus like \"" + cap(p1) + "%\" and f <5001 limit " + limit;
									cursor = rDB3.rawQuery(q, null);
									ct = cursor.getCount();
									cursor.close();
									if (ct > 0) crossCheck1 = true;
									else if (p1.length() > 4 && hasQuintPrefix(wc)) {
										wc = uncapitalize(p1.substring(0, 5));
										q = "select rus from RUS99" + getZ(wc) + " where rus like \"" + p1 + "%\" or rus like \"" + cap(p1) + "%\" and f <5001 limit " + limit;
										cursor = rDB3.rawQuery(q, null);
										ct = cursor.getCount();
										cursor.close();
										if (ct > 0) crossCheck1 = true;
									}
								}
							}
						}
					}

					// rest2 is one letter longer than rest, since it starts at the new split
					// point.
					String rest2 = word.substring(p1.length());
					if (crossCheck1) {
						// Completions of rest2 follow the same source order and f limit of 20001
						// as those of rest.
						n = getN(rest2.charAt(0));
						q = "select cr from usTB" + n + " where cr like \"" + rest2 + "%\" or cr like \"" + cap(rest2) + "%\" order by (case when length(cr)=" + rest2.length() + " then 1 else 2 end), c desc limit " + limit;
						cursor = uDB.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(p1 + " " + cursor.getString(0));
								else rs = p1 + " " + cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();

						if (rall.size() < requestLimit) {
							q = "select rus from RUS" + n + " where rus like \"" + rest2 + "%\" or rus like \"" + cap(rest2) + "%\" and f <20001 order by (case when length(rus)=" + rest2.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p1 + " " + cursor.getString(0));
									else rs = p1 + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest2.length() > 1 && isRussianGroup2Letter(rest2.charAt(0))) {
							q = "select rus from RUS" + getM(uncapitalize(rest2.substring(0, 2))) + " where rus like \"" + rest2 + "%\" or rus like \"" + cap(rest2) + "%\" and f <20001 order by (case when length(rus)=" + rest2.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB1.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p1 + " " + cursor.getString(0));
									else rs = p1 + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest2.length() > 2 && isRussianGroup2Letter(rest2.charAt(0))) {
							wc = uncapitalize(rest2.substring(0, 3));
							q = "select rus from RUS" + getX(wc) + " where rus like \"" + rest2 + "%\" or rus like \"" + cap(rest2) + "%\" and f <20001 order by (case when length(rus)=" + rest2.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB2.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p1 + " " + cursor.getString(0));
									else rs = p1 + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest2.length() > 3 && hasQuadPrefix(wc)) {
							wc = uncapitalize(rest2.substring(0, 4));
							q = "select rus from RUS" + getY(wc) + " where rus like \"" + rest2 + "%\" or rus like \"" + cap(rest2) + "%\" and f <20001 order by (case when length(rus)=" + rest2.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB3.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p1 + " " + cursor.getString(0));
									else rs = p1 + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}

						if (rall.size() < requestLimit && rest2.length() > 4 && hasQuintPrefix(wc)) {
							wc = uncapitalize(rest2.substring(0, 5));
							q = "select rus from RUS99" + getZ(wc) + " where rus like \"" + rest2 + "%\" or rus like \"" + cap(rest2) + "%\" and f <20001 order by (case when length(rus)=" + rest2.length() + " then 1 else 2 end)  limit " + limit;
							cursor = rDB3.rawQuery(q, null);
							if (cursor.getCount() > 0) 
							{
								cursor.moveToFirst();
								do {
									if (cap) rs = cap(p1 + " " + cursor.getString(0));
									else rs = p1 + " " + cursor.getString(0);
									if (!rall.contains(rs)) {
										if (rall.size() < requestLimit) rall.add(rs);
										else break;
									}
								} while (cursor.moveToNext()); 
							}
							cursor.close();
						}
					}
				}

				// Reports results of the earlier split in the same two-word format.
				if (rall.size() > 3) {
					rall.set(0, "2");
					String[] ar = rall.get(3).split(" ");
					rs = word.substring(0, ar[0].length()) + " " + word.substring(ar[0].length());
					if (cap) rs = cap(rs);
					ii = rall.indexOf(rs);
					if (ii > 0) {
						if (rall.get(1).equals("")) {
							rall.set(1, rs);
							rall.remove(ii);
							rall.add(3, rs);
						}
					} 
					else if (rall.get(1).equals("")) {
						rall.set(1, rall.get(3));
					}
					rall.set(2, cmd);
					return rall;
				}
			}

			// On the first miss after a hit, the last stored list is shown again instead of
			// running the wildcard searches.
			if (stage == 1 && missCount == 1)
			{
				if (prlist != null) {
					// Return previous level wordlist
					if (prlist.size() > 0) {
						// Status becomes sc followed by "1" when this call was in doubled mode,
						// otherwise plain sc; with sc equal to 1 here that is "11" or "1".
						if (rall.get(0).equals("a")) {
							prlist.set(0, sc + "1");
						}
						else prlist.set(0, "" + sc);
					}
					// rall is cleared and not used again on this path; prlist is edited in place.
					rall.clear();
					if (cap) rs = cap(word);
					else rs = word;
					// The input is promoted in the stored list in the same way as in a hit, when
					// it appears there and no default is set.
					ii = prlist.indexOf(rs);
					if (ii > 0) {
						if (prlist.get(1).equals("")) {
							prlist.set(1, rs);
							prlist.remove(ii);
							prlist.add(3, rs);
						}
					} 
					else if (prlist.get(1).equals("")) {
						prlist.set(1, prlist.get(3));
					}
					// Slot 2 is refreshed because the stored list still holds the text typed when
					// it was built.
					prlist.set(2, cmd);
					return prlist;
				}
				// Without a stored list, the echo list of stage, cmd and cmd is returned and kept
				// as prlist.
				rall.clear();
				rall.add(0, "" + stage);
				rall.add(1, cmd);
				rall.add(2, cmd);
				prlist = rall;
				return rall;
			}

			// Replace one letter of the prefix by a wildcard
			boolean matched = false;
			// Only prefixes shorter than six letters are tried, and a one-letter p runs no
			// iterations.
			if (!p.equals("") && p.length() < 6)
			{
				int cnt;
				// cnt is the f limit for dictionary rows here: 20001 when p is no longer than the
				// input, else 50001.
				if (!p.equals("") && p.length() <= word.length()) cnt = 20001;
				else cnt = 50001;
				for (ii = 0; ii < p.length()-1; ii++) {
					// Replaces the letter at index p.length()-1-ii with %, which LIKE reads as any
					// run of characters: p "abc" with input "abcd" gives "ab%d", then "a%cd".
					String s2 = word.substring(0, p.length()-1-ii)+"%"+word.substring(p.length()-ii, word.length());

					// The first character of s2 is never replaced, so the tables match those
					// chosen for p.
					n = getN(s2.charAt(0));
					q = "select cr from usTB" + n + " where cr like \"" + s2 + "%\" or cr like \"" + cap(s2) + "%\" order by (case when length(cr)=" + s2.length() + " then 1 else 2 end), c desc limit " + limit;
					cursor = uDB.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();

					if (rall.size() < requestLimit) {
						// Dictionary rows here are limited by cnt rather than the fixed 20001 used
						// after the prefix.
						q = "select * from RUS" + n + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <" + cnt + " order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 1 && isRussianGroup2Letter(s2.charAt(0))) {
						m = getM(uncapitalize(s2.substring(0, 2)));
						q = "select rus from RUS" + m + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <" + cnt + " order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB1.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 2 && isRussianGroup2Letter(s2.charAt(0))) {
						wc = uncapitalize(s2.substring(0, 3));
						q = "select rus from RUS" + getX(wc) + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <" + cnt + " order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB2.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 3 && hasQuadPrefix(wc)) {
						wc = uncapitalize(s2.substring(0, 4));
						q = "select rus from RUS" + getY(wc) + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <" + cnt + " order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 4 && hasQuintPrefix(wc)) {
						wc = uncapitalize(s2.substring(0, 5));
						q = "select rus from RUS99" + getZ(wc) + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <" + cnt + " order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					// The first pattern that yields a candidate ends the loop and skips the search
					// after the prefix.
					if (rall.size() > 3)
					{
						matched = true;
						break;
					}
				}
			}

			// Replace one letter after the prefix by a wildcard
			if (!matched && !quoted && p.length() < word.length()) {
				for (ii = 0; ii < word.length()-p.length(); ii++) {
					String s2 = word.substring(0, p.length()+ii)+"%"+word.substring(p.length()+1+ii, word.length());

					n = getN(s2.charAt(0));
					q = "select cr from usTB" + n + " where cr like \"" + s2 + "%\" or cr like \"" + cap(s2) + "%\" order by (case when length(cr)=" + s2.length() + " then 1 else 2 end), c desc limit " + limit;
					cursor = uDB.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();

					if (rall.size() < requestLimit) {
						q = "select * from RUS" + n + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <20001 order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 1 && isRussianGroup2Letter(s2.charAt(0))) {
						m = getM(uncapitalize(s2.substring(0, 2)));
						q = "select rus from RUS" + m + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <20001 order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB1.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 2 && isRussianGroup2Letter(s2.charAt(0))) {
						wc = uncapitalize(s2.substring(0, 3));
						q = "select rus from RUS" + getX(wc) + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <20001 order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB2.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 3 && hasQuadPrefix(wc)) {
						wc = uncapitalize(s2.substring(0, 4));
						q = "select rus from RUS" + getY(wc) + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <20001 order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					if (rall.size() < requestLimit && s2.length() > 4 && hasQuintPrefix(wc)) {
						wc = uncapitalize(s2.substring(0, 5));
						q = "select rus from RUS99" + getZ(wc) + " where rus like \"" + s2 + "%\" or rus like \"" + cap(s2) + "%\" and f <20001 order by (case when length(rus)=" + s2.length() + " then 1 else 2 end)  limit " + limit;
						cursor = rDB3.rawQuery(q, null);
						if (cursor.getCount() > 0) 
						{
							cursor.moveToFirst();
							do {
								if (cap) rs = cap(cursor.getString(0));
								else rs = cursor.getString(0);
								if (!rall.contains(rs)) {
									if (rall.size() < requestLimit) rall.add(rs);
									else break;
								}
							} while (cursor.moveToNext()); 
						}
						cursor.close();
					}

					// Stops at the first position that yields a candidate.
					if (rall.size() > 3) break;
				}
			}

			// True only when the list reached requestLimit entries, the most the additions allow.
			if (rall.size() > limit + 1)
			{
				rall.set(0, "" + stage);
				// Move the first candidate ending like the input to the front
				if (!rall.get(3).substring(rall.get(3).length()-1).equals(word.substring(word.length()-1))) {
					// jx reaches rall.size() when no candidate from index 4 on ends with the
					// input's last character, and is then set to -1 to mean no move.
					for (jx = 4; jx < rall.size(); jx++) {
						if (rall.get(jx).substring(rall.get(jx).length()-1).equals(word.substring(word.length()-1))) break;
					}
					if (jx == rall.size()) jx = -1;
					if (jx > -1) {
						// Inserting at 3 pushes the found entry to jx+1, which is why that index
						// is removed: a match at 6 is copied to 3 and the old copy, now at 7, is
						// dropped.
						rall.add(3, rall.get(jx));
						rall.remove(jx+1);
					}
				}
				if (rall.get(1).equals("")) {
					rall.set(1, rall.get(3));
				}
				rall.set(2, cmd);
				return rall;
			}

			// Fill up with words starting with the prefix
			if (!p.equals(""))
			{
				cursor.close();

				n = getN(p.charAt(0));
				// Completions of p itself are added after any wildcard results, exact-length
				// matches first.
				q = "select cr from usTB" + n + " where cr like \"" + p + "%\" or cr like \"" + cap(p) + "%\" order by (case when length(cr)=" + p.length() + " then 1 else 2 end), c desc limit " + limit;
				cursor = uDB.rawQuery(q, null);
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					do {
						if (cap) rs = cap(cursor.getString(0));
						else rs = cursor.getString(0);
						if (!rall.contains(rs)) {
							if (rall.size() < requestLimit) rall.add(rs);
							else break;
						}
					} while (cursor.moveToNext()); 
				}
				cursor.close();

				if (rall.size() < requestLimit) {
					// No f limit applies here, unlike the wildcard and split queries.
					q = "select rus from RUS" + n + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" order by (case when length(rus)=" + p.length() + " then 1 else 2 end)  limit " + limit;
					cursor = rDB.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}

				if (rall.size() < requestLimit && p.length() > 1 && isRussianGroup2Letter(p.charAt(0))) {
					m = getM(uncapitalize(p.substring(0, 2)));
					q = "select rus from RUS" + m + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" order by (case when length(rus)=" + p.length() + " then 1 else 2 end)  limit " + limit;
					cursor = rDB1.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}

				if (rall.size() < requestLimit && p.length() > 2 && isRussianGroup2Letter(p.charAt(0))) {
					wc = uncapitalize(p.substring(0, 3));
					q = "select rus from RUS" + getX(wc) + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" order by (case when length(rus)=" + p.length() + " then 1 else 2 end)  limit " + limit;
					cursor = rDB2.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}

				if (rall.size() < requestLimit && p.length() > 3 && hasQuadPrefix(wc)) {
					wc = uncapitalize(p.substring(0, 4));
					q = "select rus from RUS" + getY(wc) + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" order by (case when length(rus)=" + p.length() + " then 1 else 2 end)  limit " + limit;
					cursor = rDB3.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}

				if (rall.size() < requestLimit && p.length() > 4 && hasQuintPrefix(wc)) {
					q = "select rus from RUS99" + getZ(uncapitalize(p.substring(0, 5))) + " where rus like \"" + p + "%\" or rus like \"" + cap(p) + "%\" order by (case when length(rus)=" + p.length() + " then 1 else 2 end)  limit " + limit;
					cursor = rDB3.rawQuery(q, null);
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						do {
							if (cap) rs = cap(cursor.getString(0));
							else rs = cursor.getString(0);
							if (!rall.contains(rs)) {
								if (rall.size() < requestLimit) rall.add(rs);
								else break;
							}
						} while (cursor.moveToNext()); 
					}
					cursor.close();
				}
			}

			// The status here is sc rather than stage, so a repeated miss at stage 1 reports 2.
			if (rall.size() > 3)
			{
				rall.set(0, "" + sc);
				// Same end-letter reordering as for a full list.
				if (!rall.get(3).substring(rall.get(3).length()-1).equals(word.substring(word.length()-1))) {
					for (jx = 4; jx < rall.size(); jx++) {
						if (rall.get(jx).substring(rall.get(jx).length()-1).equals(word.substring(word.length()-1))) break;
					}
					if (jx == rall.size()) jx = -1;
					if (jx > -1) {
						rall.add(3, rall.get(jx));
						rall.remove(jx+1);
					}
				}
				if (rall.get(1).equals("")) {
					rall.set(1, rall.get(3));
				}
				rall.set(2, cmd);
				return rall;
			}
			else if (prlist != null)
			{
				// Return previous level wordlist
				if (prlist.size() > 0) {
					if (rall.get(0).equals("a")) {
						prlist.set(0, sc + "1");
					}
					else prlist.set(0, "" + sc);
				}
				rall.clear();
				if (cap) rs = cap(word);
				else rs = word;
				ii = prlist.indexOf(rs);
				if (ii > 0) {
					if (prlist.get(1).equals("")) {
						prlist.set(1, rs);
						prlist.remove(ii);
						prlist.add(3, rs);
					}
				} 
				else if (prlist.get(1).equals("")) {
					prlist.set(1, prlist.get(3));
				}
				prlist.set(2, cmd);
				return prlist;
			}
			else {
				rall.clear();
				rall.add(0, "" + stage);
				rall.add(1, cmd);
				rall.add(2, cmd);
				prlist = rall;
				return rall;
			}
		}

		// Deletes the entry equal to postedit, ignoring case, from its user table and blanks it
		// from the follower slots; returns 1 when a re-query finds no such entry, 0 otherwise.
		@Override
		public int delUsDb(String preedit,String postedit) throws RemoteException 
		{
			String sUs = "";
			Cursor cursor = null;
			int n = 0;
			int cc = 0;
			boolean quoted = false;

			// An empty postedit returns 0 without touching the database.
			if (!postedit.equals("")) {
				// Check for "
				if (postedit.contains("\"")) {
					postedit = postedit.replaceAll("\"", "\"\"");
					quoted = true;
				}
				// User dictionary 
				n = getN(postedit.charAt(0));
				// This probe only decides whether a delete is needed.
				sUs = "select cr from usTB" + n + " where upper(cr) = upper(\"" + postedit + "\")";
				cursor = uDB.rawQuery(sUs, null);
				cc = cursor.getCount();
				cursor.close();
				// A multi-word entry without preedit is deleted even when not found
				if ((!postedit.contains(" ") || !preedit.equals("")) && cc == 0) return 0;

				// uDB is closed before the writable handle is opened and reassigned after that
				// handle is closed, so it refers to a fresh handle when this returns.
				uDB.close();
				SQLiteDatabase writableDb = DBHlpu.getWritableDatabase();
				// The delete repeats the case-insensitive match, so rows spelled with other
				// capitals are removed too.
				String sDel = "delete from usTB" + getN(postedit.charAt(0)) + " where upper(cr) = upper(\"" + postedit + "\")";
				writableDb.execSQL(sDel);

				// Remove the word from the follower lists
				if (!quoted) {
					// Follower slots can hold words with any first letter, so all 30 tables are
					// updated.
					for (int j = 0; j < 30; j++) {
						sDel = "update usTB" + j + " set af1 = '' where upper(af1) = upper(\"" + postedit + "\")";
						writableDb.execSQL(sDel);
						sDel = "update usTB" + j + " set af2 = '' where upper(af2) = upper(\"" + postedit + "\")";
						writableDb.execSQL(sDel);
						sDel = "update usTB" + j + " set af3 = '' where upper(af3) = upper(\"" + postedit + "\")";
						writableDb.execSQL(sDel);
						sDel = "update usTB" + j + " set af4 = '' where upper(af4) = upper(\"" + postedit + "\")";
						writableDb.execSQL(sDel);
						sDel = "update usTB" + j + " set af5 = '' where upper(af5) = upper(\"" + postedit + "\")";
						writableDb.execSQL(sDel);
					}
				}

				writableDb.close();
				uDB = DBHlpu.getReadableDatabase();

				// Check
				sUs = "select cr from usTB" + getN(postedit.charAt(0)) + " where upper(cr) = upper(\"" + postedit + "\")";
				cursor = uDB.rawQuery(sUs, null);
				cc = cursor.getCount();
				cursor.close();
				if (cc == 0) {
					// prlist is dropped so the removed word cannot come back through a stored
					// list.
					prlist = null; 
					return 1;
				}
			}
			return 0;
		}

		// Records postedit in the user dictionary, raising its count by one or inserting it with
		// count 1, then moves it to the front of the previous word's follower list.
		@Override
		public void addUsDb(String postedit,String preedit,int fr,int n1) throws RemoteException 
		{
			int n = 0; 
			int cc = -1;
			int fu = 1;
			ContentValues values = new ContentValues();
			String sUs = "";
			Cursor cursor = null;
			String sInsert = "";
			boolean cap = false;
			boolean quoted = false;

			// fr of 0 records nothing; fr above 1 also cancels the sentence-start lowering below.
			if (fr == 0) return;
			// preWord must run first because it sets autoup, which decides whether a capitalized
			// postedit is stored in lower case.
			String preWord = preWord(postedit, preedit);
			if (fr > 1) autoup = false;

			if (!postedit.equals("")) {

				// At a sentence start the capital is dropped; elsewhere cap is kept so the stored
				// entry takes the capitalized spelling.
				if (Character.isUpperCase(postedit.charAt(0))) {
					if (autoup) {
						postedit = uncapitalize(postedit);
					}
					else cap = true;
				}

				// Check for "; the stored word keeps its quotes
				String word = postedit;
				if (postedit.contains("\"")) {
					word = postedit.replaceAll("\"", "\"\"");
					quoted = true;
				}
				if (preWord.contains("\"")) {
					preWord = preWord.replaceAll("\"", "\"\"");
				}

				// User dictionary 
				n = getN(word.charAt(0));
				// cc stays -1 when no entry exists, which chooses insert over update below.
				sUs = "select c from usTB" + n + " where upper(cr) = upper(\"" + word + "\")";
				cursor = uDB.rawQuery(sUs, null);
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					cc = cursor.getInt(0);
				}
				cursor.close();
				uDB.close();
				SQLiteDatabase writableDb = DBHlpu.getWritableDatabase();

				if (cc > -1)
				{
					// With cap the update also rewrites cr, so the stored spelling becomes the
					// capitalized one.
					if (cap) sInsert = "update usTB" + n + " set c = " + (cc+fu) + ", cr = \"" + word + "\" where upper(cr) = upper(\"" + word + "\")"; 
					else sInsert = "update usTB" + n + " set c = " + (cc+fu) + " where upper(cr) = upper(\"" + word + "\")"; 
					writableDb.execSQL(sInsert);
				}
				else {
					// ContentValues binds the values, so postedit is stored with its quotes
					// undoubled.
					values.put("cr", postedit);
					values.put("c", fu);
					values.put("af1", "");
					values.put("af2", "");
					values.put("af3", "");
					values.put("af4", "");
					values.put("af5", "");
					writableDb.insert("usTB" + n, null, values);
				}
				writableDb.close();

				// uDB is reopened before the follower update reads from it.
				uDB = DBHlpu.getReadableDatabase();

				// Words with quotes are not linked to the previous word
				if (quoted) return;

				// Record the word as a follower of the previous word
				if (!preWord.equals("")) {
					// The previous word's row supplies its count and five follower slots; cc1
					// stays -1 when that word has no row.
					sUs = "select * from usTB" + getN(preWord.charAt(0)) + " where upper(cr) = upper(\"" + preWord + "\")";
					cursor = uDB.rawQuery(sUs, null);
					int cc1 = -1;
					String af11 = "";
					String af21 = "";
					String af31 = "";
					String af41 = "";
					String af51 = "";
					if (cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						// Columns follow the order of table creation, cr, c, af1 to af5, so
						// indexes 2 to 6 are the followers.
						cc1 = cursor.getInt(1);
						af11 = cursor.getString(2);
						af21 = cursor.getString(3);
						af31 = cursor.getString(4);
						af41 = cursor.getString(5);
						af51 = cursor.getString(6);
					}
					cursor.close();
					uDB.close();
					SQLiteDatabase writableDb1 = DBHlpu.getWritableDatabase();

					if (cc1 > -1) {
						// Nothing changes when the word is already first.
						if (!word.equals(af11)) {
							// Move the word to the front of the follower list
							if (af11.equals("")) {
								if (word.equals(af21)) sUs = "af1 = \"" + word + "\", af2= ''";
								else if (word.equals(af31)) sUs = "af1 = \"" + word + "\", af3= ''";
								else if (word.equals(af41)) sUs = "af1 = \"" + word + "\", af4= ''";
								else if (word.equals(af51)) sUs = "af1 = \"" + word + "\", af5= ''";
								else sUs = "af1 = \"" + word + "\"";
							}
							else if (af21.equals("")) {
								// Each branch handles the first empty slot: the word goes to af1,
								// the earlier entries shift down one, and the slot the word came
								// from is overwritten or cleared.
								if (word.equals(af31)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= ''"; 
								else if (word.equals(af41)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af4= ''"; 
								else if (word.equals(af51)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af5= ''"; 
								else sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\"";
							}
							else if (af31.equals("")) {
								if (word.equals(af21)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\"";
								else if (word.equals(af41)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\", af4= ''"; 
								else if (word.equals(af51)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\", af5= ''"; 
								else sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\"";
							}
							else if (af41.equals("")) {
								// Example: af1 A, af2 B, af3 C, af4 empty and word C give af1 C,
								// af2 A, af3 B, so the old duplicate in af3 is overwritten.
								if (word.equals(af21)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\"";
								else if (word.equals(af31)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\""; 
								else if (word.equals(af51)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\", af4= \"" + af31 + "\", af5= ''"; 
								else sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\", af4= \"" + af31 + "\"";
							}
							else {
								// With all five slots full and the word absent from them, af5 is
								// dropped as the others shift down.
								if (word.equals(af21)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\"";
								else if (word.equals(af31)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\""; 
								else if (word.equals(af41)) sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\", af4= \"" + af31 + "\"";
								else sUs = "af1 = \"" + word + "\", af2= \"" + af11 + "\", af3= \"" + af21 + "\", af4= \"" + af31 + "\", af5= \"" + af41 + "\"";
							}
							// The row is matched by preWord again, ignoring case as elsewhere.
							sInsert = "update usTB" + getN(preWord.charAt(0)) + " set " + sUs + " where upper(cr) = upper(\"" + preWord + "\")";
							writableDb1.execSQL(sInsert);
						}
					}
					else {
						// An unknown previous word is inserted in lower case with count 1 and the
						// new word as its only follower.
						preWord = uncapitalize(preWord);
						values.put("cr", preWord);
						values.put("c", 1);
						values.put("af1", word);
						values.put("af2", "");
						values.put("af3", "");
						values.put("af4", "");
						values.put("af5", "");
						writableDb1.insert("usTB" + getN(preWord.charAt(0)), null, values);
					}
					writableDb1.close();
					uDB = DBHlpu.getReadableDatabase();
				}
			}
		}

		// Returns a fixed list of ten strings built fresh on each call; none of them depends on
		// service state.
		@Override
		public List<String> GetData() throws RemoteException 
		{
			List<String> Data = new ArrayList<String>();

			Data.add("");
			Data.add(""); 
			Data.add("#395069");
			Data.add("#FFFFFF");
			Data.add("17");
			Data.add("3");
			Data.add("");
			Data.add("");
			Data.add(""); 
			Data.add(""); 

			return Data;
		}

		// surround must hold at least 32 characters, read as 16 pairs: characters 2i and 2i+1 go
		// to key[i][0] and key[i][1]; a shorter string throws ArrayIndexOutOfBoundsException.
		@Override
		public void sendKeys(String surround) throws RemoteException 
		{
			char[] ca = surround.toCharArray();

			// Every slot is cleared first; the two loops below then overwrite all 16 pairs.
			for (int i = 0; i < 16; i++) {
				for (int j = 0; j < 2; j++) {
					key[i][j] = 0;
				}
			}
			for (int i = 0; 2*i < 32; i++) {
				key[i][0] = ca[2*i];
			}
			for (int i = 0; i < 16; i++) {
				key[i][1] = ca[2*i+1];
			}

			// A '1' at index 32 turns the extra key on; a missing or different character turns it
			// off.
			if (ca.length > 32 && ca[32] == '1') {
				useExtraKey = true;
			}
			else useExtraKey = false;
		}

		// Returns the word just before the current one and sets autoup when the text before it
		// starts a sentence; preedit must end with word, since that many characters are cut from
		// its end.
		private String preWord(String word,String preedit)
		{
			int n = 0;
			String s = "";

			autoup = false;
			preedit = preedit.substring(0, preedit.length() - word.length());
			if (preedit.length() > 1) {
				if (preedit.charAt(preedit.length()-1) == ' ') {
					if (isSeperator(preedit.charAt(preedit.length()-2))) {
						// Sentence-ending punctuation or a second space before the final space
						// sets autoup, as for "hi. ".
						if (preedit.charAt(preedit.length()-2) == '.' || preedit.charAt(preedit.length()-2) == '?' || preedit.charAt(preedit.length()-2) == '!' || preedit.charAt(preedit.length()-2) == ' ') {
							autoup = true;
						}
						// Drops the separator and the space, then counts back to the previous
						// separator: "hi. " yields "hi".
						preedit = preedit.substring(0, preedit.length()-2);
						for (int j = 1; j < preedit.length()+1; j++) 
						{
							// n counts characters back from the end until the first separator or
							// the start of the text.
							if (!isSeperator(preedit.charAt(preedit.length()-j))) n = n+1;
							else break;
						}
						s = preedit.substring(preedit.length()-n, preedit.length());
					}
					else {
						// No separator before the final space: counting starts one back from the
						// end, so "one two " yields "two".
						for (int j = 2; j < preedit.length()+1; j++) 
						{
							if (!isSeperator(preedit.charAt(preedit.length()-j))) n = n+1;
							else break;
						}
						s = preedit.substring(preedit.length()-1-n, preedit.length()-1);
					}
				}
				else {
					// A newline just before the word sets autoup and leaves s empty.
					if (preedit.charAt(preedit.length()-1) == '\n') autoup = true;
					else if (isSeperator(preedit.charAt(preedit.length()-1))) {
						// A trailing separator without a space is dropped before counting back:
						// "one," yields "one".
						preedit = preedit.substring(0, preedit.length()-1);
						for (int j = 1; j < preedit.length()+1; j++) 
						{
							if (!isSeperator(preedit.charAt(preedit.length()-j))) n = n+1;
							else break;
						}
						s = preedit.substring(preedit.length()-n, preedit.length());
					}
					else {
						for (int j = 1; j < preedit.length()+1; j++) 
						{
							if (!isSeperator(preedit.charAt(preedit.length()-j))) n = n+1;
							else break;
						}
						s = preedit.substring(preedit.length()-n, preedit.length());
					}
				}
			}
			else if (preedit.length() == 1) {
				// A single space counts as a sentence start, and so does an empty preedit.
				if (preedit.charAt(0) == ' ') autoup = true;
			}
			else autoup = true;

			return s;
		}

		// True when ch equals one of the 26 table characters raised by 1024; char plus int is
		// compared as a numeric code.
		private boolean isRussianGroup2Letter(char ch) 
		{
			boolean found = false;
			char[] ge = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', ':', ';', '<', '=', '>', '?', '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'M', 'O'};
			for(int i=0;i<26;i++)
			{
				if(ch == ge[i]+1024)
				{
					found = true;
					break;
				}
			}
			return found;
		}

		// Lowers the character and returns its index in a 29-entry table raised by 1024; anything
		// else maps to 29, so results run from 0 to 29, matching usTB0 to usTB29.
		private int getN(char pri)
		{
			int count = 29;
			char[] ge = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ';', '<', '=', '>', '?', '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'M', 'N', 'O'};
			if(Character.isUpperCase(pri)) pri = Character.toLowerCase(pri);
			for(int i=0;i<29;i++)
			{
				if(pri == ge[i]+1024)
				{
					count = i;
					break;
				}
			}
			return count;
		}

		// Finds the bucket of a two-letter key: entries are sorted upper bounds, and the first one
		// whose pair, with the second character raised by one, sorts after s gives the index; 151
		// when s is past all of them.
		private int getM(String s)
		{
			int count = 151;
			char[][] ge = {
				{1072, 1074}, {1072, 1081}, {1072, 1083}, {1072, 1085}, {1072, 1088}, {1072, 1090},
				{1073, 1050}, {1073, 1072}, {1073, 1077}, {1073, 1080}, {1073, 1083}, {1073, 1086},
				{1073, 1088}, {1073, 1091}, {1073, 1100},
				{1074, 1072}, {1074, 1077}, {1074, 1079}, {1074, 1080}, {1074, 1084}, {1074, 1086},
				{1074, 1089}, {1074, 1090}, {1074, 1099}, {1074, 1101},
				{1075, 1072}, {1075, 1077}, {1075, 1080}, {1075, 1084}, {1075, 1086}, {1075, 1088}, {1075, 1102},
				{1076, 1072}, {1076, 1074}, {1076, 1077}, {1076, 1078}, {1076, 1080}, {1076, 1086},
				{1076, 1087}, {1076, 1091}, {1076, 1101},
				{1077, 1093}, {1078, 1080},
				{1079, 1072}, {1079, 1077}, {1079, 1085},
				{1080, 1075}, {1080, 1079}, {1080, 1084}, {1080, 1085}, {1080, 1089},
				{1082, 1050}, {1082, 1072}, {1082, 1077}, {1082, 1080}, {1082, 1083}, {1082, 1086},
				{1082, 1088}, {1082, 1091}, {1082, 1101},
				{1083, 1072}, {1083, 1077}, {1083, 1080}, {1083, 1086}, {1083, 1102},
				{1084, 1072}, {1084, 1077}, {1084, 1080}, {1084, 1086}, {1084, 1091}, {1084, 1101},
				{1085, 1072}, {1085, 1077}, {1085, 1080}, {1085, 1086},
				{1086, 1050}, {1086, 1073}, {1086, 1075}, {1086, 1076}, {1086, 1082}, {1086, 1085},
				{1086, 1087}, {1086, 1088}, {1086, 1089}, {1086, 1090}, {1086, 1096},
				{1087, 1050}, {1087, 1072}, {1087, 1074}, {1087, 1080}, {1087, 1083}, {1087, 1086},
				{1087, 1088}, {1087, 1091}, {1087, 1099},
				{1088, 1072}, {1088, 1080}, {1088, 1086}, {1088, 1091}, {1088, 1100},
				{1089, 1072}, {1089, 1073}, {1089, 1074}, {1089, 1075}, {1089, 1077}, {1089, 1080},
				{1089, 1082}, {1089, 1083}, {1089, 1084}, {1089, 1085}, {1089, 1086}, {1089, 1087},
				{1089, 1088}, {1089, 1090}, {1089, 1091}, {1089, 1093}, {1089, 1101},
				{1090, 1072}, {1090, 1077}, {1090, 1086}, {1090, 1088}, {1090, 1091}, {1090, 1102},
				{1091, 1074}, {1091, 1076}, {1091, 1079}, {1091, 1083}, {1091, 1085}, {1091, 1087},
				{1091, 1089}, {1091, 1090}, {1091, 1112},
				{1092, 1077}, {1092, 1080}, {1092, 1086}, {1092, 1091},
				{1093, 1072}, {1093, 1074}, {1093, 1083}, {1093, 1086}, {1093, 1101},
				{1095, 1050}, {1095, 1077}, {1095, 1083},
				{1096, 1072}, {1096, 1077}, {1096, 1083}, {1096, 1091},
				{1101, 1082}, {1101, 1084}, {1101, 1089}
			};

			for(int i=0;i<151;i++)
			{
				// If s equals an entry's pair, comparing with that pair plus one in the last
				// character is negative, so s lands in that entry; a longer s starting with the
				// pair lands there too.
				if (s.compareTo(String.valueOf(ge[i][0]) + String.valueOf((char)(ge[i][1]+1))) < 0) {
					count = i;
					break;
				}
			}
			return count;
		}

		// Same bucket search over three-character bounds, returning 236 when s sorts after the
		// last one.
		private int getX(String s) 
		{
			int count = 236;
			char[][] ge = {
				{1072, 1082, 1090}, {1072, 1085, 1072}, {1072, 1085, 1102}, {1073, 1072, 1073},
				{1073, 1072, 1087}, {1073, 1077, 1077}, {1073, 1077, 1080}, {1073, 1077, 1085},
				{1073, 1077, 1088}, {1073, 1077, 1089}, {1073, 1083, 1071}, {1073, 1086, 1076},
				{1073, 1086, 1088}, {1073, 1088, 1080}, {1073, 1091, 1083}, {1074, 'e', 1083},
				{1074, 1072, 1085}, {1074, 1077, 1076}, {1074, 1077, 1087}, {1074, 1077, 1088},
				{1074, 1079, 1074}, {1074, 1080, 1085}, {1074, 1086, 1075}, {1074, 1086, 1078},
				{1074, 1086, 1079}, {1074, 1086, 1083}, {1074, 1086, 1088}, {1074, 1086, 1103},
				{1074, 1089, 1082}, {1074, 1098, 1080}, {1074, 1099, 1075}, {1074, 1099, 1081},
				{1074, 1099, 1085}, {1074, 1099, 1088}, {1074, 1099, 1089}, {1074, 1099, 1096},
				{1075, 1072, 1083}, {1075, 1077, 1088}, {1075, 1086, 1083}, {1075, 1086, 1090},
				{1075, 1088, 1086}, {1076, 1072, 1074}, {1076, 1077, 1074}, {1076, 1077, 1084},
				{1076, 1077, 1090}, {1076, 1078, 1086}, {1076, 1080, 1090}, {1076, 1086, 1075},
				{1076, 1086, 1083}, {1076, 1086, 1088}, {1076, 1088, 1072}, {1076, 1091, 1088},
				{1078, 1088, 1072}, {1079, 1070, 1070}, {1079, 1072, 1073}, {1079, 1072, 1074},
				{1079, 1072, 1075}, {1079, 1072, 1076}, {1079, 1072, 1081}, {1079, 1072, 1082},
				{1079, 1072, 1083}, {1079, 1072, 1084}, {1079, 1072, 1086}, {1079, 1072, 1087},
				{1079, 1072, 1088}, {1079, 1072, 1089}, {1079, 1072, 1090}, {1079, 1072, 1095},
				{1079, 1099, 1088}, {1080, 1079, 1074}, {1080, 1079, 1086}, {1080, 1085, 1090},
				{1080, 1089, 1086}, {1080, 1089, 1087}, {1082, 1072, 1075}, {1082, 1072, 1083},
				{1082, 1072, 1085}, {1082, 1072, 1087}, {1082, 1072, 1088}, {1082, 1072, 1089},
				{1082, 1074, 1086}, {1082, 1083, 1072}, {1082, 1086, 1074}, {1082, 1086, 1082},
				{1082, 1086, 1083}, {1082, 1086, 1084}, {1082, 1086, 1085}, {1082, 1086, 1087},
				{1082, 1086, 1088}, {1082, 1086, 1090}, {1082, 1088, 1072}, {1082, 1088, 1085},
				{1082, 1091, 1073}, {1083, 'e', 1090}, {1083, 1077, 1074}, {1083, 1080, 1085},
				{1083, 1100, 1076}, {1084, 'o', 1088}, {1084, 1072, 1081}, {1084, 1072, 1082},
				{1084, 1072, 1084}, {1084, 1072, 1087}, {1084, 1072, 1088}, {1084, 1072, 1094},
				{1084, 1077, 1082}, {1084, 1077, 1088}, {1084, 1080, 1082}, {1084, 1080, 1091},
				{1084, 1086, 1077}, {1084, 1086, 1085}, {1084, 1086, 1095}, {1084, 1103, 1095},
				{1085, 1072, 1072}, {1085, 1072, 1073}, {1085, 1072, 1075}, {1085, 1072, 1076},
				{1085, 1072, 1081}, {1085, 1072, 1082}, {1085, 1072, 1084}, {1085, 1072, 1087},
				{1085, 1072, 1088}, {1085, 1072, 1089}, {1085, 1072, 1095}, {1085, 1077, 1073},
				{1085, 1077, 1075}, {1085, 1077, 1076}, {1085, 1077, 1079}, {1085, 1077, 1084},
				{1085, 1077, 1086}, {1085, 1077, 1087}, {1085, 1077, 1088}, {1085, 1077, 1089},
				{1085, 1077, 1094}, {1085, 1102, 1097}, {1086, 1073, 1074}, {1086, 1073, 1078},
				{1086, 1073, 1084}, {1086, 1073, 1086}, {1086, 1073, 1088}, {1086, 1073, 1098},
				{1086, 1082, 1083}, {1086, 1087, 1088}, {1086, 1089, 1084}, {1086, 1090, 1073},
				{1086, 1090, 1076}, {1086, 1090, 1082}, {1086, 1090, 1086}, {1086, 1090, 1088},
				{1086, 1090, 1089}, {1086, 1091, 1082}, {1087, 'o', 1083}, {1087, 1072, 1083},
				{1087, 1072, 1087}, {1087, 1072, 1088}, {1087, 1072, 1091}, {1087, 1077, 1087},
				{1087, 1077, 1088}, {1087, 1080, 1079}, {1087, 1080, 1089}, {1087, 1083, 1086},
				{1087, 1086, 1073}, {1087, 1086, 1074}, {1087, 1086, 1075}, {1087, 1086, 1076},
				{1087, 1086, 1078}, {1087, 1086, 1081}, {1087, 1086, 1082}, {1087, 1086, 1083},
				{1087, 1086, 1084}, {1087, 1086, 1086}, {1087, 1086, 1087}, {1087, 1086, 1088},
				{1087, 1086, 1089}, {1087, 1086, 1090}, {1087, 1086, 1095}, {1087, 1088, 'o'},
				{1087, 1088, 1076}, {1087, 1088, 1077}, {1087, 1088, 1080}, {1087, 1088, 1086},
				{1087, 1091, 1088}, {1087, 1105, 1083}, {1088, 1072, 1070}, {1088, 1072, 1078},
				{1088, 1072, 1079}, {1088, 1072, 1088}, {1088, 1072, 1089}, {1088, 1077, 1075},
				{1088, 1077, 1085}, {1088, 1080, 1075}, {1088, 1086, 1078}, {1088, 1101, 1089},
				{1089, 1072, 1083}, {1089, 1072, 1085}, {1089, 1074, 1076}, {1089, 1076, 1071},
				{1089, 1077, 1083}, {1089, 1077, 1089}, {1089, 1080, 1085}, {1089, 1082, 1077},
				{1089, 1082, 1088}, {1089, 1083, 1095}, {1089, 1086, 1073}, {1089, 1086, 1077},
				{1089, 1086, 1083}, {1089, 1086, 1088}, {1089, 1086, 1094}, {1089, 1087, 1080},
				{1089, 1090, 1070}, {1089, 1090, 1072}, {1089, 1090, 1081}, {1089, 1090, 1087},
				{1089, 1090, 1088}, {1089, 1091, 1070}, {1089, 1091, 1087}, {1089, 1105, 1084},
				{1090, 1072, 1084}, {1090, 1077, 1082}, {1090, 1077, 1088}, {1090, 1080, 1090},
				{1090, 1086, 1087}, {1090, 1088, 1071}, {1090, 1088, 1072}, {1090, 1088, 1080},
				{1090, 1103, 1078}, {1091, 1075, 1083}, {1091, 1083, 1086}, {1091, 1089, 1086},
				{1092, 1072, 1085}, {1092, 1086, 1088}, {1093, 1072, 1084}, {1093, 1083, 1077},
				{1095, 1072, 1083}, {1095, 1086, 1103}, {1096, 1072, 1090}, {1101, 1082, 1079}
			};

			for(int i=0;i<236;i++)
			{
				if (s.compareTo(String.valueOf(ge[i][0]) + String.valueOf(ge[i][1]) + String.valueOf((char)(ge[i][2]+1))) < 0) {
					count = i;
					break;
				}
			}
			return count;
		}

		// True when s starts with one of the 15 triples; matches() reads the built string as a
		// regular expression, and the trailing .* lets the rest of s be anything.
		private boolean hasQuadPrefix(String s)
		{
			boolean found = false;
			char[][] ge = {
				{1079, 1072, 1082}, {1079, 1072, 1087}, {1082, 1086, 1085}, {1085, 1077, 1087},
				{1087, 1077, 1088}, {1087, 1086, 1076}, {1087, 1086, 1082}, {1087, 1086, 1083},
				{1087, 1086, 1088}, {1087, 1086, 1089}, {1087, 1088, 1077}, {1087, 1088, 1080},
				{1087, 1088, 1086}, {1088, 1072, 1079}, {1088, 1072, 1089}
			};
			for(int i=0;i<15;i++)
			{
				if (s.matches(String.valueOf(ge[i][0]) + String.valueOf(ge[i][1]) + String.valueOf(ge[i][2]) + ".*")) {
					found = true;
					break;
				}
			}
			return found;
		}

		// Bucket search over 38 four-character bounds, returning 38 past the last; every bound
		// starts with a triple accepted by hasQuadPrefix.
		private int getY(String s) 
		{
			int count = 38;
			char[][] ge = new char[38][4];

			ge[0] = new char[]{1082, 1086, 1085, 1090};
			ge[1] = new char[]{1087, 1077, 1088, 1076};
			ge[2] = new char[]{1087, 1077, 1088, 1077};
			ge[3] = new char[]{1087, 1086, 1076, 1074};
			ge[4] = new char[]{1087, 1086, 1076, 1082};
			ge[5] = new char[]{1087, 1086, 1076, 1086};
			ge[6] = new char[]{1087, 1086, 1076, 1088};
			ge[7] = new char[]{1087, 1086, 1076, 1089};
			ge[8] = new char[]{1087, 1086, 1076, 1099};
			ge[9] = new char[]{1087, 1086, 1083, 1090};
			ge[10] = new char[]{1087, 1086, 1089, 1082};
			ge[11] = new char[]{1087, 1088, 1077, 1075};
			ge[12] = new char[]{1087, 1088, 1077, 1076};
			ge[13] = new char[]{1087, 1088, 1077, 1087};
			ge[14] = new char[]{1087, 1088, 1080, 1073};
			ge[15] = new char[]{1087, 1088, 1080, 1075};
			ge[16] = new char[]{1087, 1088, 1080, 1081};
			ge[17] = new char[]{1087, 1088, 1080, 1082};
			ge[18] = new char[]{1087, 1088, 1080, 1085};
			ge[19] = new char[]{1087, 1088, 1080, 1088};
			ge[20] = new char[]{1087, 1088, 1080, 1091};
			ge[21] = new char[]{1087, 1088, 1086, 1073};
			ge[22] = new char[]{1087, 1088, 1086, 1075};
			ge[23] = new char[]{1087, 1088, 1086, 1078};
			ge[24] = new char[]{1087, 1088, 1086, 1082};
			ge[25] = new char[]{1087, 1088, 1086, 1086};
			ge[26] = new char[]{1087, 1088, 1086, 1088};
			ge[27] = new char[]{1087, 1088, 1086, 1089};
			ge[28] = new char[]{1087, 1088, 1086, 1090};
			ge[29] = new char[]{1087, 1088, 1086, 1096};
			ge[30] = new char[]{1088, 1072, 1079, 1074};
			ge[31] = new char[]{1088, 1072, 1079, 1076};
			ge[32] = new char[]{1088, 1072, 1079, 1085};
			ge[33] = new char[]{1088, 1072, 1079, 1103};
			ge[34] = new char[]{1088, 1072, 1089, 1086};
			ge[35] = new char[]{1088, 1072, 1089, 1087};
			ge[36] = new char[]{1088, 1072, 1089, 1089};
			ge[37] = new char[]{1088, 1072, 1089, 1096};
			for(int i=0;i<38;i++)
			{
				if (s.compareTo(String.valueOf(ge[i][0]) + String.valueOf(ge[i][1]) + String.valueOf(ge[i][2]) + String.valueOf((char)(ge[i][3]+1))) < 0) {
					count = i;
					break;
				}
			}
			return count;
		}

		// True only when s starts with the single four-character prefix in its table, the one gate
		// for the RUS99 tables.
		private boolean hasQuintPrefix(String s)
		{
			boolean found = false;
			char[][] ge = new char[1][4];

			ge[0] = new char[]{1087, 1077, 1088, 1077};
			for(int i=0;i<1;i++)
			{
				if (s.matches(String.valueOf(ge[i][0]) + String.valueOf(ge[i][1]) + String.valueOf(ge[i][2]) + String.valueOf(ge[i][3]) + ".*")) {
					found = true;
					break;
				}
			}
			return found;
		}

		// Two five-character bounds give index 0 or 1, or 2 past both; the result completes the
		// table name RUS99 plus that digit.
		private int getZ(String s) 
		{
			int count = 2;
			char[][] ge = new char[2][5];

			ge[0] = new char[]{1087, 1077, 1088, 1077, 1083};
			ge[1] = new char[]{1087, 1077, 1088, 1077, 1094};
			for(int i=0;i<2;i++)
			{
				if (s.compareTo(String.valueOf(ge[i][0]) + String.valueOf(ge[i][1]) + String.valueOf(ge[i][2]) + String.valueOf(ge[i][3]) + String.valueOf((char)(ge[i][4]+1))) < 0) {
					count = i;
					break;
				}
			}
			return count;
		}

		private String cap(String str)
		{
			// Capitalize letter
			char ch = str.charAt(0);
			// Only the first character changes; str must be non-empty or charAt throws.
			return String.valueOf(Character.isLowerCase(ch) ? Character.toUpperCase(ch) : ch) + str.substring(1); 
		}

		private String uncapitalize(String str)
		{
			// Uncapitalize letter
			char ch = str.charAt(0);
			// Mirror of cap: the first character is lowered when it is upper case, and an empty
			// str throws.
			return String.valueOf(Character.isUpperCase(ch) ? Character.toLowerCase(ch) : ch) + str.substring(1);
		}

		private boolean isSeperator(char ch)
		{
			// Separators are the two ideographic marks and every ASCII character below 127 that is
			// not a letter or digit, except ', @, # and *; other non-ASCII characters count as
			// part of a word.
			return (ch == '、' || ch == '。' || (!Character.isLetterOrDigit(ch) && !(ch == '\'' || ch == '@' || ch == '#' || ch == '*') && ch < 127));
		}

		// Returns column 0 of the first key slot whose column 1 equals ch, or an empty string when
		// none does, which callers read as no pair.
		private String getDoubledLetter(char ch)
		{
			String s = "";
			for(int i=0;i<key.length;i++) {
				if (key[i][1] == ch) {
					s = String.valueOf(key[i][0]); 
					break;
				}
			}
			return s;
		}
	};

}
