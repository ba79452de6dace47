/*
 * Hosts the guild screen. It shows a summary of the user's own guild, switches between a my-guild
 * and a ranking child fragment, and offers create, cancel, join and rules actions. The user is
 * read from the "zb" SharedPreferences under key "mUser", and the async tasks and receivers in
 * this package read and write this fragment's package-private fields directly. Refreshes go
 * through broadcasts: onResume, the two tab buttons and a successful cancel send an action that
 * GetMyGuildInfoBroadcastReceiver turns into a GetMyGuildInfoFromServerTask. That task's result is
 * rendered by showGuildInfo and guildInfoShowHide.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.activity.guild.GuildCreateActivity;
import com.tencent.zb.activity.guild.GuildInfoActivity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

public class GuildFragment extends BaseFragment {

	private static final String TAG = "GuildFragment";
	/**
	 * Created lazily by showProgress and reused across tasks; closeProgress dismisses it.
	 */
	private ProgressDialog mLoadingDialog;
	GuildViewHolder holder;
	SharedPreferencesUtils userShare;
	/**
	 * Action that asks for a reload of the user's guild info. onDoCreateView registers it together
	 * with GuildListFragment.mAction.
	 */
	public static String mAction = "com.tencent.zb.guildbroadcast.action";
	/**
	 * Action sent by the join button and handled by SwitchToGuildListFragmentBroadcastReceiver.
	 */
	public static String mSwitchAction = "com.tencent.zb.switchfragmentbroadcast.action";
	Activity mActivity;
	BaseFragment mOldFragment;
	GuildListFragment guildListFragment;
	MyGuildFragment myGuildFragment;
	TestUser mUser;
	private Button mButtonMyGuild;
	Button mButtonGuildRank;
	/**
	 * Gate for the create button: 0 shows the not-eligible dialog, and any other value opens
	 * GuildCreateActivity.
	 */
	int mCreateGuildEnable = 0;
	LinearLayout mMyGuildInfoLayout;
	LinearLayout mNewMemberLayout;
	LinearLayout mGuildInfoValue;
	LinearLayout mCreateGuildBtn;
	LinearLayout mCancelGuildBtn;
	private TextView mCancelGuild;
	private LinearLayout mJoinGuildBtn;
	private LinearLayout mJoinGuildBtnLayout;
	private View mCreateJoinDivision;
	private TextView mGuildRuleBtn;
	private ImageView mGuildStatus;
	private LinearLayout mGuildBaseinfoLayout;
	private LinearLayout mGuildUpperNoticeLayout;
	private DisplayImageOptions options;
	protected GetMyGuildInfoBroadcastReceiver mGetMyGuildInfoBroadcastReceiver;
	private SwitchToGuildListFragmentBroadcastReceiver mSwitchToGuildListFragmentBroadcastReceiver;// 切换Fragment广播
	
	/**
	 * isCancel true always dismisses. With false, a showing dialog is only hidden so showProgress
	 * can show it again, and a non-showing one is dismissed.
	 */
	public	void	closeProgress(boolean isCancel){
		if(mLoadingDialog!=null){
			if(isCancel || !mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}else{
				mLoadingDialog.hide();
			}
		}
	}
	
	/**
	 * Chooses the layout from the guild identity (0 none, 1 creator, 2 joined member) and the
	 * guild state (0 pending, 1 active, anything else reverts to the new-member layout). The first
	 * block sets the shared layout for any non-zero identity, and the branches below refine it.
	 */
	public void guildInfoShowHide()
	{
		if(mUser.getGuild().getIdentity()!=0){
			Log.d(TAG, "identity is not empty");
			mMyGuildInfoLayout.setVisibility(View.VISIBLE);
			mNewMemberLayout.setVisibility(View.GONE);
			mGuildInfoValue.setVisibility(View.VISIBLE); // 显示公会排行信息
			mGuildStatus.setVisibility(View.INVISIBLE);
			// identity不为空
			mCancelGuildBtn.setVisibility(View.GONE);
		}else{
			// Identity 0 means no guild, so only the new-member layout and the create button are
			// shown, and the method returns.
			mNewMemberLayout.setVisibility(View.VISIBLE);
			mMyGuildInfoLayout.setVisibility(View.GONE);
			mCreateGuildBtn.setVisibility(View.VISIBLE);
			mCancelGuildBtn.setVisibility(View.GONE);
			return;
		}
		
		// 显示取消创建
		if(mUser.getGuild().getIdentity()==1){
			mCancelGuild.setText("取消创建");
			holder.identity.setImageDrawable(getResources().getDrawable(R.drawable.founder));
			// Example: identity 1 with state 0 shows the cancel button and the status image, and
			// hides the management layout and the create button.
			if(mUser.getGuild().getState()==0){
				// 正在创建，显示取消创建按钮，状态为审核中，隐藏管理员功能布局
				mCancelGuildBtn.setVisibility(View.VISIBLE);
				mGuildInfoValue.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.GONE);
				mGuildStatus.setVisibility(View.VISIBLE);
			}else if(mUser.getGuild().getState()==1){
				// 创建成功后，隐藏取消创建、创建公会按钮, 显示管理功能布局 
				mCreateGuildBtn.setVisibility(View.GONE);
				mCancelGuildBtn.setVisibility(View.GONE);
				mGuildInfoValue.setVisibility(View.VISIBLE);
			}else if(mUser.getGuild().getState()==2){
				//显示创建公会按钮
				mNewMemberLayout.setVisibility(View.VISIBLE);
				mMyGuildInfoLayout.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.VISIBLE);
				mCancelGuildBtn.setVisibility(View.GONE);
			}else{
				// States other than 0, 1 and 2 fall back to the same new-member layout as state 2.
				mNewMemberLayout.setVisibility(View.VISIBLE);
				mMyGuildInfoLayout.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.VISIBLE);
				mCancelGuildBtn.setVisibility(View.GONE);
			}
		}else if(mUser.getGuild().getIdentity()==2){
			mCancelGuild.setText("取消加入");
			// Hidden first, then shown again below only for state 0.
			mCancelGuildBtn.setVisibility(View.GONE);
			holder.identity.setImageDrawable(getResources().getDrawable(R.drawable.general));
			if(mUser.getGuild().getState()==0){
				// 正在加入
				mCancelGuildBtn.setVisibility(View.VISIBLE);
				mGuildInfoValue.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.GONE);
				mGuildStatus.setVisibility(View.VISIBLE);
			}else if(mUser.getGuild().getState()==1){
				// 创建成功后，隐藏取消创建、创建公会按钮, 显示管理功能布局 
				mCreateGuildBtn.setVisibility(View.GONE);
				mCancelGuildBtn.setVisibility(View.GONE);
				mGuildInfoValue.setVisibility(View.VISIBLE);
			}else if(mUser.getGuild().getState()==2){
				//显示创建公会按钮
				mNewMemberLayout.setVisibility(View.VISIBLE);
				mMyGuildInfoLayout.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.VISIBLE);
				mCancelGuildBtn.setVisibility(View.GONE);
			}else{
				mNewMemberLayout.setVisibility(View.VISIBLE);
				mMyGuildInfoLayout.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.VISIBLE);
				mCancelGuildBtn.setVisibility(View.GONE);
			}
		}else{
			mNewMemberLayout.setVisibility(View.VISIBLE);
			mMyGuildInfoLayout.setVisibility(View.GONE);
			mCreateGuildBtn.setVisibility(View.VISIBLE);
			mCancelGuildBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		// Unregisters both receivers and closes the dialog. An exception from either unregister
		// call, such as one for a receiver that was never registered after an early return in
		// onDoCreateView, is only logged.
		try{
			mActivity.unregisterReceiver(mGetMyGuildInfoBroadcastReceiver);
			mActivity.unregisterReceiver(mSwitchToGuildListFragmentBroadcastReceiver);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				closeProgress(true);
			}
		}catch(Exception e)
		{
			Log.d(TAG, "onDestroy exception:" +e.toString());
		}
		
    }

	/**
	 * Inflates the view and loads the user. When the container exists and no saved state is given,
	 * it also creates both child fragments and binds every widget and listener into fields and the
	 * holder. It then sets the initial visibility, renders the cached guild info, shows the
	 * my-guild child, registers both receivers and starts a server fetch. Any exception is only
	 * logged, and the inflated view is still returned.
	 */
	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "onDoCreateView");
		View view = inflater.inflate(R.layout.guild_layout, container, false);
		Bundle bundle = getArguments();
		try {
			mActivity = getActivity();
			// The "zb" preferences hold the serialized TestUser under "mUser"; showGuildInfo and
			// the switch receiver reload it from the same place.
			userShare = new SharedPreferencesUtils(mActivity, "zb");
			mUser = (TestUser) userShare.getObject("mUser", null);
			if (view.findViewById(R.id.guild_container_fragment) != null) {
				// A restored instance returns the view right away, so none of the widgets,
				// listeners, receivers or the fetch below are set up.
				if (savedInstanceState != null) {
					Log.d(TAG, "savedInstanceState is not null.");
					return view;
				}

				myGuildFragment = new MyGuildFragment();
				myGuildFragment.setArguments(bundle);
				guildListFragment = new GuildListFragment();
				guildListFragment.setArguments(bundle);

				//创建公会、取消创建
				mCreateGuildBtn = (LinearLayout)view.findViewById(R.id.btn_create_guild);
				mCreateGuildBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// 0 means the user may not create a guild yet. In that case the dialog
						// offers a web page for a resume-based route instead of
						// GuildCreateActivity.
						if( mCreateGuildEnable==0){
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle("创建公会");
							builder.setMessage("您未达到创建公会的等级，欢迎认真完成众测任务提升等级后再来创建公会！\n\n"
									+ "QQ众测对有专业测试或外团管理经验者提供了创建公会绿色通道，您是否愿意通过投递简历方式开通绿色通道？");
							builder.setPositiveButton("愿意", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();// 对话框消失
									// 显示加载web页面
									Intent intent = new Intent(mActivity,
											SafeWebActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("title", "投递简历创建公会");
									bundle.putString("url", "https://task.example/index.php/appWebResumeGuide?");//公会简历投递指引
									// Passes the current user to the web page.
									bundle.putSerializable("user", mUser);
									intent.putExtras(bundle);
									startActivity(intent); // 启动
								}
							});
							builder.setNegativeButton("取消", null);						
							builder.create().show();
						}else{
							Intent createGuildIntent = new Intent(getContext(), GuildCreateActivity.class);
							Bundle mBundle = new Bundle();
							createGuildIntent.putExtras(mBundle);
							startActivity(createGuildIntent);
						}
					}
				});
				

				mCancelGuildBtn = (LinearLayout)view.findViewById(R.id.btn_cancel_create);
				mCancelGuildBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String str = "";
						// The wording follows the identity: 1 cancels a creation, 2 cancels a
						// join, and any other value leaves the verb empty.
						if(mUser.getGuild().getIdentity()==1){
							str = "创建";
						}else if(mUser.getGuild().getIdentity()==2){
							str = "加入";
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("取消" + str +"公会");
						builder.setMessage("确定要取消" + str + "公会吗？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();// 对话框消失
								// Runs only after the user confirms; the task uses this fragment
								// for mUser, the progress dialog and the activity.
								new CancelGuildFromServerTask(GuildFragment.this).execute();
							}
						});
						builder.setNegativeButton("取消", null);						
						builder.create().show();
					}
				});
				
				mCancelGuild = (TextView)view.findViewById(R.id.guild_display_text);				
				mJoinGuildBtnLayout = (LinearLayout)view.findViewById(R.id.btn_join_guild_layout);
				mGuildUpperNoticeLayout = (LinearLayout)view.findViewById(R.id.guild_upper_notice_layout);
				mCreateJoinDivision = (View)view.findViewById(R.id.guild_info_division);
				mJoinGuildBtn = (LinearLayout)view.findViewById(R.id.btn_join_guild);
				mJoinGuildBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent();  
						intent.setAction(mSwitchAction);
						// Sent as a broadcast; SwitchToGuildListFragmentBroadcastReceiver reloads
						// the user and clicks the ranking tab.
						mActivity.sendBroadcast(intent);
					}
				});
				
				mGuildRuleBtn = (TextView)view.findViewById(R.id.guild_rule);
				mGuildRuleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {

						// 显示加载web页面
						Intent intent = new Intent(mActivity,
								SafeWebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", "公会规则说明");
						bundle.putString("url", "https://task.example/index.php/appWebGuildRule?");//公会规则说明页面
						bundle.putSerializable("user", mUser);
						intent.putExtras(bundle);
						startActivity(intent); // 启动
					}
				});
				
				// 设置缺省图片
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_game_thumb) 
						// 设置图片下载期间显示的图片
						.showImageForEmptyUri(R.drawable.default_game_thumb)
						// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.default_game_thumb)
						// 设置图片加载/解码过程中错误时候显示的图片
						.cacheInMemory(true)
						// 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true)
						// 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true)
						// 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.bitmapConfig(Bitmap.Config.RGB_565)
						// 设置图片的解码类型
						.build();

				mMyGuildInfoLayout = (LinearLayout)view.findViewById(R.id.start_info_layout);
				mNewMemberLayout = (LinearLayout)view.findViewById(R.id.new_member_layout);
				mGuildInfoValue = (LinearLayout)view.findViewById(R.id.btn_guild_mng_layout); // 对应于管理、活动布局
				mGuildBaseinfoLayout = (LinearLayout)view.findViewById(R.id.btn_guild_baseinfo);
				// 绑定视图，数据
				holder = new GuildViewHolder(this);
				holder.guildName = (TextView) view.findViewById(R.id.guild_name);
				holder.guildDeclaration = (TextView) view.findViewById(R.id.guild_declaration);
				holder.guildIcon = (ImageView) view.findViewById(R.id.guild_icon_image);
				holder.memberCount = (TextView) view.findViewById(R.id.guild_member_value);
				holder.experience = (TextView) view.findViewById(R.id.guild_experience_value);
				holder.rank = (TextView) view.findViewById(R.id.guild_rank_value);
				holder.rankScore = (TextView) view.findViewById(R.id.guild_score);
				holder.qqGroup = (TextView) view.findViewById(R.id.guild_qq_group);
				holder.identity = (ImageView) view.findViewById(R.id.guild_identity);
				holder.guildInfoMore = (TextView) view.findViewById(R.id.guild_info_text);
				holder.guildUpperNotice = (TextView) view.findViewById(R.id.guild_upper_notice);
				mGuildStatus = (ImageView)view.findViewById(R.id.user_info_status);
				
				mButtonMyGuild = (Button) view
						.findViewById(R.id.guild_info_button);
				mButtonGuildRank = (Button) view
						.findViewById(R.id.guild_ranking_button);

				mButtonMyGuild.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.d(TAG,
								"start to click my guild button, user info: "
										+ mUser.toString());
						// Moves from the ranking child to the my-guild child, shows the join row
						// and the declaration, then requests a refresh of the guild info.
						switchContent(mOldFragment, guildListFragment, myGuildFragment);
						showCreateOrJoinBtn(1);
						Intent intent = new Intent();  
						intent.setAction(mAction);
						mActivity.sendBroadcast(intent);
						
					}

				});

				mButtonGuildRank.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Mirror of the my-guild tab: shows the ranking child, swaps the
						// declaration for the overtaking notice, and requests a refresh.
						switchContent(mOldFragment, myGuildFragment, guildListFragment);
						showCreateOrJoinBtn(2);
						Intent intent = new Intent();  
						intent.setAction(mAction);
						mActivity.sendBroadcast(intent);
						
					}
				});

			}
			
			// 初始化布局显示界面
			mMyGuildInfoLayout.setVisibility(View.GONE);
			mNewMemberLayout.setVisibility(View.GONE);
			mGuildStatus.setVisibility(View.INVISIBLE);
			// Renders the user loaded from preferences before the server answers; the fetch
			// started below replaces it.
			showGuildInfo(holder);
			// Starts on the my-guild child, with guildListFragment as the fragment being left.
			switchContent(mOldFragment, guildListFragment, myGuildFragment);
			mGetMyGuildInfoBroadcastReceiver = new GetMyGuildInfoBroadcastReceiver(this);
	    	// Both the list fragment's action and this fragment's own action trigger a guild-info
	    	// fetch.
	    	IntentFilter intentfilter = new IntentFilter(GuildListFragment.mAction);
	    	intentfilter.addAction(GuildFragment.mAction);
	    	mActivity.registerReceiver(mGetMyGuildInfoBroadcastReceiver, intentfilter);
	    	
	    	mSwitchToGuildListFragmentBroadcastReceiver = new SwitchToGuildListFragmentBroadcastReceiver(this);
	    	IntentFilter switchfilter = new IntentFilter(mSwitchAction);
	    	mActivity.registerReceiver(mSwitchToGuildListFragmentBroadcastReceiver, switchfilter);
			
			// Initial fetch; its onPreExecute shows the progress dialog.
			GetMyGuildInfoFromServerTask task = new GetMyGuildInfoFromServerTask(this, holder);
			task.execute();
			// 设置无焦点软键盘隐藏
			setupHideKewyboard(mActivity, view);
			
		} catch (Exception e) {
			Log.d(TAG, "onDoCreateView error:" + e.toString());
		}

		return view;
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        // Each resume broadcasts mAction, so the registered receiver fetches the guild info again
        // every time the fragment comes back.
        try{
        	DeviceUtil.checkNetwork(mActivity);
        	Intent intent = new Intent();
			intent.setAction(mAction);
			mActivity.sendBroadcast(intent);
        }catch(Exception e)
        {
        	Log.d(TAG, "on resume error: " + e.toString());
        }
    }
    
    
	// 点击我的公会或者公会排行时，显示或隐藏创建及加入公会
	public void showCreateOrJoinBtn(int type) {
		// Type 1 is the my-guild tab and any other value is the ranking tab. The two branches set
		// the same four views to opposite visibility.
		if (type == 1) //mButtonMyGuild被点击
		{
			mJoinGuildBtnLayout.setVisibility(View.VISIBLE);
			holder.guildDeclaration.setVisibility(View.VISIBLE);
			mGuildUpperNoticeLayout.setVisibility(View.GONE);
			mCreateJoinDivision.setVisibility(View.VISIBLE);

		} else { //mButtonGuildRank被点击
			mJoinGuildBtnLayout.setVisibility(View.GONE);
			holder.guildDeclaration.setVisibility(View.GONE);
			mGuildUpperNoticeLayout.setVisibility(View.VISIBLE);
			mCreateJoinDivision.setVisibility(View.GONE);
		}
		
	}
	
	// 显示公会相关的信息
	public void showGuildInfo(GuildViewHolder holder) {

		// Reloads mUser from preferences, so the views show whatever TestUser is stored there. It
		// then fills the holder and calls guildInfoShowHide at the end.
		mUser =  (TestUser) userShare.getObject("mUser", null);
		Log.d(TAG, "guild info: " + mUser.getGuild().toString());
		holder.guildDeclaration.setText(mUser.getGuild().getDeclaration());
		// The notice appears only with a non-empty upper guild name, a positive experience gap, a
		// rank above 1 and state 1. For example, gap 120, rankScore 3 and name "A" read as 120
		// experience short of overtaking place 2, guild A.
		if("".equals(mUser.getGuild().getUpperGuildName()) || 0 >= mUser.getGuild().getUpperGuildDiffExperience()
				|| 1 >= mUser.getGuild().getRankScore() || 1 != mUser.getGuild().getState()){
			holder.guildUpperNotice.setText("");
		}else{
			String  str = "还差<font color='#FF0000'>" 
					+ mUser.getGuild().getUpperGuildDiffExperience() + "</font>经验值赶超第<font color='#FF0000'>" 
					+ String.valueOf(mUser.getGuild().getRankScore() - 1)
					+ "</font>名公会<font color='#FF0000'>" 
					+ mUser.getGuild().getUpperGuildName() + "</font>";
			holder.guildUpperNotice.setText(Html.fromHtml(str));
		}
		
		// For example, 12 members with a limit of 50 shows "12/50"; experience is shown the same
		// way against rankMaxExperience.
		holder.memberCount.setText(String.valueOf(mUser.getGuild().getUserNum()) + "/"
				+ String.valueOf(mUser.getGuild().getUserNumLimit()));
		holder.experience.setText(String.valueOf(mUser.getGuild().getExperience())
				+ "/" + String.valueOf(mUser.getGuild().getRankMaxExperience()));
		if(mUser.getGuild().getState() == 0){ // 公会审核中
			holder.rank.setVisibility(View.GONE);
			
		}else{
			// The level is shown as "(LvN)" only once the guild is no longer in state 0.
			holder.rank.setVisibility(View.VISIBLE);
			holder.rank.setText("(Lv" + String.valueOf(mUser.getGuild().getRank()) + ")");
		}
		
		holder.guildName.setText(mUser.getGuild().getName());
		holder.qqGroup.setText(mUser.getGuild().getQqGroup() + "(QQ群号)");
		
		// 点击信息布局，打开公会详情
		mGuildBaseinfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, GuildInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("guildId", mUser.getGuild().getId());

				bundle.putInt("isMember", 1); // 是会员
				intent.putExtras(bundle);
				startActivity(intent);

			}

		});
		
		// 点击会标进入公会信息		
		holder.guildIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, GuildInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("guildId", mUser.getGuild().getId());
				bundle.putInt("isMember", 1); // 是会员
				intent.putExtras(bundle);
				startActivity(intent);
				
			}	

		});
		
		// The badge URL is loaded with the options built in onDoCreateView, which show the default
		// thumbnail while loading, for an empty URL and on failure.
		ImageLoader.getInstance().displayImage(
				mUser.getGuild().getBadge(),
				holder.guildIcon, options);
		// A rankScore of 10 or more is shown as outside the top ten; for example, 4 is shown as
		// place 4.
		if(mUser.getGuild().getRankScore()>=10){
			holder.rankScore.setText(String.valueOf("10名以外")); 
		}else{
			holder.rankScore.setText("第" + String.valueOf(mUser.getGuild().getRankScore()) + "名"); 
		}
		
		// 根据公会身份和状态调整我的公会的显示布局
		guildInfoShowHide();
	}
	
	/**
	 * Builds a non-cancelable dialog only once and shows it on each call; each task pairs it with
	 * closeProgress.
	 */
	public void showProgress(){
		if(mLoadingDialog==null){
			ProgressDialog.Builder builder = new ProgressDialog.Builder(mActivity);
			mLoadingDialog = builder.create();
			mLoadingDialog.setMessage("请稍候...");
			mLoadingDialog.setCancelable(false);
		}
		mLoadingDialog.show();
	}

	
}
