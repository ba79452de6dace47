/*
 * Runs a product feedback form: the user picks a product from a server-loaded picker, picks or
 * types up to MAX_TAG_CNT tags, writes a message and submits it. Creating the view wires every
 * widget and starts SyncGetProducts, which fills products and the picker entries in the
 * background. Confirming a picker choice with bt_yes sets the product label, reads the installed
 * version of that product's package, and rebuilds the tag chips from the product's "|"-separated
 * tag string. Chosen tags live in mAddTags, with their chip views kept in mAddTagLayout at
 * matching positions. The submit button validates the form, copies the inputs into fields and runs
 * SyncSubmitFeedback, which reads those fields.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.R;
import com.tencent.zb.models.Pickers;
import com.tencent.zb.models.Product;
import com.tencent.zb.models.TagItem;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.PackageUtil;
import com.tencent.zb.utils.StringUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.FeedbackHttpRequest;
import com.tencent.zb.utils.http.ProductHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.FlowLayout;
import com.tencent.zb.widget.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestFeedbackFragment extends BaseFragment{

	public static final String TAG = "TestFeedbackFragment";
	public static final int REQUEST_IMAGE_CHOOSER = 1234;

	public TestUser mUser;
	public Button mFeedbackBtn;
	public Activity mActivity;
	public TextView mFeedbackContent;
	/**
	 * Set from the form by the submit button just before SyncSubmitFeedback runs; the background
	 * task reads these fields, not the views.
	 */
	public String mfeedback;
	public String mVersion;
	public String mPkgName;
	/**
	 * Sent unchanged as the feedback type argument of every report.
	 */
	public String feedbackType = "0";
	public String mProductName;
	/**
	 * Passed as the image argument of reportFeedback.
	 */
	public String mImageUrl;
	
	//下拉选择控件
	public LinearLayout scrollchooseLayout;	
	public TextView tv_scrollchoose;
	/**
	 * Last entry reported by the picker; it starts as the placeholder text, which is also the
	 * label text the submit button treats as no product chosen.
	 */
	public String selectedContent = "--选择产品--";
	public RelativeLayout picker_rel;
	public PickerScrollView pickerscrlllview;
	/**
	 * Picker entries: the placeholder with id "1" comes first, and each product gets id i+2 in
	 * server order, so the first product is "2".
	 */
	public List<Pickers> list;
	/**
	 * Products from the server; getPkgName and getProductTags look them up by name, so both return
	 * empty results until SyncGetProducts has finished.
	 */
	public List<Product> products;
	public Button bt_yes;
	public Button bt_back;
	public ImageButton img_scrollchoose;
	public TextView tv_version;
	
	public FlowLayout mTagLayout;
	public FlowLayout mAddTagLayout;
	public EditText mEditText;
	/**
	 * Chosen tags in order; entry i must match child i of mAddTagLayout, because doDelText removes
	 * a chip by the list index it finds.
	 */
	public ArrayList<TagItem> mAddTags = new ArrayList<TagItem>();
	/**
	 * doAddText refuses a new tag when the list already holds this many, and hides the input box
	 * once the list reaches it.
	 */
	public int MAX_TAG_CNT = 5;
	/**
	 * Scratch list rebuilt from mAddTags on every submit.
	 */
	public ArrayList<String> mAddedTags = new ArrayList<String>();
	/**
	 * Tag texts joined with "|" for the report; it stays empty when no tag is chosen.
	 */
	public String mTags = "";
	/**
	 * Tag choices of the confirmed product; it stays empty until bt_yes is pressed.
	 */
	public String[] mTextStr = {};
	
	@SuppressLint("UseSparseArrays")
	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_feedback, container, false);

		// Any exception during setup is only logged, and the view is still returned, possibly with
		// only some listeners attached.
		try {
			mActivity = this.getActivity();
			this.setupHideKewyboard(mActivity, mActivity.getWindow()
					.getDecorView().findViewById(android.R.id.content));
			mUser = UserUtil.getUser(mActivity);
			
			mFeedbackContent = (TextView) view.findViewById(R.id.test_feed_back_content);
			String text = "意见反馈一经采纳将获得丰厚的积分奖励哦~";
			// Html.fromHtml with a small tag shows the hint at reduced size.
			mFeedbackContent.setHint(Html.fromHtml("<small>"+text+"</small>"));   
			mFeedbackContent.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// On Enter key-down, the whole text is rewritten through StringUtil.ToSBC.
					// Clearing the field and then appending leaves the cursor at the end.
					// Returning false lets the key's normal handling go on.
					if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
						String text = mFeedbackContent.getText().toString();
						mFeedbackContent.setText("");
						mFeedbackContent.append(StringUtil.ToSBC(text));
					}
					return false;
				}
			});

			mFeedbackBtn = (Button) view.findViewById(R.id.test_feedback);
			mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					
					String sFeedback = mFeedbackContent.getText().toString().trim();
					// The text is run through ToDBC before the empty check, so input that only has
					// spaces before or after the conversion counts as empty.
					sFeedback = StringUtil.ToDBC(sFeedback).trim();
					Log.d(TAG, "sFeedback string:" + sFeedback);

					// Checks run in order: first a product must be confirmed (the label is not the
					// placeholder), then the content must be non-empty. Only when both pass is the
					// report sent.
					if(tv_scrollchoose.getText().toString().trim().equals("--选择产品--")){
						Toast.makeText(mActivity, "请选择产品", Toast.LENGTH_SHORT).show();
						tv_scrollchoose.requestFocus();
						
					}else if(sFeedback.equals("")){
						Toast.makeText(mActivity, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
						mFeedbackBtn.requestFocus();
					}else{
						
						mfeedback = sFeedback;
						mProductName = tv_scrollchoose.getText().toString().trim();
						mVersion = tv_version.getText().toString().trim();
						// Gives an empty string when no loaded product has this name.
						mPkgName = getPkgName(mProductName);
		                new SyncSubmitFeedback().execute();
						
					}
					
				}
			});

			//下拉选择控件初始化
			scrollchooseLayout = (LinearLayout) view.findViewById(R.id.scrollchoose_layout);
			tv_scrollchoose = (TextView) view.findViewById(R.id.tv_scrollchoose);
			picker_rel = (RelativeLayout) view.findViewById(R.id.picker_rel);
			pickerscrlllview = (PickerScrollView) view.findViewById(R.id.pickerscrlllview);
			bt_yes = (Button) view.findViewById(R.id.picker_yes);
			bt_back = (Button) view.findViewById(R.id.picker_back);
			
			img_scrollchoose = (ImageButton) view.findViewById(R.id.img_scrollchoose);
			tv_version = (TextView) view.findViewById(R.id.test_feed_back_version);
			
			//焦点在顶端不让获取
			tv_scrollchoose.setFocusable(true);
			tv_scrollchoose.setFocusableInTouchMode(true);
			tv_scrollchoose.requestFocus();
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);							
			imm.hideSoftInputFromWindow(tv_scrollchoose.getWindowToken(), 0);
			//初始化下拉选项数据
			products = new ArrayList<Product>();
			list = new ArrayList<>();
			// The placeholder goes first so that setSelected(0), after loading, shows it.
			list.add(new Pickers("--选择产品--", "1"));

			//初始化下拉选择监听
			initListener();
			initData();
			
			mTagLayout = (FlowLayout)view.findViewById(R.id.tag_layout);	
			mAddTagLayout = (FlowLayout)view.findViewById(R.id.addtag_layout);			

			mEditText = (EditText)view.findViewById(R.id.add_edit);
			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					// On Done, non-empty trimmed input that is not already chosen becomes a custom
					// tag (not tied to a preset chip, idx -1). The box is cleared even for a
					// duplicate or a tag refused at the limit. Returning true consumes the action.
					if (actionId==EditorInfo.IME_ACTION_DONE){
						String input = mEditText.getEditableText().toString().trim();
						if (input.length() > 0){					
							if (idxTextTag(input) < 0){
								doAddText(input, true, -1);
							}
							mEditText.setText("");
						}						
						return true;
					}
					return false;
				}
				
			});			

		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Checks the network each time the fragment comes back to the front.
		DeviceUtil.checkNetwork(mActivity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	/**
	 * Sends the filled-in form. The progress indicator is shown before the request and closed
	 * after the result on both the success and the failure path.
	 */
	public class SyncSubmitFeedback extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {

			Log.d(TAG, "SyncSubmitFeedback start");
			try {
				int i ;
				// Copies tag texts out of mAddTags; for example, chosen "A" then "B" are joined by
				// StringUtil.listToString with "|" into mTags.
				int count = mAddTags.size();
				mAddedTags.clear();
				mTags = "";
				for (i = 0; i < count; i ++){
					mAddedTags.add(mAddTags.get(i).tagText);
				}
				Log.d(TAG, "mAddedTags:"+mAddedTags.toString());				
				if (mAddedTags.size() > 0) mTags = StringUtil.listToString(mAddedTags, "|");
				JSONObject jsonObj = FeedbackHttpRequest.reportFeedback(
						mActivity, mUser, feedbackType, mProductName, mPkgName, mVersion,mfeedback, mTags, mImageUrl);	
				int result = jsonObj.getInt("result");
				// A non-zero result or an exception makes this task return false, and then an
				// error message is shown instead of the dialog.
				if (result != 0) {
					Log.d(TAG, "SyncSubmitFeedback result failed" + result);
					return false;
				}
				return true;
			} catch (Exception e) {
				Log.e(TAG,
						"SyncSubmitFeedback response is unknow", e);
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);		
			// On success, pressing OK in the thank-you dialog closes the dialog and finishes the
			// host activity.
			if (result == true) {

				DialogInterface.OnClickListener successDialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						mActivity.finish();
					}
				};
				AlertDialog.Builder msgDialog = new AlertDialog.Builder(
						mActivity);
				msgDialog.setTitle("提示").setMessage("感谢您的宝贵意见^-^")
						.setPositiveButton("确定", successDialogClickListener)
						.create().show();

				Log.d(TAG, "SyncSubmitFeedback success");
			} else {
				Toast.makeText(mActivity, "反馈提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			closeProgress();
		}
	}
      
    //下拉选择内容
    private void initListener() {       
    	// A single listener serves five views and tells them apart by identity; the picker gets
    	// its own select listener.
    	scrollchooseLayout.setOnClickListener(onClickListener);
    	tv_scrollchoose.setOnClickListener(onClickListener); 
    	pickerscrlllview.setOnSelectListener(pickerListener);
    	bt_yes.setOnClickListener(onClickListener);
    	bt_back.setOnClickListener(onClickListener);
    	img_scrollchoose.setOnClickListener(onClickListener);
    }
    
    //监听器
    public PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {                                                                                                     
        @Override
        public void onSelect(Pickers pickers) {                   	
        	System.out.println("选择："+pickers.getShowId()+"--产品--："+ pickers.getShowContent());    
        	selectedContent = pickers.getShowContent();
        }
    };

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The label, the layout and the arrow button open the panel the same way: focus the
            // label, hide the keyboard, scroll the picker to selectedContent, then show the panel
            // and make it clickable.
            if (view == tv_scrollchoose) {
            	tv_scrollchoose.setFocusable(true);
            	tv_scrollchoose.setFocusableInTouchMode(true);
        		tv_scrollchoose.requestFocus();
        		//隐藏键盘
        		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);    			
        		imm.hideSoftInputFromWindow(tv_scrollchoose.getWindowToken(), 0);
                
                pickerscrlllview.setSelected(selectedContent);
                picker_rel.setVisibility(View.VISIBLE);
                picker_rel.setClickable(true);
            } else if (view == scrollchooseLayout) {
            	tv_scrollchoose.setFocusable(true);
            	tv_scrollchoose.setFocusableInTouchMode(true);
        		tv_scrollchoose.requestFocus();
        		//隐藏键盘
        		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);    			
        		imm.hideSoftInputFromWindow(tv_scrollchoose.getWindowToken(), 0);
                
                pickerscrlllview.setSelected(selectedContent);
                picker_rel.setVisibility(View.VISIBLE);
                picker_rel.setClickable(true);
            } else if (view == bt_yes){
            	picker_rel.setVisibility(View.GONE);
				picker_rel.setClickable(false);	
                Log.d(TAG, "selectedContent:"+selectedContent);
                tv_scrollchoose.setText(selectedContent);
                tv_version.setText(getProductVersion(getPkgName(selectedContent)));
                mTextStr = getProductTags(selectedContent);
                initLayout();
				
            }else if (view == bt_back){
            	picker_rel.setVisibility(View.GONE);
				picker_rel.setClickable(false);
            }else if(view == img_scrollchoose){
            	tv_scrollchoose.setFocusable(true);
            	tv_scrollchoose.setFocusableInTouchMode(true);
        		tv_scrollchoose.requestFocus();
        		//隐藏键盘
        		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);    			
        		imm.hideSoftInputFromWindow(tv_scrollchoose.getWindowToken(), 0);
                
                pickerscrlllview.setSelected(selectedContent);
                picker_rel.setVisibility(View.VISIBLE);
                picker_rel.setClickable(true);
            }
        }
    };
    
    @SuppressLint("NewApi")
	public void doAddTagLayout(final String strText){
    	TextView ttv = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.addtag_text, mAddTagLayout, false);
    	final TextView finalTV = ttv;
    	
    	ttv.setText(strText);
		ttv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				if (finalTV.isActivated()){
					mAddTagLayout.removeView(finalTV);
					mEditText.setVisibility(View.GONE);
				} else {
					finalTV.setActivated(true);					
				}
			}
		});		
		mAddTagLayout.addView(finalTV, 0);
    }
    
    @SuppressLint("NewApi")
	private boolean doAddText(String strText, boolean bCustom, int idxTextView){
		int idxTag = idxTextTag(strText);
		if (idxTag >= 0){
			TagItem tag = mAddTags.get(idxTag);
			tag.tagCustomEdit = false;
			tag.idx = idxTextView;
			return true;
		}
		
		int iCurCount = mAddTags.size();
		// With MAX_TAG_CNT 5, a sixth tag is refused with a toast and nothing changes.
		if (iCurCount == MAX_TAG_CNT){
			Toast.makeText(mActivity, "最多选择" + MAX_TAG_CNT + "个标签", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		TagItem tag = new TagItem();
		tag.tagText = strText;
		tag.tagCustomEdit = bCustom;	
		tag.idx = idxTextView;
		mAddTags.add(tag);
		
		
		TextView ttv = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.addtag_text, mAddTagLayout, false);
		tag.mView = ttv;
		ttv.setText(strText);
		// The " x" suffix marks an active chip that a tap will delete.
		ttv.setText(ttv.getText() +" x");
		ttv.setActivated(true);
		ttv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){			
				// An active chip deletes its tag; an inactive one, left by doResetAddTagsStatus,
				// gets its suffix and active state back instead.
				if (ttv.isActivated()){
					doDelText(strText);
				} else {
					ttv.setText(ttv.getText() +" x");
					ttv.setActivated(true);					
				}				
			}
		});
		// Inserting at the old count keeps the chip index equal to the tag's list index.
		mAddTagLayout.addView(ttv, iCurCount);
		if (iCurCount + 1 == MAX_TAG_CNT){
			mEditText.setVisibility(View.GONE);
		}
		return true;		
	}

    @SuppressLint("NewApi")
	public void doDelText(String strText){
		int count = mAddTags.size();
		mEditText.setVisibility(View.VISIBLE);
		int i;
		for (i = 0; i < count; i++){
			TagItem tag = mAddTags.get(i);
			if (strText.equals(tag.tagText)){
				mAddTagLayout.removeViewAt(i);
				mAddTags.remove(i);				
				if (tag.tagCustomEdit == false){
					mTagLayout.getChildAt(tag.idx).setActivated(false);
				}
				return;
			}
		}
		
	}

    /**
     * Removes only the chip views; mAddTags keeps its entries, so the caller must clear the list
     * afterwards, as initLayout does.
     */
    public void doRemoveAllAddedTags(){
		int i, count;
		mEditText.setVisibility(View.VISIBLE);
		count = mAddTags.size();
		for (i = 0; i < count; i++){
			TagItem tag = mAddTags.get(i);
			Log.d(TAG, "tag text:"+tag.tagText);
			mAddTagLayout.removeView(tag.mView);
		}
	}

    @SuppressLint("NewApi")
	public void doResetAddTagsStatus(){
    	int i, count;
		count = mAddTags.size();
		for (i = 0; i < count; i++){
			TagItem tag = mAddTags.get(i);
			tag.mView.setActivated(false);
			tag.mView.setText(tag.tagText);
		}
    }

    public String getProductVersion(final String pkgName){
    	return PackageUtil.getPackageVersion(mActivity, pkgName);
    }
    
	/**
	 * Exact, case-sensitive linear search; gives the first matching index or -1.
	 */
	public int idxTextTag(String strText){
		int i, count = mAddTags.size();
		for (i = 0; i < count; i++){
			TagItem tag = mAddTags.get(i);
			if (strText.equals(tag.tagText)) return i;
		}

		return -1;
	}
	
    /**
     * Loads the product list. For each server entry it adds a Product and a matching picker entry,
     * appending to products and list without clearing them first.
     */
    public class SyncGetProducts extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Boolean bResult = false;
            Log.d(TAG, "SyncGetProducts start");
            try {
                JSONObject jsonObj = ProductHttpRequest.getProductListFromServer(mUser, 1);
                int result = jsonObj.getInt("result");
                if (result != 0) {
                    Log.d(TAG, "SyncGetProducts result failed"+result);
                    return false;    
                }
                JSONArray data = jsonObj.getJSONArray("data");
                if (data != null) {
                	Log.d(TAG, "get product from remote, data:" + data.toString());
                }
                int i;
                JSONObject product;
                int count = data.length();
                for(i=0; i < count; i++)
                {               	      	
                	product = data.getJSONObject(i);
                    Product tmpProduct = new Product();
					tmpProduct.setId(product.getInt("id"));
					tmpProduct.setName(product.getString("name"));
					tmpProduct.setPkgPrefix(product.getString("pkgPrefix"));
					tmpProduct.setProduct(product.getString("product"));
					tmpProduct.setTags(product.getString("tags"));
					products.add(tmpProduct);
					
					// Picker ids start at "2" because the placeholder holds "1".
					list.add(new Pickers(product.getString("name"), String.valueOf(i+2)));
                }
                bResult = true;
            } catch (Exception e) {
                Log.e(TAG, "SyncGetProducts response is unknow", e);
            }
            return bResult;
        }

        @Override
        public void onPostExecute(Boolean bResult) {
            super.onPostExecute(bResult);
            // If loading fails, the error dialog's OK button finishes the activity, since no
            // product can be chosen without the list.
            if (bResult == false) {

                DialogInterface.OnClickListener failedDialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                };
                AlertDialog.Builder msgDialog = new AlertDialog.Builder(mActivity);
                msgDialog.setTitle("提示").setMessage("获取产品信息错误!").setPositiveButton("确定", failedDialogClickListener).create().show();
                Log.d(TAG, "SyncGetProducts error!");
            }
            else
            {
                // Gives the picker the full list and selects index 0, the placeholder.
                pickerscrlllview.setData(list);
                pickerscrlllview.setSelected(0);
            }
            closeProgress();
        }
    }
    
    private void initData(){
        new SyncGetProducts().execute();
    }
	
    @SuppressLint("NewApi")
    private void initLayout( ) {
    	mTagLayout.removeAllViews();
    	doRemoveAllAddedTags();
    	mAddTags.clear();
        for (int i = 0; i < mTextStr.length; i++)         {
            // 读取View
    		TextView text = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.tag_text, mTagLayout, false);
    		text.setTextSize(12);
    		text.setText(mTextStr[i]);
    		final TextView ttvTag = text;
    		// pos ties the chip to its index in mTagLayout; doAddText stores it so doDelText can
    		// deactivate this chip later.
    		final int pos = i;
    		text.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View view){
    				// The chip is activated before the add; if doAddText refuses at the limit, the
    				// activation is undone so the chip matches the list.
    				ttvTag.setActivated(!ttvTag.isActivated());
    				if (ttvTag.isActivated()){
    					boolean bResult = doAddText(mTextStr[pos], false, pos);
    					ttvTag.setActivated(bResult);
    				} else {
    					doDelText(mTextStr[pos]);
    				}
    			}
    		});
    		mTagLayout.addView(text);
    	}
     }

    /**
     * Splits the tags of the matching product on a literal "|" (escaped because split takes a
     * regex), so "a|b|c" gives three tags. The loop does not stop at a match, so with duplicate
     * names the last one wins. An empty tag string gives an empty array.
     */
    public String[] getProductTags(final String product){
    	String[] arrStr = {};
    	String tags = "";
		Log.d(TAG, "get tags of product");		
		for (int i = 0; i < products.size(); i++){
			Product tmpProduct = products.get(i);
			Log.d(TAG, "product:"+tmpProduct.toString());
			if (tmpProduct.getName().equals(product)){
				tags = tmpProduct.getTags();
			}
		}					
		Log.d(TAG, "tags is:"+tags.toString());
		if (!"".equals(tags)) arrStr = tags.split("\\|");
		return arrStr;
    }

	/**
	 * Returns the getProduct() value of the first product whose name matches exactly, or an empty
	 * string when none does.
	 */
	public String getPkgName(String productName){
		String pkgName = "";
		
		Log.d(TAG, "get version of product");	
		for (int i = 0; i < products.size(); i++){
			Product product = products.get(i);
			Log.d(TAG, "product:"+product.toString());
			if (product.getName().equals(productName)){
				return product.getProduct();
			}
		}					
		Log.d(TAG, "pkgName is:"+pkgName);
		return pkgName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult satart");
	}
}
