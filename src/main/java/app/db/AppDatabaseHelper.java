/*
 * Keeps the app's local data in SQLite: received messages, download task records and search
 * history, plus tables for upload task flags and ads. Message and download rows are tagged with
 * the static CloudApiClient.photoDirName as the user. Download rows are found by their server
 * path: insertDownTask adds one, markTaskFinished flags it done, getFinishedByUrl reads the flag
 * and deleteDownTask removes it. Messages are inserted one at a time, and the largest id per type
 * works as a high-water mark for them.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.entity.FileDown;
import com.obsanex.shinecloudapp.entity.Msg;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Helper for the "obsanex" database and its five tables. Every method opens its own database
 * handle and closes it before returning, so no handle is kept between calls.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes onUpgrade drop all five tables and rebuild them empty, so stored
	 * messages, tasks, ads and history are lost.
	 */
	private static final int VERSION = 18;
	Context context;
	CloudApiClient userSession;
	
    public AppDatabaseHelper(Context context) {  
	    super(context, "obsanex", null, VERSION); 
	    MyApplication.getInstance();
	    this.context= context;
	    // Calling onCreate directly is harmless because every statement uses IF NOT EXISTS;
	    // getReadableDatabase here also runs the framework's own onCreate or onUpgrade first when
	    // needed.
	    onCreate(this.getReadableDatabase());
		userSession = CloudApiClient.getInstance();
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS obsanexMsg (user varchar(100),id integer(100),type varchar(100), title varchar(20), content varchar(100),img varchar(100),img1 varchar(100),url varchar(100),time varchar(100))";
		db.execSQL(sql);
	    String sql2 = "CREATE TABLE IF NOT EXISTS obsanexTask(user varchar(100),j_id varchar(100),uptype varchar(100),isstore varchar(100))"; 
	    db.execSQL(sql2);
	    // Sizes are kept as text; finished holds whatever FileDown.getFinished gave at insert time
	    // and becomes 1 in markTaskFinished.
	    String sql5 = "CREATE TABLE IF NOT EXISTS downtasklist(user varchar(100),fname varchar(100),fsize varchar(100),fnowsize varchar(100),finished intenger(100),serurl varchar(100),homeurl varchar(100),time varchar(100))"; 
	    db.execSQL(sql5);
    	String sql6 = "CREATE TABLE IF NOT EXISTS adlist(id  INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(100),imgurl varchar(100),adurl varchar(100),stime Long(100),etime Long(100),dispSec intenger(100),md5Str varchar(20))"; 
	    db.execSQL(sql6);
	    String sql7 = "CREATE TABLE IF NOT EXISTS history (searchStr varchar(100),curtime varchar(100))"; 
	    db.execSQL(sql7);	
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除表
        db.execSQL("DROP TABLE if exists obsanexMsg");
        db.execSQL("DROP TABLE if exists obsanexTask");
        db.execSQL("DROP TABLE if exists downtasklist");
        db.execSQL("DROP TABLE if exists adlist");
        db.execSQL("DROP TABLE if exists history");
        //创建表
        onCreate(db);
	}		
	
	public void insertDownTask(FileDown file){
		// The pattern ends with a space; the text is in local time and is only written by this
		// class, never read back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		SQLiteDatabase sqliteDatabase= this.getReadableDatabase();
		if(sqliteDatabase.isOpen()){
			// The values follow the column list: fsize takes getAllSize and fnowsize takes
			// getSize, and user is the photoDirName in effect at insert time.
			sqliteDatabase.execSQL("insert into downtasklist(user,fname, fsize,fnowsize,finished,serurl,homeurl,time) values(?,?,?,?,?,?,?,?)", 
					new Object[]{CloudApiClient.photoDirName,file.getfName(),file.getAllSize(),file.getSize(),file.getFinished(),file.getSerPath(),file.getHomePath(),time});
		}
		sqliteDatabase.close();
	}
	
	public void deleteDownTask(String serPath) {
		SQLiteDatabase db = this.getReadableDatabase();
		if (db.isOpen()) {
			// Removes every row with this server path, since serurl has no unique constraint.
			db.execSQL("delete from downtasklist  where serurl=?", new Object[]{serPath});
		}
		db.close();
	}
	
	public List<FileDown> getDownTasksByName(String fName) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<FileDown> list = null;
		 // Matches on file name only, across all users; the result is null if the database is not
		 // open, otherwise a list that may be empty.
		 if (db.isOpen()) {
			 list = new ArrayList<FileDown>();
			 Cursor cursor = db.rawQuery("select * from downtasklist where fname=?", new String[]{fName});
			 while (cursor.moveToNext()) {
				 FileDown file = new FileDown();
				 int namei=cursor.getColumnIndex("fname"); 
						  int sizei=cursor.getColumnIndex("fsize");
						  int nowSizei=cursor.getColumnIndex("fnowsize");
						  int pausei=cursor.getColumnIndex("finished");
						  int serpathi=cursor.getColumnIndex("serurl");
						  int homepathi=cursor.getColumnIndex("homeurl");
						  String name=cursor.getString(namei);
						  String size=cursor.getString(sizei);
						  String nowSize=cursor.getString(nowSizei);
						  int pause=cursor.getInt(pausei);
						  String serpath=cursor.getString(serpathi);
						  String homepath=cursor.getString(homepathi);
						  file.setfName(name);
						  file.setAllSize(size);
						  file.setSize(nowSize);
						  file.setSerPath(serpath);
						  file.setHomePath(homepath);
						  file.setFinished(pause);
						  list.add(file);
			 }
			 cursor.close();
		 }
		 db.close();
		  return list;
	}
	
	public int getFinishedByUrl(String serurl){
		SQLiteDatabase sqliteDatabase = this.getWritableDatabase();
		Cursor cursor;
		int finished = 0;
		if(sqliteDatabase.isOpen()){
			cursor = sqliteDatabase.rawQuery("select finished from downtasklist where serurl=?", new String[]{serurl});
			// If several rows share the URL, the loop keeps the last row's flag; with no match the
			// result stays 0, the same as an unfinished task.
			while(cursor.moveToNext()){
				finished = cursor.getInt(0);
			}
			cursor.close();
		}
		sqliteDatabase.close();
		return finished;
	}

	public void markTaskFinished(String fnowsize,String serurl){
		SQLiteDatabase sqliteDatabase = this.getReadableDatabase();
		if(sqliteDatabase.isOpen()){
			// Every row for the URL gets finished set to 1 and fnowsize replaced with the given
			// value.
			sqliteDatabase.execSQL("update downtasklist set finished=1,fnowsize=? where serurl=?", new Object[]{fnowsize,serurl});
		}
		sqliteDatabase.close();
	}
	
	// 插入消息
	public long insertMsg(Msg msg) {
		SQLiteDatabase sqliteDatabase = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("user", CloudApiClient.photoDirName);
		values.put("id", msg.getId());
		values.put("type", msg.getType());
		values.put("title", msg.getTitle());
		values.put("content", msg.getContent());
		values.put("img", msg.getImg());
		values.put("img1", msg.getImg1());
		values.put("url", msg.getUrl());
		values.put("time", msg.getTime());
		// SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails.
		long id = sqliteDatabase.insert("obsanexMsg", null, values);
		sqliteDatabase.close();
		return id;
	}
	
	public int getMaxMsgIdByType(String type){
		SQLiteDatabase sqliteDatabase = this.getWritableDatabase();
		Cursor cursor = null;
		int maxMagId = 0;
		if(sqliteDatabase.isOpen()){
			cursor = sqliteDatabase.
					rawQuery("select max(id) from obsanexMsg where user=? and type=? ", new String[]{CloudApiClient.photoDirName,type});
			while(cursor.moveToNext()){
			   maxMagId = cursor.getInt(0);
			}
			cursor.close();
		}
		sqliteDatabase.close();
		return maxMagId;
	}
	
	// 按照消息时间排序msg
	public void sortMsgsByTime(List<Msg> mList){
		Collections.sort(mList, new Comparator<Msg>() {
			@Override
			public int compare(Msg lhs, Msg rhs) {
				// Passing rhs first gives newest first by string comparison of getTime, so times
				// must be non-null and written in a format whose text order matches time order.
				return rhs.getTime().compareTo(lhs.getTime());
			}
		});
	}
	
	public void insertSearchHistory(String str,long time){
		SQLiteDatabase sqliteDatabase = this.getReadableDatabase();
		if(sqliteDatabase.isOpen()){
			// curtime holds the long that getSearchHistory sorts on; repeated searches are stored
			// as separate rows.
			sqliteDatabase.execSQL("insert into history(searchStr,curtime) values(?,?)", 
		 	new Object[]{str,time});
		}
		sqliteDatabase.close();
	}
	
	public List<String> getSearchHistory(){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Cursor cursor;
		if(sqLiteDatabase.isOpen()){
		    // Newest first; a string searched three times appears three times.
		    cursor = sqLiteDatabase.rawQuery("select searchStr from history order by curtime desc",null);
			while(cursor.moveToNext()){
				  list.add(cursor.getString(0));
			}
			cursor.close();
		}
		sqLiteDatabase.close();
		return list;
   }

   public int clearSearchHistory(){
	   SQLiteDatabase dataBase = this.getWritableDatabase();
	   // A null where clause deletes every row, and the return value is how many were removed.
	   int result = dataBase.delete("history", null, null);
	   dataBase.close();
	   return result;
   }
}
