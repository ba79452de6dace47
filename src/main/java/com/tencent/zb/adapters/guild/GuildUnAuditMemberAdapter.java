/*
 * Shows guild members who have asked to join, one row per member, with nick and uin, experience,
 * rank, avatar, an audit button and a selection check box. The two-argument setMembers supplies
 * the list and a selection map keyed by uin; getView reads that map for every row, so it must be
 * set before the list is drawn, and the check box listener writes back into it. Tapping the button
 * on a pending row opens a dialog to pass, or to reject with a reason, and then starts a SyncAudit
 * task. The task shows the shared progress dialog, posts the decision, and then either stores the
 * new status and refreshes the list or shows the server's message.
 */
package com.tencent.zb.adapters.guild;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildMember;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公会待审核成员列表
 */
public class GuildUnAuditMemberAdapter extends BaseAdapter {
    public static final String TAG = "GuildUnAuditMemberAdapter";

    /**
     * Used as the context for inflating rows, reading resources and building dialogs and toasts;
     * showProgress also checks whether it is finishing.
     */
    public Activity mActivity;
    public List<GuildMember> mMembers;
    /**
     * Sent with every audit request as the acting user.
     */
    public TestUser mUser;

    /**
     * Created on first use and then reused by every SyncAudit task, so only one progress dialog
     * exists per adapter.
     */
    public ProgressDialog mLoadingDialog;
    /**
     * Selection state keyed by member uin; a uin with no entry is drawn unchecked, and an entry is
     * added the first time its box is toggled.
     */
    public Map<String, Boolean> isSelected;

    public GuildUnAuditMemberAdapter(Activity activity, TestUser testUser) {
        this.mActivity = activity;
        this.mUser = testUser;
    }

    /**
     * Leaves isSelected as it was, so the map from an earlier two-argument call stays in use.
     */
    public void setMembers(List<GuildMember> members) {
        this.mMembers = members;
    }

    /**
     * 含有check box
     * @param members 公会成员列表数据
     * @param isSelected 选择的
     */
    public void setMembers(List<GuildMember>members, Map<String, Boolean> isSelected) {
        this.mMembers = members;
        this.isSelected = isSelected;
    }

