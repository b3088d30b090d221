/*
 * Robolectric tests of class notices against StandInServer. A teacher posts, lists, opens and
 * deletes notices, an approved student reads them, and a member without approval sees none and is
 * refused a delete by the server. Screens are reached by logging in, opening the study tab and
 * tapping entries by their text, using helpers borrowed from StudyClassTest. Results are checked
 * both on screen and in the server's store.
 */
package com.zenbelix.vesal.vesal;

import android.content.DialogInterface;
import android.view.View;

import com.zenbelix.vesal.vesal.activity.AnnouncementListActivity;
import com.zenbelix.vesal.vesal.activity.ClassManagerActivity;
import com.zenbelix.vesal.vesal.activity.ReleaseAnnouncementActivity;
import com.zenbelix.vesal.vesal.webservice.StudyWebService;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import standin.StandInServer;
import standin.Store;

import static com.zenbelix.vesal.vesal.StudyClassTest.answer;
import static com.zenbelix.vesal.vesal.StudyClassTest.click;
import static com.zenbelix.vesal.vesal.StudyClassTest.dialog;
import static com.zenbelix.vesal.vesal.StudyClassTest.root;
import static com.zenbelix.vesal.vesal.StudyClassTest.row;
import static com.zenbelix.vesal.vesal.StudyClassTest.study;
import static com.zenbelix.vesal.vesal.StudyClassTest.waitForFinish;
import static com.zenbelix.vesal.vesal.StudyClassTest.waitForRow;
import static com.zenbelix.vesal.vesal.StudyClassTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnnouncementTest extends AppTestBase {

    /**
     * Logs in, opens the study tab, taps the entry with the given text and returns the notice list
     * it opens.
     */
    static AnnouncementListActivity notices(String account, String password, String item) throws Exception {
        click(root(study(account, password)), item);
        return next(AnnouncementListActivity.class);
    }

    @Test
    public void postAnAnnouncementToMyClass() throws Exception {
        click(root(study("13800000003", "teacher123")), "发布公告");
        ClassManagerActivity classes = next(ClassManagerActivity.class);
        assertEquals("发布公告", text(classes, R.id.txt_class_manager_title));
        // A class row shows its name, its class code and the action that opens the posting screen.
        assertEquals(Arrays.asList("解剖一班", "100001", "添加公告"), texts(row(root(classes), "解剖一班")));
        click(row(root(classes), "解剖一班"), "添加公告");
        ReleaseAnnouncementActivity post = next(ReleaseAnnouncementActivity.class);
        type(post, R.id.edit_release_announcement_name, "实验课调课");
        post.findViewById(R.id.btn_create_class).performClick();
        // A title without content is rejected locally, so the toast is read without waiting.
        assertEquals("信息不完整", toast());
        type(post, R.id.edit_release_announcement_content, "本周实验课改到周五下午。");
        post.findViewById(R.id.btn_create_class).performClick();
        // The posting screen closes itself once the server accepts the notice.
        waitForFinish(post);
        // The notice must be stored under class 100001 with the typed title and content.
        assertEquals("本周实验课改到周五下午。",
                Store.s(StudyClassTest.row("notices", "ClassCode", "100001", "NoticeTitle", "实验课调课"), "NoticeContent"));
    }

    @Test
    public void myAnnouncementsReadAndDelete() throws Exception {
        AnnouncementListActivity list = notices("13800000003", "teacher123", "公告管理");
        assertEquals("公告管理", text(list, R.id.txt_class_manager_title));
        assertEquals(Arrays.asList("解剖一班", "期中考试安排", "删除"), texts(row(root(list), "期中考试安排")));
        click(root(list), "期中考试安排");
        ReleaseAnnouncementActivity detail = next(ReleaseAnnouncementActivity.class);
        assertEquals(Arrays.asList("公告详情", "2017-11-10 08:00:00", "期中考试安排", "期中考试定于第十周周三上午进行。"),
                Arrays.asList(text(detail, R.id.txt_release_announcement_title), text(detail, R.id.txt_add_time),
                        text(detail, R.id.edit_release_announcement_name), text(detail, R.id.edit_release_announcement_content)));
        assertFalse(detail.findViewById(R.id.edit_release_announcement_name).isEnabled());
        // Opened from the list, the screen only shows the notice: the title field is disabled and
        // the submit button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_create_class).getVisibility());
        click(row(root(list), "期中考试安排"), "删除");
        // Deleting asks for confirmation first; the positive answer below sends the delete.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否确定删除该公告"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waits until the server no longer has the notice.
        waitForRow("notice deleted", false, "notices", "NoticeTitle", "期中考试安排");
        // With the class's only notice deleted, the list shows its empty-state text.
        waitForText(root(list), "暂无数据，点击刷新");
    }

    @Test
    public void noticesLoadEachPageOnce() throws Exception {
        for (int i = 0; i < 24; i++) {
            // Copies the class's stored notice and gives each copy its own id, so the 24 copies
            // are distinct rows; deepCopy leaves the stored notice itself unchanged.
            JsonObject n = row("notices", "ClassCode", "100001").deepCopy();
            n.addProperty("ClassNoticeId", Store.guid());
            StandInServer.store().add("notices", n);
        }
        AnnouncementListActivity list = notices("13800000003", "teacher123", "公告管理");
        // The list then holds 25 notices for class 100001.
        StudyClassTest.pagesOnce(this, list, list);
    }

    @Test
    public void classAnnouncementsForAMember() throws Exception {
        AnnouncementListActivity list = notices("13800000001", "student123", "班级公告");
        assertEquals(Arrays.asList("解剖一班", "期中考试安排"), texts(row(root(list), "期中考试安排")));
        // A student's rows have no delete action.
        assertNull(find(root(list), "删除"));
        click(root(list), "期中考试安排");
        ReleaseAnnouncementActivity detail = next(ReleaseAnnouncementActivity.class);
        assertEquals("期中考试定于第十周周三上午进行。", text(detail, R.id.edit_release_announcement_content));
    }

    @Test
    public void onlyApprovedMembersReadNoticesAndOnlyTheAuthorDeletes() throws Exception {
        AnnouncementListActivity list = notices("13800000002", "doctor123", "班级公告");
        // This member's list stays empty, so the server returns no notices of class 100001 to
        // them.
        waitForText(root(list), "暂无数据，点击刷新");
        String id = Store.s(StudyClassTest.row("notices", "ClassCode", "100001"), "ClassNoticeId");
        // Calls the delete service directly with this member's id and login code, bypassing the
        // screen, and expects the server's -10003 refusal in the reply.
        assertTrue(new StudyWebService().Ry_Study_ClassNotice_Del(id,
                sp().getString("MemberId"), sp().getString("loginCode")).contains("-10003"));
        // The notice must still be in the store after the refused delete.
        assertEquals(1, StandInServer.store().where("notices", "ClassNoticeId", id).size());
    }
}
