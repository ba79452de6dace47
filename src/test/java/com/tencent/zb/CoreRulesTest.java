/*
 * Unit-checks four rules under Robolectric. The first is how the application picks a product
 * config from its static config map. The second is how it counts other testers' feedback on the
 * current case against the per-device limit. The others are how HttpRequest.buildUrl appends
 * encoded parameters to a URL, and how TestDBManager stores, orders and deletes notifications. The
 * two application tests write the static TestApplication.mAppConfigMap and set it back to null at
 * their end, so later tests that read that shared map do not inherit their entries. The database
 * test empties the notification table first, so its counts do not depend on what ran before.
 */
package com.tencent.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.tencent.zb.models.AppConfig;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestCaseFeedback;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.XGNotification;
import com.tencent.zb.utils.db.TestDBManager;
import com.tencent.zb.utils.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: product config lookup, the device check, query building, the notification store. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Builds an AppConfig with only the device account count set, so each config can be told apart
     * by that number in the assertions.
     */
    private static AppConfig config(int deviceAccountCnt) {
        AppConfig config = new AppConfig();
        config.setDeviceAccountCnt(deviceAccountCnt);
        return config;
    }

    /**
     * A feedback row holding just the two fields this test varies: the tester's uin and the case
     * id.
     */
    private static TestCaseFeedback feedback(String uin, int caseId) {
        TestCaseFeedback feedback = new TestCaseFeedback();
        feedback.setUin(uin);
        feedback.setCaseId(caseId);
        return feedback;
    }

    @Test
    public void productConfigFallsBackFromExactToPackageWideToUnderscore() {
        TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
        AppConfig exact = config(1), packageWide = config(2), any = config(3);
        TestApplication.mAppConfigMap = new HashMap<String, AppConfig>();
        // With an empty map the lookup still returns a config, and the test expects its count to
        // be the default of 1.
        assertEquals(1, app.getProductConfig("com.x", "2.1").getDeviceAccountCnt());

        // Keys have the form package_version, and version 0 stands for every version of the
        // package. So 2.1 finds the exact entry, 3.0 falls back to com.x_0, and com.y, with
        // neither key, gets the default.
        TestApplication.mAppConfigMap.put("com.x_2.1", exact);
        TestApplication.mAppConfigMap.put("com.x_0", packageWide);
        assertSame(exact, app.getProductConfig("com.x", "2.1"));
        assertSame(packageWide, app.getProductConfig("com.x", "3.0"));
        assertEquals(1, app.getProductConfig("com.y", "1.0").getDeviceAccountCnt());
        // The key made of a lone underscore is the last fallback, taken for a package with no
        // entry of its own.
        TestApplication.mAppConfigMap.put("_", any);
        assertSame(any, app.getProductConfig("com.y", "1.0"));
        // A null map must not throw and again yields the default; the field stays null afterwards
        // so this static state does not reach other tests.
        TestApplication.mAppConfigMap = null;
        assertEquals(1, app.getProductConfig("com.x", "2.1").getDeviceAccountCnt());
    }

    @Test
    public void deviceCheckCountsOnlyOtherTestersOnTheSameCase() {
        TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
        TestApplication.mAppConfigMap = new HashMap<String, AppConfig>();
        // Only the package-wide key exists, so the task's version 2.1 resolves to it and to its
        // limit of 2.
        TestApplication.mAppConfigMap.put("com.x_0", config(2));
        TestUser user = new TestUser();
        user.setUin("100");
        TestTask task = new TestTask();
        task.setPackageName("com.x");
        task.setVersion("2.1");
        user.bindTask(task);
        TestCase testCase = new TestCase();
        testCase.setId(7);
        user.bindCase(testCase);

        // With an empty or a null device id the expected answer is the full limit, 2.
        assertEquals(2, app.hasDeviceFeedbackByOtherUin(user, ""));
        assertEquals(2, app.hasDeviceFeedbackByOtherUin(user, null));
        ArrayList<TestCaseFeedback> list = new ArrayList<TestCaseFeedback>();
        list.add(feedback("100", 7));
        list.add(feedback("200", 8));
        list.add(feedback("200", 7));
        // Of the three rows, only uin 200 on case 7 is another tester on the same case: 100 is the
        // user himself, and the other row is for case 8. One such tester gives the expected 0.
        app.setCasesFeedback(list);
        assertEquals(0, app.hasDeviceFeedbackByOtherUin(user, "imei"));
        // The row is added after setCasesFeedback and the answer changes, so the test relies on
        // the application keeping this same list object. Two other testers on case 7 give 1.
        list.add(feedback("300", 7));
        assertEquals(1, app.hasDeviceFeedbackByOtherUin(user, "imei"));
        TestApplication.mAppConfigMap = null;
    }

    @Test
    public void buildUrlJoinsParamsToTheExistingQuery() {
        // A LinkedHashMap keeps insertion order, so the expected query lists a before b.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // An empty or a null map leaves the URL unchanged, with no trailing question mark.
        assertEquals("https://h/api/x", HttpRequest.buildUrl("https://h/api/x", params));
        assertEquals("https://h/api/x", HttpRequest.buildUrl("https://h/api/x", null));
        params.put("a", "1 2");
        params.put("b", "中");
        // Values are form-encoded: the space becomes + and non-ASCII text becomes percent-encoded
        // UTF-8 bytes.
        assertEquals("https://h/api/x?a=1+2&b=%E4%B8%AD", HttpRequest.buildUrl("https://h/api/x", params));
        // An existing query is joined with &, and a trailing & is not doubled.
        assertEquals("https://h/api/x?k=v&a=1+2&b=%E4%B8%AD", HttpRequest.buildUrl("https://h/api/x?k=v", params));
        assertEquals("https://h/api/x?k=v&a=1+2&b=%E4%B8%AD", HttpRequest.buildUrl("https://h/api/x?k=v&", params));
    }

    @Test
    public void notificationsAreStoredListedNewestFirstAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        TestDBManager db = TestDBManager.getInstance();
        // Emptying the table first makes the counts of 2 and 1 exact.
        db.deleteAllXGNotification(app);
        // Both rows are passed id 0, yet they later get different ids from the store, so the test
        // reads the real ids back from the list.
        assertEquals(true, db.insertXGNotification(app, new XGNotification(0, 11L, "older", "a", "{}", "", 0, "2026-01-01 10:00")));
        assertEquals(true, db.insertXGNotification(app, new XGNotification(0, 12L, "newer", "b", "{}", "", 0, "2026-02-01 10:00")));
        List<XGNotification> list = db.getXGNotificationDataList(app);
        assertEquals(2, list.size());
        // The row with the later timestamp was inserted second but is listed first, so the list is
        // ordered newest first.
        assertEquals("newer", list.get(0).getTitle());
        assertEquals(2, db.getCount(app));
        db.deleteXGNotification(app, list.get(0).getId());
        // list.get(0) still holds the deleted row's object, so its id can be looked up, and the
        // lookup must now give null while the other row remains.
        assertNull(db.findXGNotification(app, list.get(0).getId()));
        assertEquals("older", db.findXGNotification(app, list.get(1).getId()).getTitle());
        assertEquals(1, db.getCount(app));
    }
}
