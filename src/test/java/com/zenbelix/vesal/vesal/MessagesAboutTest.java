/*
 * Robolectric tests for the "Me" tab's messages, the About page with its version history, the
 * update check and download, and user feedback, run against the seeded server store. The tests add
 * rows to server.store() before logging in, then step through screens and poll with waitFor-based
 * helpers until the list adapters, unread counts or toasts match. Paged lists are checked at 10
 * rows, then after scrolling to the last row at the full count, and settle waits long enough for
 * one more empty page to be answered. Constants.MSG_COUNT is cleared before login so that
 * waitForUnread sees the value this login reports.
 */
package com.zenbelix.vesal.vesal;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zenbelix.vesal.vesal.activity.AboutUsActivity;
import com.zenbelix.vesal.vesal.activity.IntroduceActivity;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.NewVersionActivity;
import com.zenbelix.vesal.vesal.activity.SplashActivity;
import com.zenbelix.vesal.vesal.activity.UserFeedBackActivity;
import com.zenbelix.vesal.vesal.activity.UserMessageActivity;
import com.zenbelix.vesal.vesal.activity.VersionHistoryActivity;
import com.zenbelix.vesal.vesal.custom.BadgeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesAboutTest extends AppTestBase {

    @Test
    public void myMessagesPageUntilNoMoreAndOpeningThemHidesTheBadge() throws Exception {
        // The ten messages added here join two that the student already has, giving 12 unread and
        // 12 rows.
        String id = Store.s(server.store().member("13800000001"), "MemberId");
        for (int i = 1; i <= 10; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("MessageId", "M" + i);
            m.addProperty("MemberId", id);
            m.addProperty("MessageType", "系统消息");
            m.addProperty("MessageContent", "第" + i + "条消息");
            m.addProperty("IsRead", "0");
            // Zero-padding the day keeps string order equal to numeric order for the ten messages.
            m.addProperty("AddTime", String.format("2017-12-%02d 09:00:00", i));
            server.store().add("messages", m);
        }
        // Cleared so that waitForUnread cannot match a count left over from an earlier test.
        Constants.MSG_COUNT = "";
        MainActivity main = login("13800000001", "student123");
        waitForUnread("12");
        View me = meTab(main);
        BadgeView badge = badge(me);
        assertEquals("12", badge.getText().toString());
        me.findViewById(R.id.my_message_container).performClick();
        UserMessageActivity messages = next(UserMessageActivity.class);
        // Opening the messages page hides the unread badge at once.
        assertEquals(View.GONE, badge.getVisibility());

        ListView list = (ListView) messages.findViewById(R.id.list_message);
        waitForText(list, "第10条消息");
        assertTrue(texts(list).containsAll(Arrays.asList("系统消息", "2017-12-10 09:00:00")));
        assertEquals(10, list.getAdapter().getCount());
        // Selecting the last of the 10 rows loads the next page, which brings the total to 12.
        list.setSelection(9);
        waitForRows(list, 12);
        list.setSelection(11);
        waitForText(list, "您已加入班级：解剖一班。");
        // After the last page, one more request returns nothing; waiting for it proves the list
        // stays at 12 and no no-data view appears.
        settle();
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.GONE, messages.findViewById(R.id.linear_no_data).getVisibility());
        // Loading the messages marks every one of this member's messages as read in the store.
        assertTrue(server.store().where("messages", "MemberId", id, "IsRead", "0").isEmpty());

        // A refresh empties the adapter at once and then reloads only the first page of 10.
        messages.onRefresh();
        assertEquals(0, list.getAdapter().getCount());
        waitForRows(list, 10);
    }

    @Test
    public void noMessagesShowsTheNoDataViewWhichRetriesOnTap() throws Exception {
        Constants.MSG_COUNT = "";
        // The teacher account has no messages, so the count is "0" and the badge stays hidden.
        MainActivity main = login("13800000003", "teacher123");
        waitForUnread("0");
        assertEquals(View.GONE, badge(meTab(main)).getVisibility());
        UserMessageActivity messages = start(UserMessageActivity.class);
        final View noData = messages.findViewById(R.id.linear_no_data);
        waitFor("no-data view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, messages.findViewById(R.id.swipe_message).getVisibility());
        // Tapping the no-data view hides it while it retries, and it comes back because the list
        // is still empty.
        noData.performClick();
        assertEquals(View.GONE, noData.getVisibility());
        waitFor("no-data view again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aboutShowsVersionAndCopyrightAndPagesTheVersionHistory() throws Exception {
        // Ten entries, plus two already in the store, give 12 history rows across two pages.
        for (int i = 1; i <= 10; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("VersionId", "V" + i);
            v.addProperty("VersionNumber", "0." + i);
            v.addProperty("VersionNumberName", "V0." + i);
            v.addProperty("VersionType", "1");
            v.addProperty("VesionRemarks", "内测" + i);
            v.addProperty("AddTime", "2017-01-01 09:00:00");
            server.store().add("versions", v);
        }
        AboutUsActivity about = about(login("13800000001", "student123"));
        assertEquals("维萨里 1.0.0", text(about, R.id.txt_app_version));
        // The year is computed the same way the page is expected to compute it.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        assertEquals("Copyright © " + year + " 版权所有", text(about, R.id.txt_copy_right));

        about.findViewById(R.id.linear_useful_introduce).performClick();
        VersionHistoryActivity history = next(VersionHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.list_version_history);
        waitForText(list, "新增班级公告；修复若干问题。");
        assertTrue(texts(list).containsAll(Arrays.asList("V1.1.0", "2017-12-01")));
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        waitForRows(list, 12);
        list.setSelection(11);
        waitForText(list, "内测1");
        settle();
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.GONE, history.findViewById(R.id.layout_no_data).getVisibility());

        history.onRefresh();
        waitForRows(list, 10);
        settle();
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void optionalUpdateShowsTheNewVersionDownloadsItAndOpensTheInstaller() throws Exception {
        // The download library's service is made bindable so the download can run in the test.
        bindableService(FileDownloadService.SeparateProcessService.class);
        MainActivity main = loginAfterSplash();
        assertEquals(View.VISIBLE, meTab(main).findViewById(R.id.iv_user_about_vesal_msg).getVisibility());
        NewVersionActivity update = newVersion(main);
        assertEquals("Vesal1.1.0", text(update, R.id.tv_new_version_name));
        assertEquals("大小：18.6M", text(update, R.id.tv_new_version_size));
        assertEquals("新增班级公告；修复若干问题。", text(update, R.id.tv_new_version_introduce));

        update.findViewById(R.id.btn_download_new_version).performClick();
        // The positive button of the confirmation dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = installer();
        assertEquals("已开始下载...", toast());
        assertTrue(text(update, R.id.btn_download_new_version).startsWith("正在下载 "));
        File apk = new File(update.getExternalFilesDir(null), "VesalDownload/Vesal1.1.0.apk");
        // The downloaded file's content is checked to contain the apk's file name, and the
        // installer intent to carry the apk MIME type.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("Vesal1.1.0.apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void withoutNewerVersionTheAppIsUpToDate() throws Exception {
        // Removing the 1.1.0 row leaves nothing newer than the installed 1.0.0, so no marker is
        // shown and no activity starts.
        server.store().remove("versions", server.store().find("versions", "VersionNumber", "1.1.0"));
        MainActivity main = loginAfterSplash();
        assertEquals(View.GONE, meTab(main).findViewById(R.id.iv_user_about_vesal_msg).getVisibility());
        about(main).findViewById(R.id.linear_get_new_version).performClick();
        assertEquals("当前已是最新版本~", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void updateRemarksSurviveLogOutAndLogIn() throws Exception {
        MainActivity main = loginAfterSplash();
        main.findViewById(R.id.relative_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        NewVersionActivity update = newVersion(login("13800000001", "student123"));
        assertEquals("Vesal1.1.0", text(update, R.id.tv_new_version_name));
        assertEquals("新增班级公告；修复若干问题。", text(update, R.id.tv_new_version_introduce));
    }

    @Test
    public void feedbackGoesToTheServerWithTypeAndLoginAndEmptyTextIsRefused() throws Exception {
        AboutUsActivity about = about(login("13800000001", "student123"));
        about.findViewById(R.id.linear_feed_back).performClick();
        final UserFeedBackActivity feedback = next(UserFeedBackActivity.class);
        ((TextView) feedback.findViewById(R.id.edit_feed_back_content)).setText("   ");
        feedback.findViewById(R.id.btn_feed_back_commit).performClick();
        assertEquals("请输入反馈内容~", toast());
        assertTrue(server.store().rows("feedback").isEmpty());

        ((TextView) feedback.findViewById(R.id.edit_feed_back_content)).setText("模型加载慢");
        ((RadioButton) feedback.findViewById(R.id.radio_feed_back_bug)).setChecked(true);
        feedback.findViewById(R.id.btn_feed_back_commit).performClick();
        waitForToast("感谢您的反馈~");
        assertTrue(feedback.isFinishing());
        List<JsonObject> rows = server.store().rows("feedback");
        assertEquals(1, rows.size());
        assertEquals("13800000001", Store.s(rows.get(0), "AccountName"));
        assertEquals("2", Store.s(rows.get(0), "FeedbackType"));
        assertEquals("模型加载慢", Store.s(rows.get(0), "FeedbackContent"));
        assertEquals(Store.s(server.store().member("13800000001"), "MemberId"), Store.s(rows.get(0), "MemberId"));
    }

    /** From the app's first start: the splash screen checks the version, then the student logs in. */
    private static MainActivity loginAfterSplash() throws Exception {
        // The splash screen runs the version check and then moves to the intro screen before
        // login.
        allowPermissions(start(SplashActivity.class));
        next(IntroduceActivity.class);
        return login("13800000001", "student123");
    }

    private static View meTab(final MainActivity main) throws Exception {
        // Switches to the Me tab and waits until its about-us row exists. It returns that row's
        // root view, which is used to search the tab's views.
        main.findViewById(R.id.container_tab_user).performClick();
        waitFor("Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.relative_about_us) != null;
            }
        });
        return main.findViewById(R.id.relative_about_us).getRootView();
    }

    private static AboutUsActivity about(MainActivity main) throws Exception {
        meTab(main).findViewById(R.id.relative_about_us).performClick();
        return next(AboutUsActivity.class);
    }

    private static NewVersionActivity newVersion(MainActivity main) throws Exception {
        about(main).findViewById(R.id.linear_get_new_version).performClick();
        return next(NewVersionActivity.class);
    }

    /**
     * Depth-first search that returns the first BadgeView under view, or null.
     */
    private static BadgeView badge(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BadgeView found = badge(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitForUnread(final String count) throws Exception {
        waitFor("unread count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Constants.MSG_COUNT is a string, so the count is compared as text.
                return count.equals(Constants.MSG_COUNT);
            }
        });
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    private static void waitForText(final View view, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(view).contains(text);
            }
        });
    }

    /** Lets the app's last request (the empty page) be answered. */
    private static void settle() throws Exception {
        // Real time, not looper time: the poll ends once a full second has passed.
        final long end = System.currentTimeMillis() + 1000;
        waitFor("a second", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static Intent installer() throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Drains all started intents, keeping the last ACTION_VIEW one. The wait ends once
                // one has been seen, either in this poll or in an earlier one.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
