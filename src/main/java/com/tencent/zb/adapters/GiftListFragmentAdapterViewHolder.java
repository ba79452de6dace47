/*
 * Holds the child views of one gift row so that getView can rebind a recycled row without looking
 * them up again.
 */
package com.tencent.zb.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class GiftListFragmentAdapterViewHolder{
	public TextView integrationDes;
	public TextView integration;
	public TextView name;
	public Button exchangeBtn;
	public ImageView imgSrc;
}
