/*
 * Groups the My tab's tests into nested Robolectric classes under the Enclosed runner, each with
 * its own data. Seeded uses the default seed. ManyTesters rewrites the seed. Newbie and Veteran
 * sign in as other accounts by overriding account(). The base MyTab keeps the controller of each
 * activity it starts so that returnTo can replay pause and resume. It also holds the repeated
 * steps: opening the tab, building list rows, finding dialogs by text, pulling for the next page,
 * reading the server's API directly as the tester, exchanging gifts and saving the profile. Tests
 * act through the screens and then check both the views and the server's JSON.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.luck.picture.lib.PictureSelectorActivity;
import com.tencent.zb.activity.about.AboutActivity;
import com.tencent.zb.activity.about.CrowdFeedbackActivity;
import com.tencent.zb.activity.about.CrowdFeedbackListActivity;
import com.tencent.zb.activity.gift.GiftExchangeDetailActivity;
import com.tencent.zb.activity.gift.GiftHistActivity;
import com.tencent.zb.activity.gift.GiftListActivity;
import com.tencent.zb.activity.integral.IntegralHistActivity;
import com.tencent.zb.activity.integral.IntegralRankActivity;
import com.tencent.zb.activity.login.QuickLoginActivity;
import com.tencent.zb.activity.rank.ProductRankWeexActivity;
import com.tencent.zb.activity.rank.UserMonthRankWeexActivity;
import com.tencent.zb.activity.user.UserInfoActivity;
import com.tencent.zb.fragment.my.MyFragment;
import com.tencent.zb.utils.CookieUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.webview.SafeWebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The My tab: summary, points and rank, gifts, profile, about and feedback, rank pages, help and logout. */
@RunWith(Enclosed.class)
public class MyTabTest {

    /**
     * Steps shared by the nested test classes, which each sign in and open the My tab before
     * acting.
     */
    abstract static class MyTab extends AppDriver {
        /**
         * Keyed by activity instance and filled only by the start override below, so returnTo
         * works only on activities started that way; for others, get returns null.
         */
        final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

