/*
 * Checks in the background for a newer app version and, if one qualifies, shows a system alert
 * that offers the update. doInBackground asks PackageUtil whether an update is needed and compares
 * the version stored under crowdversionService in the zb preferences. onPostExecute then stores
 * the offered version there and shows the dialog, whose update button starts DownloadCrowdPkg.
 */
package com.tencent.zb.synctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tencent.zb.R;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.PackageUtil;

public class CheckCrowdPkg extends AsyncTask<Void, Void, Integer> {

	public static final String TAG = "CheckCrowdPkg";
	public Context mContext;
	public SharedPreferences mShared;

	public CheckCrowdPkg(Context mContext) {
		super();
		this.mContext = mContext;
		Log.d(TAG, "mContext:" + mContext.toString());
	}

	/**
	 * Writes versionName under crowdversionService in the zb preferences and always returns true.
	 * apply saves asynchronously, but the read that follows already sees the new value in memory.
	 */
	public boolean updateCrowdVersionInShared(String versionName) {
		Log.d(TAG, "get crowdversionservice from share");
		mShared = mContext.getSharedPreferences("zb", 0);
		String crowdversionService = mShared.getString(
				"crowdversionService", "0.0.0.0");

		if (crowdversionService == null) {
			Log.d(TAG, "crowdversionService in shared before set is:" + crowdversionService);
		}

		SharedPreferences.Editor editor = mShared.edit();
		editor.putString("crowdversionService", versionName);
		editor.apply();

		crowdversionService = mShared.getString(
				"crowdversionService", "0.0.0.0");
		if(crowdversionService == null){
			Log.d(TAG, "crowdversionService in shared after set is:" + crowdversionService);
		}
		return true;
	}

	@Override
	public Integer doInBackground(Void... params) {
		// Both values start at 0, so if any step throws, the method returns 0 and no dialog is
		// shown.
		int updateType = 0;
		int compareVersionInShared = 0;
		try {
			updateType = PackageUtil.isNeedUpdate(mContext, false);
			Log.d(TAG, "update type:" + updateType);
			// Check version from shared
			mShared = mContext.getSharedPreferences("zb", 0);
			String crowdVersionInShared = mShared.getString("crowdversionService", "0.0.0.0");
			Log.d(TAG, "crowdversionService:"+crowdVersionInShared);
			// The stored version is compared against the package data PackageUtil holds. Only a
			// positive result lets the update type through.
			compareVersionInShared = PackageUtil.appPackage.versionNameCompare(crowdVersionInShared, false);
			Log.d(TAG, "compareVersionInShared:"+compareVersionInShared);
		} catch (Exception ex) {
			Log.d(TAG, "check version error:"+ex.toString());
		}

		if(compareVersionInShared > 0){
			return updateType;
		}else{
			return 0;
		}
	}

	@Override
	public void onPostExecute(final Integer updateType) {
		// updateType is positive only when both the update check and the stored-version comparison
		// passed in doInBackground.
		if (updateType > 0) {
			// Stores the offered version before the dialog appears, whether or not the user
			// accepts.
			updateCrowdVersionInShared(PackageUtil.appPackage.getVesionName());
			final String title = PackageUtil.appPackage.getNewVersion(mContext);
			final String content = PackageUtil.appPackage.getVersionDesc();
	        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(R.string.update,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        	new DownloadCrowdPkg(mContext, updateType, title,
									content).execute();
                        }
                    }).setNegativeButton(R.string.update_cancle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			}).create();
	        
	        // The system alert window type lets the dialog appear through mContext without an
	        // activity window. It requires the system alert window permission.
	        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alertDialog.show();
		}
	}
}
