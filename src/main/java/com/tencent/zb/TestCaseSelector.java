/*
 * Keeps a three-case window (previous, current, next) for the given user and moves it back or
 * forward on request. The current case starts as the one the user already holds. Its neighbours
 * are looked up through the TestDBManager singleton, always relative to mCurrentCase. The
 * has-methods fill and cache each neighbour on first need, and switchCase shifts the window so
 * that cached cases are reused rather than fetched again.
 */
package com.tencent.zb;

import android.content.Context;

import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.db.TestDBManager;

public class TestCaseSelector {
	private TestUser mUser = null;
	private TestCase mCurrentCase = null;
	private TestCase mNextCase = null;
	private TestCase mPrevCase = null;
	private Context mContext = null;

	public TestCaseSelector(Context context, TestUser user) {

		mContext = context;
		mUser = user;
		mCurrentCase = user.getTestCase();
	}

	public TestCase getCurrentCase() {
		return mCurrentCase;
	}

	public TestCase getNextCase() {
		return TestDBManager.getInstance().getNextTestCase(mContext, mUser,
				mCurrentCase);
	}

	public TestCase getPrevCase() {
		return TestDBManager.getInstance().getPrevTestCase(mContext, mUser,
				mCurrentCase);
	}

	/**
	 * A failed lookup counts as no next case; because null is not cached, each call repeats the
	 * query until one is found.
	 */
	public boolean hasNextTestCase() {
		if (mNextCase == null) {
			try {
				mNextCase = getNextCase();
			} catch (Exception e) {
				mNextCase = null;
			}
		}
		return mNextCase != null;
	}

	public boolean hasPrevTestCase() {
		if (mPrevCase == null) {
			try {
				mPrevCase = getPrevCase();
			} catch (Exception e) {
				mPrevCase = null;
			}
		}
		return mPrevCase != null;
	}

	// direction: 0 moves to the previous case, 1 to the next one
	public boolean switchCase(int direction) {
		// Any direction other than 0 or 1 returns false and leaves the window unchanged.
		switch (direction) {
		case 0:
			if (hasPrevTestCase()) {
				// The old current case becomes the neighbour on the other side, so stepping back
				// and then forward again needs no new query for that side.
				mNextCase = mCurrentCase;
				mCurrentCase = mPrevCase;
				mPrevCase = getPrevCase();
				return true;
			}
			break;

		case 1:
			if (hasNextTestCase()) {
				mPrevCase = mCurrentCase;
				mCurrentCase = mNextCase;
				mNextCase = getNextCase();
				return true;
			}
			break;

		default:
			break;
		}
		return false;
	}
}