        @Override
        protected <T extends Activity> T start(Class<T> type, Intent intent) {
            System.out.println("activity: " + type.getName());
            // setup() takes the activity through create, start and resume, so the returned
            // activity is ready to use. The printed name marks each launch in the test output.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        }

        /** Back on a screen after another one closed: Android pauses and resumes it. */
        void returnTo(Activity activity) {
            // Pausing and then resuming copies what Android does when a screen on top closes,
            // which lets onResume refresh the screen.
            controllers.get(activity).pause().resume();
        }

        MyFragment myTab(MainTabActivity main) {
            ((ViewGroup) main.findViewById(R.id.mainTab)).getChildAt(3).performClick();
            settle();
            return main.mMyFragment;
        }

        static View row(AdapterView<?> list, int position) {
            // Builds the row from the adapter with no view to reuse, so a position works even when
            // it is off screen, unlike getChildAt.
            return list.getAdapter().getView(position, null, list);
        }

        /** The newest dialog still showing that holds the text. */
        Dialog dialogWith(String text) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans from the end of the shown list so the newest match wins. It returns null when
            // no shown dialog holds the text.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (findText(shown.get(i), text) != null) {
                    return shown.get(i);
                }
            }
            return null;
        }

        /** Waits for the dialog that shows the text and taps the button in it. */
        void tapInDialog(String text, String button) {
            waitFor("dialog with " + text, () -> dialogWith(text) != null);
            // The dialog is looked up again after the wait, and the button is found by its text
            // inside it.
            findText(dialogWith(text), button).performClick();
        }

        /** Drags the list up past its end, as a tester asks for the next page. */
        void pullUp(PullToRefreshBase<?> view, Adapter adapter) {
            // The count taken before the pull must not shrink. An equal count still passes, so a
            // pull past the last page is allowed.
            int before = adapter.getCount();
            AbsListView list = (AbsListView) view.getRefreshableView();
            list.setSelection(before - 1);
            settle();
            long t = SystemClock.uptimeMillis();
            // A drag from y 600 through 300 to 100 over 100 ms, all in one gesture with the same
            // down time, makes the view start its load.
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
            view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
            view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
            waitFor("next page", () -> !view.isRefreshing());
            assertTrue("pulled more than " + before, adapter.getCount() >= before);
        }

        /** The server's reply to a plain GET of an endpoint as this tester. */
        JSONObject api(String name) throws Exception {
            // The openid cookie carries account(), so the reply is the signed-in tester's data.
            // The body is decoded as UTF-8 JSON, and an error status throws from getInputStream.
            HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/index.php/api/" + name).openConnection();
            conn.setRequestProperty("Cookie", "openid=" + account());
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        GiftListActivity gifts(MyFragment my) {
            my.mMyMenuGift.performClick();
            GiftListActivity gifts = next(GiftListActivity.class);
            // Waits until at least one gift is listed. The first page shows 9, so positions 9 and
            // above need a pullUp first.
            waitFor("gifts", () -> gifts.mAdapter.getCount() > 0);
            return gifts;
        }

        /** Taps 兑换 on the gift in the given cell of the list. */
        void exchange(GiftListActivity gifts, int position) {
            // Clicks the exchange button on a row built fresh from the adapter, not on the row
            // drawn on screen.
            row(gifts.mPullRefreshGridView.getRefreshableView(), position).findViewById(R.id.gift_exchange_btn).performClick();
        }

        void logOutAndSignInAgain(MainTabActivity main, MyFragment my) {
            // The cookie is set first so the test can see logout remove it.
            CookieUtil.setCookie(main, UserUtil.getUser(main));
            assertNotNull(CookieManager.getInstance().getCookie("crowdtest.example"));
            my.mLogoutBtn.performClick();
            tapInDialog("确认注销吗？", "确定");
            assertTrue(main.isFinishing());
            // Logout must clear every key in the "zb" preferences except acceptCrowdAgreement.
            assertEquals("[acceptCrowdAgreement]", app.getSharedPreferences("zb", 0).getAll().keySet().toString());
            assertNull(CookieManager.getInstance().getCookie("crowdtest.example"));
            // Each getNextStoppedService call takes the next stopped service, so these two asserts
            // also fix the order in which the services stopped.
            assertEquals("UpdateCrowdService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName().substring(10));
            assertEquals("UpMarqueeService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName().substring(10));
            // After logout the app goes through the splash screen to quick login.
            next(SplashActivity.class);
            next(QuickLoginActivity.class);
        }

        /** Fills the profile form (entering edit mode first when the screen shows 编辑) and taps 完成. */
        UserInfoActivity saveProfile(UserInfoActivity info, String realName, String phone, String idCard, String address) {
            // Waits until the screen is open and the confirm button shows text. That text tells
            // view mode (编辑) from edit mode (完成).
            waitFor("profile loaded", () -> !info.isFinishing() && info.mConfirm.getText().length() > 0);
            settle();
            if ("编辑".contentEquals(info.mConfirm.getText())) {
                info.mConfirm.performClick();
                waitFor("edit mode", () -> "完成".contentEquals(info.mConfirm.getText()) && info.mRealName.isShown());
                settle();
            }
            info.mRealName.setText(realName);
            info.mPhone.setText(phone);
            info.mIdCard.setText(idCard);
            info.mAddress.setText(address);
            // Returns as soon as 完成 is tapped; callers wait for the success or failure dialog
            // themselves.
            info.mConfirm.performClick();
            return info;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Seeded extends MyTab {

        @Test
        public void summaryShowsTheServersPointsRankTasksAndVerification() {
            MyFragment my = myTab(signIn());
            // The summary fills in after a load, so the test waits for the seeded 1210 points
            // before reading the other fields.
            waitFor("summary", () -> "1210".contentEquals(my.mIntegral.getText()));
            assertEquals("小测", my.mUserName.getText().toString());
            assertEquals("1310", my.mExperience.getText().toString());
            assertEquals("14", my.mTaskOver.getText().toString());
            assertEquals("4", my.mUserIndex.getText().toString());
            assertEquals("白银二星", my.mRank.getText().toString());
            assertEquals("已实名认证", my.mCreditStatus.getText().toString());
        }

        @Test
        public void pointsHistoryNewestFirstAndRankWithItsRulesPage() {
            MyFragment my = myTab(signIn());
            my.mIntegralLayout.performClick();
            IntegralHistActivity hist = next(IntegralHistActivity.class);
            // mAdapter holds 4 entries, read here at positions 1 to 4 of the list's own adapter,
            // so position 0 of that adapter is not an entry.
            waitFor("history", () -> hist.mAdapter.getCount() == 4);
            ListView rows = hist.mPullRefreshListView.getRefreshableView();
            assertEquals("用例奖励", text(row(rows, 1), R.id.integral_detail));
            assertEquals("+10", text(row(rows, 1), R.id.test_integral_val));
            assertEquals("-100", text(row(rows, 2), R.id.test_integral_val));
            assertEquals("+500", text(row(rows, 4), R.id.test_integral_val));

            my.mRankLayout.performClick();
            IntegralRankActivity rank = next(IntegralRankActivity.class);
            waitFor("rank list", () -> rank.mRankListView.getAdapter() != null);
            assertEquals("第4名", rank.mUserRank.getText().toString());
            assertEquals("1310", rank.mMyExprience.getText().toString());
            assertEquals("白银二星", rank.mMyGrade.getText().toString());
            // Six testers are ranked; position 3 is this tester, matching 第4名.
            assertEquals(6, rank.mRankListView.getAdapter().getCount());
            assertEquals("闪电会长", text(row(rank.mRankListView, 0), R.id.test_user_name_val));
            assertEquals("黄金二星", text(row(rank.mRankListView, 0), R.id.test_grade_val));
            // Ordered by experience, as the rows show it: the veteran has fewer points but more experience.
            assertEquals("老兵", text(row(rank.mRankListView, 2), R.id.test_user_name_val));
            assertEquals("小测", text(row(rank.mRankListView, 3), R.id.test_user_name_val));

            rank.mIntegralDesc.performClick();
            SafeWebActivity rules = next(SafeWebActivity.class);
            assertEquals("积分说明", text(rules.getWindow().getDecorView(), R.id.txt_title));
            // The rules page is the shared web screen with its own title and URL.
            assertEquals("https://task.example/index.php/appWebIntegralDesc?&type=2",
                    shadowOf((WebView) rules.findViewById(R.id.browser)).getLastLoadedUrl());
        }

        @Test
        public void exchangeTakesPointsAndShowsInMyGiftsHistoryAndSummary() throws Exception {
            MainTabActivity main = signIn();
            MyFragment my = myTab(main);
            GiftListActivity gifts = gifts(my);
            assertEquals("1210", gifts.mIntegral.getText().toString());
            // The first page shows 9 gifts; one pull brings the tenth.
            assertEquals(9, gifts.mAdapter.getCount());
            pullUp(gifts.mPullRefreshGridView, gifts.mAdapter);
            assertEquals(10, gifts.mAdapter.getCount());

            // Gift 3 opens a confirm form filled in from the tester's profile.
            exchange(gifts, 3);
            waitFor("confirm form", () -> dialogWith("兑换确认") != null);
            View form = dialogWith("兑换确认").getWindow().getDecorView();
            assertEquals("众测T恤", text(form, R.id.gift_confirm_name_data));
            assertEquals("张三", text(form, R.id.gift_confirm_user_data));
            assertEquals("深圳市南山区科技园1号", text(form, R.id.gift_confirm_addr_data));
            tapInDialog("兑换确认", "确定");
            // Sharing opens the menu; tapping QQ must close it with no toast.
            tapInDialog("礼品兑换成功!", "分享给好友");
            assertTrue(gifts.mAdapter.menuWindow.isShowing());
            gifts.mAdapter.menuWindow.getContentView().findViewById(R.id.share_qq).performClick();
            assertFalse(gifts.mAdapter.menuWindow.isShowing());
            assertNull(ShadowToast.getTextOfLatestToast());

            gifts.mMyGift.performClick();
            GiftHistActivity mine = next(GiftHistActivity.class);
            // Two gifts at positions 1 and 2: the new one, not yet issued, and an older issued one
            // that shows its detail.
            waitFor("my gifts", () -> mine.mAdapter.getCount() == 2);
            ListView list = mine.mPullRefreshListView.getRefreshableView();
            View issued = row(list, 2);
            assertEquals("已发放", text(issued, R.id.state));
            assertEquals("an issued gift shows its detail", View.VISIBLE, issued.findViewById(R.id.detail).getVisibility());
            list.performItemClick(row(list, 1), 1, 0);
            GiftExchangeDetailActivity detail = next(GiftExchangeDetailActivity.class);
            assertEquals("众测T恤", detail.mGiftName.getText().toString());
            assertEquals("300", detail.mIntegral.getText().toString());
            assertEquals("未发放", detail.mGiftStatus.getText().toString());
            assertEquals("张三", detail.mRecipient.getText().toString());
            assertEquals(View.VISIBLE, detail.mRecipientLayout.getVisibility());

            // The exchange now leads the history, which grows from 4 to 5 rows.
            gifts.mIntegralHistory.performClick();
            IntegralHistActivity hist = next(IntegralHistActivity.class);
            waitFor("history", () -> hist.mAdapter.getCount() == 5);
            View top = row(hist.mPullRefreshListView.getRefreshableView(), 1);
            assertEquals("兑换众测T恤", text(top, R.id.integral_detail));
            assertEquals("-300", text(top, R.id.test_integral_val));

            // Closing the gift list and resuming main refreshes the summary: 1210 - 300 = 910, the
            // same total the server reports.
            gifts.finish();
            returnTo(main);
            waitFor("summary after the exchange", () -> "910".contentEquals(my.mIntegral.getText()));
            assertEquals(910, api("getUserInfo").getJSONObject("data").getInt("totalIntegral"));
        }

        @Test
        public void profileShowsAndSavesTheTestersDetails() throws Exception {
            MyFragment my = myTab(signIn());
            my.getView().findViewById(R.id.userinfo).performClick();
            UserInfoActivity info = next(UserInfoActivity.class);
            // The profile loads after the screen opens, so the test waits for the seeded phone
            // number.
            waitFor("profile", () -> "13800000001".contentEquals(info.mPhoneView.getText()));
            assertEquals("张三", info.mRealNameView.getText().toString());
            assertEquals("440300199001011234", info.mIdCardView.getText().toString());
            assertEquals("已实名认证", info.mCreditStatus.getText().toString());

            // The realName and idCard values are left as they were; only phone and address change.
            saveProfile(info, "张三", "13900000009", "440300199001011234", "深圳市福田区2号");
            waitFor("saved", () -> dialogWith("修改个人信息成功！") != null);
            waitFor("view mode again", () -> "深圳市福田区2号".contentEquals(info.mAddressView.getText()));
            assertEquals("13900000009", info.mPhoneView.getText().toString());
            JSONObject saved = api("getMyProfile").getJSONArray("data").getJSONObject(0);
            assertEquals("13900000009", saved.getString("phoneNo"));
            assertEquals("深圳市福田区2号", saved.getString("address"));
            // Checks the "Http" log tag: no GET URL it logged may contain the new phone number.
            assertTrue("the phone number and id card stay out of every URL", ShadowLog.getLogsForTag("Http").stream()
                    .noneMatch(l -> l.msg.startsWith("okHttpGet url") && l.msg.contains("13900000009")));
        }

        @Test
        public void appFeedbackWithTagAndImageThenMyFeedbackList() throws Exception {
            MyFragment my = myTab(signIn());
            my.mMyMenuAbout.performClick();
            AboutActivity about = next(AboutActivity.class);
            assertNotNull(findText(about.getWindow().getDecorView(), "版本 1.0.0.0"));
            findText(about.getWindow().getDecorView(), app.getString(R.string.about_feedback)).performClick();
            CrowdFeedbackActivity feedback = next(CrowdFeedbackActivity.class);

            feedback.mEditText.setText("界面");
            // Action 6 is EditorInfo.IME_ACTION_DONE, which turns the typed text into a tag chip.
            feedback.mEditText.onEditorAction(6);
            assertEquals("界面 x", ((TextView) feedback.mAddTagLayout.getChildAt(0)).getText().toString());

            // Writes one 20×20 PNG under DCIM so the picker lists exactly one file.
            File shot = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.png");
            shot.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(shot)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            feedback.onAddPicClickListener.onAddPicClick();
            // The picker runs with the intent the feedback screen asked for. Its result code and
            // intent are then handed back to the feedback screen as the activity result.
            Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
            PictureSelectorActivity picker = start(PictureSelectorActivity.class, pick);
            ListView files = (ListView) findList(picker.getWindow().getDecorView());
            waitFor("picker files", () -> files.getCount() == 1);
            files.performItemClick(files.getChildAt(0), 0, 0);
            findText(picker.getWindow().getDecorView(), "完成(1/8)").performClick();
            shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // The feedback can be sent only after the image upload has produced a URL.
            waitFor("upload", () -> feedback.mUploadedImgUrl.size() == 1);

            feedback.mFeedbackContent.setText("希望增加夜间模式");
            feedback.mFeedbackBtn.performClick();
            waitFor("thanks", () -> dialogWith("感谢您的宝贵意见^-^") != null);
            // The newest stored feedback carries the tag text and an image name that ends in the
            // file's own name.
            JSONObject stored = api("getFeedBacks").getJSONArray("data").getJSONObject(0);
            assertEquals("界面", stored.getString("tags"));
            assertTrue(stored.getString("imageUrl").endsWith("_shot.png"));

            feedback.mMyFeedback.performClick();
            CrowdFeedbackListActivity list = next(CrowdFeedbackListActivity.class);
            ListView rows = list.mPullRefreshListView.getRefreshableView();
            // Three positions: the new feedback at 1 and the older seeded one at 2.
            waitFor("my feedback", () -> rows.getAdapter().getCount() == 3);
            assertEquals("希望增加夜间模式", text(row(rows, 1), R.id.feedback_content));
            assertEquals("希望任务列表可以按积分排序", text(row(rows, 2), R.id.feedback_content));
        }

        @Test
        public void rankPagesHandTheirBundlesToWeex() {
            MyFragment my = myTab(signIn());
            my.mMyMenuMonthRank.performClick();
            // Each rank screen loads its own bundle from assets into a Weex instance, and the
            // rendered view is the container's only child.
            WeexBaseActivity month = next(UserMonthRankWeexActivity.class);
            assertEquals("月度之星", month.mTitleContent.getText().toString());
            assertEquals("file://assets/userMonthRank.js", month.mWXSDKInstance.getBundleUrl());
            // The activity's options map is the one handed to the instance.
            assertEquals(month.mOptions, month.mWXSDKInstance.getOptions());
            assertEquals(1, month.mContainer.getChildCount());

            my.mMyMenuProductScore.performClick();
            WeexBaseActivity product = next(ProductRankWeexActivity.class);
            assertEquals("用户满意度排行", product.mTitleContent.getText().toString());
            assertEquals("file://assets/productRank.js", product.mWXSDKInstance.getBundleUrl());
        }

        @Test
        public void helpPageThenLogoutClearsTheUserAndAsksForSignInAgain() {
            MainTabActivity main = signIn();
            MyFragment my = myTab(main);
            my.mMyMenuHelp.performClick();
            SafeWebActivity help = next(SafeWebActivity.class);
            assertEquals("帮助", text(help.getWindow().getDecorView(), R.id.txt_title));
            assertEquals("https://crowdtest.example/index.php/appWebHelpList?&type=2",
                    shadowOf((WebView) help.findViewById(R.id.browser)).getLastLoadedUrl());
            logOutAndSignInAgain(main, my);
        }
    }

    /** 100 testers with more experience than the tester, who has 25 more rows of points and no verification. */
    @RunWith(RobolectricTestRunner.class)
    public static class ManyTesters extends MyTab {
        @Override
        protected File seed() {
            // Seed changes: the first user loses verification; 25 rows of +10 points are added,
            // dated today; and 100 new testers get experience values from 5001 to 5100, all above
            // this tester's.
            return changedSeed(seed -> {
                seed.getJSONArray("users").getJSONObject(0).put("creditVerifyStatus", 0);
                JSONArray flow = seed.getJSONArray("integralFlow");
                for (int i = 1; i <= 25; i++) {
                    flow.put(new JSONObject().put("uin", "10001").put("integral", 10).put("experience", 10).put("type", 2)
                            .put("detail", "奖励" + i).put("integralAndOrSub", 1).put("daysAgo", 0));
                }
                for (int i = 1; i <= 100; i++) {
                    seed.getJSONArray("users").put(new JSONObject().put("uin", String.valueOf(20000 + i)).put("openid", "OPENID_" + i)
                            .put("nick", "高手" + i).put("avatar", ""));
                    flow.put(new JSONObject().put("uin", String.valueOf(20000 + i)).put("integral", 100).put("experience", 5000 + i)
                            .put("integralAndOrSub", 1));
                }
            });
        }

        @Test
        public void aRankOutsideTheTop100() {
            MyFragment my = myTab(signIn());
            // The summary shows 1210 + 25 × 10 = 1460.
            waitFor("summary", () -> "1460".contentEquals(my.mIntegral.getText()));
            // With more than 100 testers ahead, the summary shows "100+" instead of a number.
            assertEquals("100+", my.mUserIndex.getText().toString());
            assertEquals("未实名认证", my.mCreditStatus.getText().toString());

            my.mRankLayout.performClick();
            IntegralRankActivity rank = next(IntegralRankActivity.class);
            waitFor("rank list", () -> rank.mRankListView.getAdapter() != null);
            assertEquals("100名以外", rank.mUserRank.getText().toString());
            // Only the top 100 are listed. 高手100 holds 5100, the largest experience value added.
            assertEquals(100, rank.mRankListView.getAdapter().getCount());
            assertEquals("高手100", text(row(rank.mRankListView, 1), R.id.test_user_name_val));
        }

        @Test
        public void pointsHistoryPagesUntilItsLastRow() {
            MyFragment my = myTab(signIn());
            my.mIntegralLayout.performClick();
            IntegralHistActivity hist = next(IntegralHistActivity.class);
            // Pages hold 10 rows. The 4 history rows Seeded shows plus the 25 added make 29. So
            // the pulls give 10, 20 and then 29, and a pull after the last row adds nothing.
            waitFor("first page", () -> hist.mAdapter.getCount() == 10);
            pullUp(hist.mPullRefreshListView, hist.mAdapter);
            assertEquals(20, hist.mAdapter.getCount());
            pullUp(hist.mPullRefreshListView, hist.mAdapter);
            assertEquals(29, hist.mAdapter.getCount());
            pullUp(hist.mPullRefreshListView, hist.mAdapter);
            assertEquals(29, hist.mAdapter.getCount());
        }
    }

    /** OPENID_NEWBIE holds 50 points and no profile. */
    @RunWith(RobolectricTestRunner.class)
    public static class Newbie extends MyTab {
        @Override
        protected String account() {
            return "OPENID_NEWBIE";
        }

        @Test
        public void tooFewPointsAreRefusedAndExactlyEnoughExchange() throws Exception {
            GiftListActivity gifts = gifts(myTab(signIn()));
            // Gift 0 costs more than the 50 points held, so it is refused and no gift reaches the
            // server.
            exchange(gifts, 0);
            tapInDialog("亲，您的积分不够，当前积分：50", "确定");
            assertEquals(0, api("getMyGift").getInt("count"));

            // Gift 2's confirm dialog shows 50积分, which spends the whole 50 and leaves 0 points.
            exchange(gifts, 2);
            tapInDialog("50积分", "确定");
            waitFor("exchanged", () -> dialogWith("礼品兑换成功!") != null);
            assertEquals("红包5元", api("getMyGift").getJSONArray("data").getJSONObject(0).getString("giftName"));
            assertEquals(0, api("getUserInfo").getJSONObject("data").getInt("totalIntegral"));
        }
    }

    /** OPENID_VETERAN holds 800 points, no profile and no verification. */
    @RunWith(RobolectricTestRunner.class)
    public static class Veteran extends MyTab {
        @Override
        protected String account() {
            return "OPENID_VETERAN";
        }

        @Test
        public void verifiedOnlyGiftSendsToTheProfileAndOutOfStockIsRefused() throws Exception {
            GiftListActivity gifts = gifts(myTab(signIn()));
            // Gift 5 needs a complete, verified profile, so confirming sends the tester to the
            // profile screen already in edit mode.
            exchange(gifts, 5);
            tapInDialog("您的个人信息不完整或者未进行实名认证，请补充完整个人信息后再兑换！", "确定");
            UserInfoActivity info = next(UserInfoActivity.class);
            waitFor("edit mode", () -> "完成".contentEquals(info.mConfirm.getText()));
            assertTrue(info.mRealName.isShown());

            // Gift 9 is on the second page; it is out of stock, so the exchange fails and the 800
            // points stay as they were.
            pullUp(gifts.mPullRefreshGridView, gifts.mAdapter);
            exchange(gifts, 9);
            tapInDialog("兑换确认", "确定");
            waitFor("refused", () -> dialogWith("兑换失败！礼品已兑完") != null);
            assertEquals(0, api("getMyGift").getInt("count"));
            assertEquals(800, api("getUserInfo").getJSONObject("data").getInt("totalIntegral"));
        }

        @Test
        public void profileFieldsAreCheckedAndASavedProfileLetsAParcelGoOut() throws Exception {
            MyFragment my = myTab(signIn());
            GiftListActivity gifts = gifts(my);
            // With no profile, the exchange is refused for lack of recipient, address and phone.
            exchange(gifts, 3);
            tapInDialog("兑换确认", "确定");
            waitFor("no address", () -> dialogWith("兑换失败！请填写收货人、地址和电话") != null);

            my.getView().findViewById(R.id.userinfo).performClick();
            UserInfoActivity info = next(UserInfoActivity.class);
            // Each row holds name, phone, ID card and address, then the reason the failure dialog
            // must show. A blank address and an empty name give the same reason.
            String[][] bad = {{"", "13800000006", "110100198001011234", "北京市1号", "请填写姓名和地址"},
                    {"王老兵", "1380000", "110100198001011234", "北京市1号", "手机号码格式不正确"},
                    {"王老兵", "13800000006", "11010019800101", "北京市1号", "身份证号格式不正确"},
                    {"王老兵", "13800000006", "110100198001011234", " ", "请填写姓名和地址"}};
            for (String[] fields : bad) {
                saveProfile(info, fields[0], fields[1], fields[2], fields[3]);
                tapInDialog("修改个人信息失败！" + fields[4], "确定");
                // After each rejected save, the server still holds no profile.
                assertEquals(0, api("getMyProfile").getJSONArray("data").length());
            }
            // An 18-character ID card ending in X is accepted, and the server then marks the
            // tester as verified (1).
            saveProfile(info, "王老兵", "13800000006", "11010019800101123X", "北京市1号");
            waitFor("saved", () -> dialogWith("修改个人信息成功！") != null);
            assertEquals(1, api("getMyProfile").getJSONArray("data").getJSONObject(0).getInt("creditVerifyStatus"));

            exchange(gifts, 3);
            // The confirm dialog now names the saved recipient, and the parcel carries the saved
            // address.
            tapInDialog("王老兵", "确定");
            waitFor("exchanged", () -> dialogWith("礼品兑换成功!") != null);
            JSONObject parcel = api("getMyGift").getJSONArray("data").getJSONObject(0);
            assertEquals("王老兵", parcel.getString("recipient"));
            assertEquals("北京市1号", parcel.getString("address"));
        }
    }

    /**
     * Depth-first search that returns the first ListView met in pre-order, or null when none is
     * found. The loop stops at once for a view that is not a ViewGroup.
     */
    static View findList(View view) {
        if (view instanceof ListView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
