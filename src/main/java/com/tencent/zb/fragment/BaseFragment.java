package com.tencent.zb.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.ProgressDialog;

/**
 * Base of the app's fragments: the view comes from onDoCreateView, and the helpers match those of
 * BaseActivity for fragments hosted by any activity.
 */
public abstract class BaseFragment extends Fragment {
	public String TAG = "BaseFragment";
	public Dialog mDialog;

	public abstract View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onDoCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The container of this fragment's layout that switchContent places child fragments in.
	 */
	protected int getContentId() {
		return R.id.tabcontent;
	}

	public void switchContent(BaseFragment from, BaseFragment fromFragment, BaseFragment toFragment) {
		// As in BaseActivity, but the child fragments live in this fragment's own layout.
		if (from != toFragment) {
			try {
				FragmentTransaction s = getChildFragmentManager().beginTransaction();
				if (!toFragment.isAdded()) {
					Log.d(TAG, "fragment not added, start to add");
					if (fromFragment != null && fromFragment.isAdded()) {
						s.hide(fromFragment);
					}
					s.add(getContentId(), toFragment);
					s.commitAllowingStateLoss();
				} else {
					Log.d(TAG, "fragment has added, no need to add");
					s.hide(fromFragment);
					s.show(toFragment);
					s.commitAllowingStateLoss();
				}
			} catch (Exception e) {
				Log.d(TAG, "switchContent error:" + e.toString());
			}
		}
	}

	public void addGuideImage(int id, int imgId) {
		BaseActivity.addGuideImage(getActivity(), id, imgId);
	}

	public void setupHideKewyboard(Activity activity, View view) {
		BaseActivity.setupHideKewyboard(activity, view);
	}

	/**
	 * One dialog is created and reused; none is shown while the host is finishing.
	 */
	public void showProgress() {
		Activity activity = getActivity();
		if (mDialog == null) {
			mDialog = new ProgressDialog.Builder(activity).create();
		}
		if (!activity.isFinishing()) {
			mDialog.show();
		}
	}

	public void closeProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
