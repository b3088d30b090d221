/*
 * Tests a structure's detail page, VRDetailActivity: its introduction, comments and resources
 * tabs, plus collecting, sharing, downloading and opening plug-ins. Most tests log in and reach
 * the page with open(), switch tabs with comments() or a tab click, and wait on polled conditions
 * built by textShown(), viewShown() and itemCount(). Rows are seeded into the StandInServer store
 * through comment(), collect() and purchase(), and checked there afterwards. Several tests mark
 * the device offline with online() or cut the server with serverReachable() between scrolls,
 * checking each list's error toast and that a later retry still loads the next page.
 */
package com.zenbelix.vesal.vesal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zenbelix.vesal.vesal.activity.CollectedListActivity;
import com.zenbelix.vesal.vesal.activity.GalleryActivity;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.UnityPlayerActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.fragment.PluginEvaluateFragment;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StructureDetailTest extends AppTestBase {
    /**
     * STUDENT is the student's login account; HEAD, HEART and BONES are tile names on the home
     * page, and textShown matches them as prefixes.
     */
    static final String STUDENT = "13800000001", HEAD = "[局部解剖]头颈部", HEART = "[系统解剖]心脏", BONES = "[系统解剖]全身骨骼";
    /**
     * Ids of the HEAD and HEART rows in the structs table.
     */
    static final String HEAD_ID = "959A6474-1F0F-45AE-9F4E-FA27D1B17F47", HEART_ID = "1B5F4999-056B-4754-8050-48B394CD393F";

    @Test
    public void detailPageShowsTheStructureAndItsTabs() throws Exception {
        VRDetailActivity detail = open(STUDENT, "student123", HEAD);
        List<String> shown = texts(detail.findViewById(R.id.layout_normal));
        // The texts must include HEAD's stored size, download count 8, yearly price, date, comment
        // count and indented description.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(HEAD, "大小：0.01 MB", "下载次数：8", "￥20.00/年",
                "2030-11-09 10:05:00", "评论(0)", "开始使用", "    头颈部肌肉、血管与神经的层次。")));
        // linear_detail_bot_btn holds the buy buttons;
        // notBoughtOrExpiredShowsBuyButtonsAndDropsTheLocalPlugin shows them for HEART, while here
        // for HEAD they must be gone.
        assertEquals(View.GONE, detail.findViewById(R.id.linear_detail_bot_btn).getVisibility());
        detail.findViewById(R.id.tv_detail_nav_evaluate).performClick();
        // A tab change has no text to wait for, so idle() lets the switch settle for a fixed 800
        // ms.
        idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add_comment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_start_use).getVisibility());
        detail.findViewById(R.id.tv_detail_nav_resource).performClick();
        idle();
        assertEquals(View.GONE, detail.findViewById(R.id.detail_bottom_container).getVisibility());
        assertTrue(texts(detail.findViewById(R.id.detail_viewpager)).contains("头颈部血管走行"));
    }

    @Test
    public void notBoughtOrExpiredShowsBuyButtonsAndDropsTheLocalPlugin() throws Exception {
        // A plug-in file for HEART already on external storage must be deleted because the
        // purchase has expired.
        File plugin = new File(Environment.getExternalStorageDirectory(), "VesalPlugins/heart.rykj");
        plugin.getParentFile().mkdirs();
        Files.write(plugin.toPath(), new byte[]{1});
        JsonObject expired = purchase(HEART_ID);
        // Moving ClosingDate into the past expires the purchase, so the page must offer buying
        // again.
        expired.addProperty("ClosingDate", "2017-01-01 00:00:00");
        VRDetailActivity detail = open(STUDENT, "student123", HEART);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_detail_bot_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_start_use).getVisibility());
        assertFalse(plugin.exists());
    }

    @Test
    public void introductionPicturesOpenFullScreen() throws Exception {
        VRDetailActivity detail = open(STUDENT, "student123", HEART);
        // Expanding shows the full introduction; the up arrow collapses it back to the short text.
        detail.findViewById(R.id.iv_expend_more_txt).performClick();
        assertTrue(detail.findViewById(R.id.tv_introduce_txt_all).isShown());
        detail.findViewById(R.id.iv_up_arrow).performClick();
        assertTrue(detail.findViewById(R.id.tv_introduce_txt).isShown());
        RecyclerView strip = (RecyclerView) detail.findViewById(R.id.recycler_horizontal_introduce);
        // The second picture in the strip opens the gallery on that page, counted from 1, so "2 /
        // 2"; moving to item 0 gives "1 / 2".
        strip.getChildAt(1).findViewById(R.id.iv_introduce_img).performClick();
        GalleryActivity gallery = next(GalleryActivity.class);
        TextView counter = (TextView) gallery.findViewById(R.id.tv_page_count);
        assertEquals("2 / 2", counter.getText().toString());
        ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewPager_gallery)).setCurrentItem(0);
        assertEquals("1 / 2", counter.getText().toString());
    }

    @Test
    public void collectAndUncollect() throws Exception {
        VRDetailActivity detail = open(STUDENT, "student123", HEAD);
        // Each tap toggles the collects row: the first adds it, the second removes it.
        detail.findViewById(R.id.iv_collect).performClick();
        waitForToast("已收藏~");
        assertNotNull(StandInServer.store().find("collects", "StructId", HEAD_ID));
        detail.findViewById(R.id.iv_collect).performClick();
        waitForToast("已取消收藏~");
        assertNull(StandInServer.store().find("collects", "StructId", HEAD_ID));
    }

    @Test
    public void myCollectionListsOpensRefreshesAndLoadsMore() throws Exception {
        // Eleven copies of HEAD with new ids and names are collected; with the BONES row the
        // student already has, 12 are collected, and page 1 holds 10.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = StandInServer.store().find("structs", "StructName", HEAD).deepCopy();
            copy.addProperty("StructId", Store.guid());
            copy.addProperty("StructName", "收藏" + i);
            StandInServer.store().add("structs", copy);
            collect(Store.s(copy, "StructId"), "2017-01-" + (10 + i) + " 10:00:00");
        }
        MainActivity main = login(STUDENT, "student123");
        waitFor("home menu", viewShown(main, R.id.menu4));
        main.findViewById(R.id.menu4).performClick();
        CollectedListActivity list = next(CollectedListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_collected);
        waitFor("collected row", textShown(list, BONES));
        // With the server cut off, the load-more for page 2 must fail with the server-error toast.
        serverReachable(false);
        rows.scrollBy(0, 100000);
        waitForToast("连接服务器出错~");
        serverReachable(true);
        // Once the server returns, bottom() retries page 2, giving all 12 rows.
        bottom(rows);
        waitFor("page 2", itemCount(rows, 12));
        rows.scrollToPosition(0);
        waitFor("top row", textShown(list, BONES));
        clickText(list, BONES);
        VRDetailActivity detail = next(VRDetailActivity.class);
        // BONES's page is recognised by its own download count, 40.
        waitFor("detail", textShown(detail, "下载次数：40"));
        detail.findViewById(R.id.iv_collect).performClick();
        waitForToast("已取消收藏~");
        // Back on the list after uncollecting, page 1 is expected to reload: 11 rows remain, 10
        // are shown, BONES is gone, and one more scroll brings the 11th.
        detail.findViewById(R.id.iv_detail_back).performClick();
        waitFor("refreshed", itemCount(rows, 10));
        assertNull(find(rows, BONES));
        rows.scrollBy(0, 100000);
        waitFor("page 2 again", itemCount(rows, 11));
    }

    @Test
    public void emptyCollectionAndCollectKeptOnce() throws Exception {
        MainActivity main = login("13800000003", "teacher123");
        waitFor("home menu", viewShown(main, R.id.menu4));
        main.findViewById(R.id.menu4).performClick();
        // The ...0003 account has collected nothing, so the list shows its no-data view.
        waitFor("no-data view", viewShown(next(CollectedListActivity.class), R.id.relative_collected_no_data));
        OtherWebService ws = new OtherWebService();
        // Collecting the same structure twice through the service must leave a single row.
        ws.Ry_Vip_MemberCollect_Add(HEAD_ID, memberId(), loginCode());
        ws.Ry_Vip_MemberCollect_Add(HEAD_ID, memberId(), loginCode());
        assertEquals(1, StandInServer.store().where("collects", "StructId", HEAD_ID).size());
    }

    @Test
    public void shareOpensThePanel() throws Exception {
        VRDetailActivity detail = open(STUDENT, "student123", HEAD);
        // The share tap opens a dialog whose title and message are checked as the share panel.
        detail.findViewById(R.id.iv_share).performClick();
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Vesal", panel.getTitle().toString());
        assertEquals("维萨里人体解剖\nhttp://downloads.anatomy-app.example/", panel.getMessage().toString());
    }

    @Test
    public void startUsingDownloadsInstallsAndOpensThePlugin() throws Exception {
        VRDetailActivity detail = open(STUDENT, "student123", HEAD);
        download(detail, HEAD);
        File plugin = new File(Environment.getExternalStorageDirectory(), "VesalPlugins/head.rykj");
        // The downloaded file holds the server's body for head.rykj, which contains that name, and
        // the stored download count must go from 8 to 9.
        assertTrue(new String(Files.readAllBytes(plugin.toPath()), StandardCharsets.UTF_8).contains("head.rykj"));
        assertEquals("9", Store.s(StandInServer.store().find("structs", "StructId", HEAD_ID), "DownloadNumber"));
        // With com.example.head given to pluginLauncher, the start tap must launch an activity in
        // that package, and the member's session row must record HEAD_ID.
        pluginLauncher("com.example.head");
        detail.findViewById(R.id.btn_start_use).performClick();
        waitFor("plug-in opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return i != null && "com.example.head".equals(i.getComponent().getPackageName());
            }
        });
        assertEquals(HEAD_ID, Store.s(StandInServer.store().find("sessions", "MemberId", memberId()), "StructId"));
    }

    @Test
    public void unityStructureOpensTheBuiltInViewer() throws Exception {
        // HEART is bought here so its start button shows; HEART must open the built-in Unity
        // viewer with "心脏" as Parms and without any dialog.
        purchase(HEART_ID);
        VRDetailActivity detail = open(STUDENT, "student123", HEART);
        idle(); // the app fetches the Unity list after showing the page
        detail.findViewById(R.id.btn_start_use).performClick();
        UnityPlayerActivity unity = next(UnityPlayerActivity.class);
        assertEquals("心脏", unity.getIntent().getStringExtra("Parms"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadNotificationReopensTheDetailPage() throws Exception {
        VRDetailActivity detail = open(STUDENT, "student123", HEAD);
        download(detail, HEAD);
        // The content_type_id extra opens a second detail page directly; the later download toast
        // with BONES's name shows that this is BONES's page.
        VRDetailActivity bones = start(VRDetailActivity.class,
                new Intent(detail, VRDetailActivity.class).putExtra("content_type_id", "9A2C5688-C473-4F75-990B-7C27ABD0A7D7"));
        waitFor("detail", textShown(bones, "下载次数："));
        download(bones, BONES);
        NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        // There is one notification per finished download, so two; each text is the content title
        // plus a fixed suffix.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String name = shadowOf(n).getContentTitle().toString();
            assertEquals(name + " 已下载完成，点击查看", shadowOf(n).getContentText().toString());
            // Sending each content intent must open a detail page showing that title; next() takes
            // the newly started activity.
            n.contentIntent.send();
            waitFor("detail", textShown(next(VRDetailActivity.class), name));
        }
    }

    @Test
    public void commentsListRefreshLoadMoreAndNoData() throws Exception {
        // Ten extra HEART comments join the one already stored, making 11, so page 1 holds 10 and
        // page 2 holds one.
        for (int i = 0; i < 10; i++) {
            comment(HEART_ID, "补充评论" + i, "2017-10-0" + i % 10 + " 10:00:00");
        }
        VRDetailActivity detail = comments(open(STUDENT, "student123", HEART));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_evaluate);
        List<String> first = texts(list.getChildAt(0));
        // The first row is the stored comment, with its author, text and like count 1.
        assertTrue(first.toString(), first.containsAll(java.util.Arrays.asList("医生演示", "结构清晰，讲解到位。", "1")));
        assertEquals(10, list.getAdapter().getItemCount());
        // Offline, the load-more toast is expected at once; with only the server down it arrives
        // later, so the test waits for it.
        online(false);
        list.scrollBy(0, 100000);
        assertEquals("请检查您的网络~", toast());
        online(true);
        serverReachable(false);
        bottom(list);
        waitForToast("连接服务器出错~");
        serverReachable(true);
        bottom(list);
        waitFor("page 2", itemCount(list, 11));
        // Leaving the tab and returning gives a new list view that loads page 1 again.
        detail.findViewById(R.id.tv_detail_nav_introduce).performClick();
        detail.findViewById(R.id.tv_detail_nav_evaluate).performClick();
        waitFor("page 1 on a new view", itemCount(list, 10));
        bottom(list);
        waitFor("page 2 again", itemCount(list, 11));
        list.scrollBy(0, 100000);
        waitForToast("没有更多了~");
        // A comment stamped now is the newest, so after onRefresh on the fragment at index 2 it
        // must be the first of 10 rows.
        comment(HEART_ID, "最新评论", Store.now());
        ((PluginEvaluateFragment) detail.getSupportFragmentManager().getFragments().get(2)).onRefresh();
        waitFor("refreshed", itemCount(list, 10));
        assertTrue(texts(list.getChildAt(0)).contains("最新评论"));
        // HEAD has no comments, so its tab shows the no-data view.
        VRDetailActivity head = comments(open(STUDENT, "student123", HEAD));
        assertTrue(head.findViewById(R.id.relative_evaluate_no_data).isShown());
    }

    @Test
    public void postACommentWithStars() throws Exception {
        VRDetailActivity detail = comments(open(STUDENT, "student123", HEAD));
        // The rating and text entered in the comment dialog are stored; 3 stars is kept as "3".
        detail.findViewById(R.id.btn_add_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3);
        ((EditText) dialog.findViewById(R.id.et_comment_content)).setText("层次很清楚");
        dialog.findViewById(R.id.btn_comment_confirm).performClick();
        waitForToast("评论成功！");
        waitFor("new row", textShown(detail, "层次很清楚"));
        assertEquals("3", Store.s(StandInServer.store().find("comments", "StructId", HEAD_ID), "CommentStar"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commentNeedsTextAndAPurchase() throws Exception {
        VRDetailActivity head = comments(open(STUDENT, "student123", HEAD));
        head.findViewById(R.id.btn_add_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no text must show the empty-input toast.
        dialog.findViewById(R.id.btn_comment_confirm).performClick();
        assertEquals("输入不能为空内容~", toast());
        EditText text = (EditText) dialog.findViewById(R.id.et_comment_content);
        // Inserting 61 characters one at a time at the cursor must stop at the 60-character limit,
        // with the counter at 0/60.
        for (int i = 0; i < 61; i++) {
            text.getText().insert(text.getSelectionStart(), "字");
        }
        assertEquals(60, text.length());
        assertEquals("您还可以输入 0/60", ((TextView) dialog.findViewById(R.id.tv_available_text_num)).getText().toString());
        // HEART is not bought, so tapping add comment must show the buy-first toast with the pager
        // at position 0; the comments table must still hold only the one stored comment.
        VRDetailActivity heart = comments(open(STUDENT, "student123", HEART));
        heart.findViewById(R.id.btn_add_comment).performClick();
        assertEquals("请购买之后发表评论~", toast());
        assertEquals(0, ((android.support.v4.view.ViewPager) heart.findViewById(R.id.detail_viewpager)).getCurrentItem());
        assertEquals(1, StandInServer.store().where("comments").size());
    }

    @Test
    public void likeACommentOnce() throws Exception {
        VRDetailActivity detail = comments(open("13800000003", "teacher123", HEART));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_evaluate);
        // Liking the first row raises its shown count from 1 to 2 and makes the icon unclickable.
        list.getChildAt(0).findViewById(R.id.iv_agree_icon).performClick();
        assertTrue(texts(list.getChildAt(0)).contains("2"));
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_agree_icon).isClickable());
        // The like is stored after the UI changes, so the test waits for the second commentPoints
        // row.
        waitFor("like stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.store().where("commentPoints").size() == 2;
            }
        });
        // A second like through the service by the same member must leave PointsNumber at "2".
        new OtherWebService().Ry_Total_CommentPoints_Add(COMMENT_ID, memberId(), loginCode());
        assertEquals("2", Store.s(StandInServer.store().find("comments", "CommentId", COMMENT_ID), "PointsNumber"));
    }

    @Test
    public void deleteMyOwnComment() throws Exception {
        VRDetailActivity detail = comments(open("13800000002", "doctor123", HEART));
        // COMMENT_ID belongs to the ...0002 account, which sees the delete link; the confirm
        // dialog's positive button deletes the comment and leaves the tab empty.
        detail.findViewById(R.id.tv_delete_evaluate).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除评论", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("no-data view", viewShown(detail, R.id.relative_evaluate_no_data));
        assertNull(StandInServer.store().find("comments", "CommentId", COMMENT_ID));
    }

    @Test
    public void onlyTheAuthorDeletesAComment() throws Exception {
        VRDetailActivity detail = comments(open(STUDENT, "student123", HEART));
        assertFalse(detail.findViewById(R.id.tv_delete_evaluate).isShown());
        // Called directly by the student, the service must answer with "-10003" and keep the row.
        assertTrue(new OtherWebService().Ry_Total_StructComment_Del(COMMENT_ID, memberId(), loginCode()).contains("-10003"));
        assertNotNull(StandInServer.store().find("comments", "CommentId", COMMENT_ID));
    }

    @Test
    public void detailThatFailsToLoadOffersNoStart() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        waitFor("tile", textShown(main, HEAD));
        // The server is cut before the tile is tapped, so the detail request fails.
        serverReachable(false);
        clickText(main, HEAD);
        VRDetailActivity detail = next(VRDetailActivity.class);
        waitForToast("连接服务器出错~");
        assertFalse(detail.findViewById(R.id.btn_start_use).isShown());
    }

    @Test
    public void rowLikedElsewhereIgnoresTaps() throws Exception {
        VRDetailActivity detail = comments(open("13800000003", "teacher123", HEART));
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_evaluate);
        // The ...0003 account's like is added through the service rather than the UI, and the list
        // is reloaded so the row shows 2.
        new OtherWebService().Ry_Total_CommentPoints_Add(COMMENT_ID, memberId(), loginCode());
        ((PluginEvaluateFragment) detail.getSupportFragmentManager().getFragments().get(2)).onRefresh();
        waitFor("liked row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.getChildAt(0)).contains("2");
            }
        });
        // performClick returns false when no click listener is attached, so the icon must have
        // none once the row is liked.
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_agree_icon).performClick());
    }

    @Test
    public void resourcesLoadMoreFailsThenReloadShowsPageOneOnce() throws Exception {
        // Twenty copies of a HEAD resource with new ids make 21 in all, so page 1 holds 20 and
        // page 2 holds one.
        for (int i = 0; i < 20; i++) {
            JsonObject r = StandInServer.store().find("resources", "StructId", HEAD_ID).deepCopy();
            r.addProperty("ResourceId", Store.guid());
            StandInServer.store().add("resources", r);
        }
        VRDetailActivity detail = open(STUDENT, "student123", HEAD);
        detail.findViewById(R.id.tv_detail_nav_resource).performClick();
        // The resources fragment is at index 1; its view holds the list and the reload button.
        View page = detail.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.recycler_plugin_resource);
        waitFor("page 1", itemCount(rows, 20));
        serverReachable(false);
        rows.scrollBy(0, 100000);
        waitForToast("连接服务器出错~");
        serverReachable(true);
        // With the server back but the device marked offline, page 2 is still expected to load.
        online(false);
        bottom(rows);
        waitFor("page 2", itemCount(rows, 21));
        online(true);
        // The reload must replace the rows with page 1, 20 again, rather than add them to the 21
        // shown.
        page.findViewById(R.id.iv_reload).performClick();
        waitFor("reloaded", itemCount(rows, 20));
        bottom(rows);
        waitFor("page 2 again", itemCount(rows, 21));
    }

    // ---- helpers ----

    /** Scrolls to the top and back to the last row, so the list asks for its next page. */
    static void bottom(RecyclerView list) {
        // Scrolling up first matters because a list already at its end would not move on another
        // downward scroll.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /**
     * Id of the ...0002 account's stored comment on HEART, which starts with one like.
     */
    static final String COMMENT_ID = "AAF666ED-A5C0-4D9D-A848-4CEC3565D139";

    static VRDetailActivity comments(VRDetailActivity detail) throws Exception {
        detail.findViewById(R.id.tv_detail_nav_evaluate).performClick();
        final View list = detail.findViewById(R.id.recycler_evaluate), none = detail.findViewById(R.id.relative_evaluate_no_data);
        waitFor("comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when either the no-data view shows or the list has at least one row, which
                // covers structures with and without comments.
                return none.isShown() || ((RecyclerView) list).getChildCount() > 0;
            }
        });
        return detail;
    }

    static void comment(String structId, String text, String time) {
        JsonObject c = new JsonObject();
        c.addProperty("CommentId", Store.guid());
        c.addProperty("StructId", structId);
        // Every seeded comment is written by the ...0003 account, with 4 stars and no likes.
        c.addProperty("MemberId", StandInServer.store().member("13800000003").get("MemberId").getAsString());
        c.addProperty("CommentStar", "4");
        c.addProperty("CommentContent", text);
        c.addProperty("PointsNumber", "0");
        c.addProperty("AddTime", time);
        StandInServer.store().add("comments", c);
    }

    static void collect(String structId, String time) {
        JsonObject c = new JsonObject();
        // Each seeded collection belongs to the student account.
        c.addProperty("MemberId", StandInServer.store().member(STUDENT).get("MemberId").getAsString());
        c.addProperty("StructId", structId);
        c.addProperty("AddTime", time);
        StandInServer.store().add("collects", c);
    }

    static Callable<Boolean> itemCount(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // False until the list has an adapter, then true only at exactly n items.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == n;
            }
        };
    }

    /** Taps start-using, allows the mobile-data download and waits until the button offers to open the plug-in. */
    static void download(final VRDetailActivity detail, String name) throws Exception {
        // FileDownloadService's separate-process service is made bindable before the tap starts
        // the download.
        bindableService(FileDownloadService.SeparateProcessService.class);
        detail.findViewById(R.id.btn_start_use).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast carries the structure's name, so name must be the one this page shows.
        waitForToast(name + "下载完成,请使用~");
        assertEquals("打开", ((TextView) detail.findViewById(R.id.btn_start_use)).getText().toString());
    }

    /** What DroidPlugin's package-manager hook gives for an installed plug-in: its launcher activity. */

    static JsonObject purchase(String structId) {
        JsonObject p = new JsonObject();
        p.addProperty("MemberId", StandInServer.store().member(STUDENT).get("MemberId").getAsString());
        p.addProperty("StructId", structId);
        // The far-future closing date keeps the purchase valid; callers that need an expired
        // purchase change ClosingDate on the returned row.
        p.addProperty("ClosingDate", "2030-01-01 00:00:00");
        return StandInServer.store().add("purchases", p);
    }

    static String memberId() {
        // memberId() and loginCode() both read what the app saved at login, so they only have
        // values after a login in the running test.
        return ((MyApplication) RuntimeEnvironment.getApplication()).getSpUtils().getString("MemberId");
    }

    static String loginCode() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getSpUtils().getString("loginCode");
    }

    static void idle() throws Exception {
        // A fixed 800 ms wait, for steps that have no view change to wait on.
        final long end = System.currentTimeMillis() + 800;
        waitFor("idle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Logs in and taps the structure's tile on the home page. */
    static VRDetailActivity open(String account, String password, final String name) throws Exception {
        final MainActivity main = login(account, password);
        waitFor("tile " + name, textShown(main, name));
        clickText(main, name);
        VRDetailActivity detail = next(VRDetailActivity.class);
        // The download-count label appears once the detail data has loaded; it is matched as a
        // prefix, so any count passes.
        waitFor("detail", textShown(detail, "下载次数："));
        return detail;
    }

    static void clickText(android.app.Activity activity, String text) {
        // Climbs from the view with the text to the first ancestor with a click listener, since
        // rows and tiles take clicks on a container; such an ancestor must exist.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static Callable<Boolean> textShown(final android.app.Activity activity, final String prefix) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String t : texts(activity.getWindow().getDecorView())) {
                    // A prefix match, so "下载次数：" matches any count.
                    if (t.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    static Callable<Boolean> viewShown(final android.app.Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = activity.findViewById(id);
                // isShown also requires every ancestor to be visible, so a view inside a hidden
                // tab fails.
                return v != null && v.isShown();
            }
        };
    }

}