    /**
     * Clears the memory cache of the ImageLoader singleton, which holds every image it has cached,
     * not only this list's avatars.
     */
    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Builds the dialog only once, and does not show it while the activity is finishing, because
     * its window is being torn down.
     */
    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity)
                    .create();
        }
        if (!mActivity.isFinishing())
            mLoadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so it can run after
     * either result of a task.
     */
    public void closeProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Holds one row's view lookups and is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    public final class ViewHolder {
        public TextView memberName;
        public ImageView memberAvatar;
        public ImageView experienceIcon;
        public TextView experience;
        public ImageView rankIcon;
        public TextView rank;
        public Button auditBtn;
        public SmoothCheckBox memberSelect;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be attached before setMembers is called.
        return this.mMembers != null ? mMembers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when there is no recycled view, then rebinds every field, button state
     * and listener, because a recycled row still shows the previous member.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mActivity, R.layout.guild_member_unaudit_item, null);
            holder.memberName = (TextView) convertView.findViewById(R.id.member_nick);
            holder.memberAvatar = (ImageView) convertView.findViewById(R.id.member_avatar);
            holder.experience = (TextView) convertView.findViewById(R.id.experience);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.auditBtn = (Button) convertView.findViewById(R.id.audit_btn);
            holder.memberSelect = (SmoothCheckBox) convertView.findViewById(R.id.member_select);

            // The typeface is applied once, when the row is inflated; recycled rows keep it.
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GuildMember member = (GuildMember) getItem(position);
        Log.d(TAG, "member info:" + member.toString());
        holder.experience.setText(String.valueOf(member.getExperience()));
        holder.rank.setText(member.getBigRankName() + member.getSmallRankName());
        // For nick "abc" and uin "123" the label reads "abc(123)".
        holder.memberName.setText(member.getNick() + "(" + String.valueOf(member.getUin() + ")"));
        /**
         * 审核状态 0：待审核 1：同意 其他：拒绝
         */
        if (member.getStatus() == 0) {
            // Each branch sets text, colour, background and enabled state, so nothing from a
            // recycled row's earlier member carries over.
            holder.auditBtn.setText("审核");
            holder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
            holder.auditBtn.setBackgroundResource(R.drawable.green_bt_default);
            holder.auditBtn.setEnabled(true);
        } else
            if (member.getStatus() == 1) {
                holder.auditBtn.setText("已通过");
                holder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
                holder.auditBtn.setBackgroundResource(R.drawable.white_bt_states);
                holder.auditBtn.setEnabled(false);
            } else {
                holder.auditBtn.setText("已拒绝");
                holder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
                holder.auditBtn.setBackgroundResource(R.drawable.white_bt_states);
                holder.auditBtn.setEnabled(false);
            }
        // holder is assigned in both branches above, so this final copy lets the click listener
        // capture it and hand it to SyncAudit.
        final ViewHolder finalHolder = holder;
        holder.auditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog content is inflated again on every tap, so each dialog starts with no
                // option chosen and an empty reason.
                final LinearLayout mView = (LinearLayout) View.inflate(mActivity, R.layout.guild_memberjoin_audit_alert, null);
                final TextView nickView = (TextView) mView.findViewById(R.id.member_nick);
                final TextView accountView = (TextView) mView.findViewById(R.id.member_account);
                final TextView experienceView = (TextView) mView.findViewById(R.id.member_experience);
                final TextView rankView = (TextView) mView.findViewById(R.id.member_rank);
                final RadioGroup mAuditResult = (RadioGroup)mView.findViewById(R.id.audit_result);
                final RadioButton passButton = (RadioButton)mView.findViewById(R.id.audit_pass);
                final RadioButton rejectButton = (RadioButton)mView.findViewById(R.id.audit_reject);
                final EditText mRejectReason = (EditText)mView.findViewById(R.id.reject_reason);
                // The reason box starts hidden and is shown only while the reject option is
                // tapped; tapping pass hides it again.
                mRejectReason.setVisibility(View.GONE);
                passButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRejectReason.setVisibility(View.GONE);
                    }
                });
                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRejectReason.setVisibility(View.VISIBLE);
                    }
                });
                nickView.setText(member.getNick());
                accountView.setText(String.valueOf(member.getUin()));
                experienceView.setText(String.valueOf(member.getExperience()));
                rankView.setText(member.getBigRankName() + member.getSmallRankName());
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle("加入公会审核")
                        .setContentView(mView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // RadioGroup returns -1 when no option is checked.
                                if (mAuditResult.getCheckedRadioButtonId() == -1) {// 判断是否有选择内容
                                    Toast.makeText(mActivity, "请选择审核意见！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                RadioButton radio = (RadioButton) mView.findViewById(mAuditResult.getCheckedRadioButtonId());// 获取选定的选项
                                // The reason is read before the choice is known; a pass then
                                // replaces it with "同意", so only a reject sends typed text.
                                String opinionDesc = mRejectReason.getText().toString();
                                // The opinion is chosen by matching the radio label: "同意" gives 1,
                                // "拒绝" gives 2, and any other label leaves 0. The labels in the
                                // layout must match these strings exactly.
                                int opinion = 0;
                                if("同意".equals(radio.getText())) {
                                    opinion = 1;
                                    opinionDesc = "同意";
                                } else
                                    if("拒绝".equals(radio.getText())){
                                        opinion = 2;
                                    }
                                // A reject needs a non-empty reason: choosing reject with an empty
                                // box shows a toast and sends nothing.
                                if(opinion == 2 && (opinionDesc == null || "".equals(opinionDesc))) {
                                    Toast.makeText(mActivity, "请填写拒绝原因！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                dialog.dismiss();
                                // The row's holder goes with the task so onPostExecute can change
                                // this row's button.
                                new SyncAudit(member, opinion, opinionDesc, finalHolder).execute();
                            }
                        })
                        .setNegativeButton("取消", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        Log.d(TAG, holder.memberSelect.toString());
        // Clearing the listener first stops the setChecked calls below from firing the previous
        // member's listener, which would write into isSelected under that member's uin.
        holder.memberSelect.setOnCheckedChangeListener(null);
        if (holder.memberSelect.isChecked()) {
            holder.memberSelect.setChecked(true);
        } else {
            holder.memberSelect.setChecked(false);
        }
        // A uin with no entry in the map is drawn unchecked.
        if (isSelected.get(member.getUin()) != null)
            holder.memberSelect.setChecked(isSelected.get(member.getUin()));
        else
            holder.memberSelect.setChecked(false);
        // The new listener captures this row's member, so a toggle is stored under this uin.
        holder.memberSelect.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox smoothCheckBox, boolean isChecked) {
                isSelected.put(member.getUin(), isChecked);
                Log.d(TAG, "feedback check box uin: " + member.getUin());
                Log.d(TAG, "feedback check box is checked: " + isChecked);
            }
        });

        // The options are rebuilt on every bind. The loading drawable serves as the placeholder
        // while loading, for an empty URI and on failure.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.loading);
        builder.showImageForEmptyUri(R.drawable.loading);
        builder.showImageOnFail(R.drawable.loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving avatar memory at
        // the cost of the alpha channel.
        builder.bitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型
        options = builder.build();

        // The avatar loads asynchronously and comes from the memory or disk cache when one holds
        // it.
        ImageLoader.getInstance().displayImage(member.getAvatar(), holder.memberAvatar, options);
        return convertView;

    }

    /**
     * Overwritten by each getView call and read right after it is built.
     */
    public DisplayImageOptions options;

    /**
     * Sends one audit decision. onPreExecute and onPostExecute run on the UI thread, and the
     * request runs on a background thread.
     */
    public class SyncAudit extends AsyncTask<Void, Void, Boolean> {
        public GuildMember member;
        public ViewHolder viewHolder;
        /**
         * Stays empty when the request fails before "msg" is read, so the failure dialog then
         * shows only its prefix.
         */
        public String auditMsg = "";
        public String opinionDesc = "";
        public int opinion = 0;

        public SyncAudit(GuildMember member, int opinion, String opinionDesc, ViewHolder holder) {
           this.member = member;
           this.viewHolder = holder;
           this.opinion = opinion;
           this.opinionDesc = opinionDesc;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncAudit start");
            boolean result = false;
            try {
                JSONObject jObj = GuildHttpRequest.auditMemberFromRemote(mUser, member.getUin(), opinion, opinionDesc);
                if (jObj != null)
                    Log.d(TAG, "audit result:" + jObj.toString());
                int resultCode = jObj.getInt("result");
                auditMsg = jObj.getString("msg");
                Log.d(TAG, "SyncAudit result:" + resultCode);
                result = resultCode == 0;
            } catch (Exception e) {
                Log.e(TAG, "SyncAudit response is unknow", e);
            }
            if(result){
                Log.d(TAG, "audit success.");
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean) {
                // The member keeps its new status, and the rebind puts it on the member's own row.
                member.setStatus(opinion);
                // Rebinding redraws each visible row from its member's status, using the branches
                // in getView.
                notifyDataSetChanged();
                viewHolder.auditBtn.setText("已审核");
                viewHolder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
                viewHolder.auditBtn.setBackgroundResource(R.drawable.white_bt_states);
                viewHolder.auditBtn.setEnabled(false);
                Log.d(TAG, "SyncAudit success");
            } else {
                // Shows the server's "msg" when the server answered but refused the decision.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("审核失败: " + auditMsg.toString())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            // Runs after either branch, closing the dialog opened in onPreExecute.
            closeProgress();
        }
    }
}
