/*
 * Obtains the shared ModelDownloadDatabase when constructed and holds it in a private field.
 */
package app.db;

import android.content.Context;

public class ModelDownloadHolder {
	
	private ModelDownloadDatabase modelDatabase = null;
	/**
	 * 初始化DBHelper
	 */
	public ModelDownloadHolder(Context context) {
		modelDatabase = ModelDownloadDatabase.getInstance(context);
	}
}
