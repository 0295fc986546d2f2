/*
 * Keeps a separate database of downloaded models for each user, along with per-thread progress
 * rows, and reaches it through one shared helper. getInstance builds the helper on its first call,
 * and later calls return that same helper. getModels and deleteModel limit their rows to the
 * static CloudApiClient.photoDirName in effect at call time.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsanex.shinecloudapp.entity.Model;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.util.ArrayList;
import java.util.List;

public class ModelDownloadDatabase extends SQLiteOpenHelper {
	CloudApiClient userSession;
	private static ModelDownloadDatabase instance = null;
	private ModelDownloadDatabase(Context context) {
    	super(context, "modeldownLoad.db", null, 2);
    	userSession = CloudApiClient.getInstance();
	}
	
	public static ModelDownloadDatabase getInstance(Context context){
    	if(instance == null){
    		// Later calls ignore their context argument and return the helper built on the first
    		// call.
    		instance = new ModelDownloadDatabase(context);
    	}
    	return instance;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS ModelDown(username text,modelid integer,modelname text,modelsize text,modelimg text,modelpath text,"
				+ "finished integer,isStart integer,downtime datetime)"; 
		db.execSQL(sql);
		String sql1 = "CREATE TABLE IF NOT EXISTS thread_info(_id integer primary key autoincrement,threadid integer,url text,start integer,end integer,finished integer)";
        db.execSQL(sql1);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops both tables, losing download records and thread progress, before
		// onCreate rebuilds them.
		db.execSQL("DROP TABLE if exists thread_info");
        db.execSQL("DROP TABLE if exists ModelDown");
        onCreate(db);
	}
	
	public List<Model> getModels(){
		List<Model> mModels = null;
		SQLiteDatabase sqliteDatabase= this.getWritableDatabase();
		// The result is null if the database is not open, otherwise this user's rows ordered
		// newest first by downtime.
		if(sqliteDatabase.isOpen()){
			mModels = new ArrayList<Model>();
			Cursor cursor = sqliteDatabase.rawQuery("select * from ModelDown where username = ? order by downtime desc", 
					new String[]{CloudApiClient.photoDirName});
			while(cursor.moveToNext()){
			    int modelidi=cursor.getColumnIndex("modelid"); 
				int modelnamei=cursor.getColumnIndex("modelname");
			    int modelsizei=cursor.getColumnIndex("modelsize");
			    int modelimgi=cursor.getColumnIndex("modelimg");
			    int modelpathi=cursor.getColumnIndex("modelpath");
			    int finishedi=cursor.getColumnIndex("finished");
			    int startDowni=cursor.getColumnIndex("isStart");
			    int modelid=cursor.getInt(modelidi);
				String modelname=cursor.getString(modelnamei);
				String modelsize=cursor.getString(modelsizei);
				String modelimg=cursor.getString(modelimgi);
				String modelpath=cursor.getString(modelpathi);
				int finished=cursor.getInt(finishedi);
				int isStart=cursor.getInt(startDowni);
				Model mModel=new Model(modelid,modelname,modelimg,modelsize, modelpath,
						finished, isStart);
				mModels.add(mModel);
			}
			cursor.close();
		}
		sqliteDatabase.close();
		return mModels;
	}
	
	public void deleteModel(int modelId) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db.isOpen()) {
			// SQLite column names are case-insensitive, so modelId matches the modelid column.
			db.delete("ModelDown", "modelId=? and username=?", 
					new String[] { String.valueOf(modelId) ,CloudApiClient.photoDirName});
		}
		db.close();
	}
}
