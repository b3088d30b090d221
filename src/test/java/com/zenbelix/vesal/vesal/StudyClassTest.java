/*
 * Robolectric tests drive the app's study screens (daily sign-in, creating, editing and deleting
 * classes, joining, reviewing, removing and leaving members) by tapping views found by their text,
 * then check both the screen and the rows in the server store read through StandInServer.store().
 * The static helpers build on each other: study logs in and opens the tab, classManager and join
 * go one screen further, and row and click narrow a tap to one list item. Before acting or
 * asserting, quiet waits until the app's own threads have ended and the main looper has run their
 * replies. The waitFor* helpers poll a condition through AppTestBase.waitFor, and addMember and
 * openClass seed extra store rows before a screen loads.
 */
package com.zenbelix.vesal.vesal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dd.CircularProgressButton;
import com.google.gson.JsonObject;
import com.zenbelix.vesal.vesal.activity.CreateClassActivity;
import com.zenbelix.vesal.vesal.activity.CreateClassSuccessActivity;
import com.zenbelix.vesal.vesal.activity.ClassManagerActivity;
import com.zenbelix.vesal.vesal.activity.JoinClassActivty;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.MemberDeleteActivity;
import com.zenbelix.vesal.vesal.activity.MemberPassCheckActivity;
import com.zenbelix.vesal.vesal.activity.MyClassActivity;
import com.zenbelix.vesal.vesal.activity.ToolbarCaptureActivity;
import com.zenbelix.vesal.vesal.activity.UserAllInfoActivity;
import com.zenbelix.vesal.vesal.webservice.StudyWebService;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AppTestBase for login, waitFor, find, next, start, type, text, texts, toast,
 * waitForToast, serverReachable and sp, none of which are declared here.
 */
public class StudyClassTest extends AppTestBase {
    /**
     * MemberId values of the seeded accounts, as the tests pair them: STUDENT signs in with
     * 13800000001, DOCTOR with 13800000002, TEACHER with 13800000003 and ADMIN with 13800000004;
     * they are matched against the members and classMembers tables.
     */
    static final String TEACHER = "6DADA0B9-1BCB-4338-AB55-04FFA3913906", STUDENT = "9BC2E385-1A5D-46A2-B01F-C501416EB615",
            DOCTOR = "575F298E-B8DE-41F3-B566-9F75ACA737DD", ADMIN = "83B78E02-3B21-4DC7-87D8-D436F511C4E4";

    /** Logs in and opens the Study tab. */
    static MainActivity study(String account, String password) throws Exception {
        MainActivity main = login(account, password);
        main.findViewById(R.id.container_tab_study).performClick();
        // Idling the main looper runs the work the tab click posted, so the caller gets a screen
        // whose dialogs and grid already exist.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The decor view holds the whole window, so searches from it see the toolbar as well as the
     * content.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The innermost visible view showing exactly this text, or null. */

    static View waitForText(final View root, final String text) throws Exception {
        waitFor("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        });
        // Looks the view up again after the wait, since waitFor only reports that the text
        // appeared.
        return find(root, text);
    }

    /** Clicks the nearest view that listens for clicks around the text, as a tap on it would. */
    static void click(View root, String text) throws Exception {
        waitForText(root, text);
        // Lets outstanding replies reach the screen first, so the tap lands on the rows a user
        // would see rather than on ones about to be replaced.
        quiet();
        View view = find(root, text);
        // The text often sits in a child of the clickable view, e.g. a label inside a row layout,
        // so this climbs parents until one has a listener and taps that one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The list row (with its swipe menu) that shows the text. */
    static View row(View root, String text) throws Exception {
        View view = waitForText(root, text);
        // Stops at the direct child of the RecyclerView, the whole row item, so that
        // texts(row(...)) and click(row(...), "设置") act on this row only and never on a matching
        // button in another row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static AlertDialog dialog() {
        // Whichever dialog was shown last by any screen; the cast assumes it is a support
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click runs the button's handler and whatever it posts, such as
        // dismissing the dialog or showing a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * fieldValues are name and value pairs, e.g. "ClassCode", "100001", "MemberId", DOCTOR; the
     * tests take a null result to mean that no row matches.
     */
    static JsonObject row(String table, String... fieldValues) {
        return StandInServer.store().find(table, fieldValues);
    }

    static void waitForRow(final String what, final boolean present, final String table, final String... fieldValues) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Comparing with present lets one poll wait both for a row to appear (true) and
                // for it to be deleted (false).
                return (row(table, fieldValues) != null) == present;
            }
        });
    }

    static void waitForFinish(final Activity activity) throws Exception {
        waitFor(activity.getClass().getSimpleName() + " closing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Becomes true once the screen calls finish(), which the tests take as the sign
                // that a save or a join went through.
                return activity.isFinishing();
            }
        });
    }

    /** Waits until the app's worker threads have ended and their answers are shown (as before a user's next gesture). */
    static void quiet() throws Exception {
        waitFor("the app's workers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idling while a worker still runs could apply only part of the replies, so the
                // check waits until every worker is gone.
                if (working()) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idle();
                // Running the posted replies can start a new worker, e.g. a reply that asks for
                // the next page, so quiet only ends after an idle that leaves no worker alive.
                return !working();
            }
        });
    }

    static boolean working() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts only threads whose class is declared under the app's package, such as the
            // app's Thread subclasses; other threads are ignored.
            if (t.isAlive() && t.getClass().getName().startsWith("com.zenbelix.")) {
                return true;
            }
        }
        return false;
    }

    static void returnResult(Activity parent, Activity child) {
        // Robolectric does not hand results back by itself, so this passes the child's result code
        // and data to the parent's onActivityResult; giving the child's starting intent lets the
        // shadow match it to the parent's startActivityForResult request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void waitForGone(final View root, final String text) throws Exception {
        waitFor("no text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) == null;
            }
        });
    }

    static ClassManagerActivity classManager(String account, String password) throws Exception {
        // Taps the "班级管理" (class management) item of the Study grid and returns the screen it
        // opened.
        click(root(study(account, password)), "班级管理");
        return next(ClassManagerActivity.class);
    }

    static UserAllInfoActivity profile(final String type) throws Exception {
        final UserAllInfoActivity profile = next(UserAllInfoActivity.class);
        waitFor("profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The member type field is filled only from the profile reply, so matching it
                // shows that the reply has been applied.
                return type.equals(text(profile, R.id.txt_edit_user_memberType));
            }
        });
        return profile;
    }

    static JoinClassActivty join(String account, String password, String code, String remark) throws Exception {
        // With an empty code or remark the screen stays open, so callers can check the toast and
        // type again into the returned screen.
        click(root(study(account, password)), "加入班级");
        JoinClassActivty join = next(JoinClassActivty.class);
        type(join, R.id.edit_join_class_invite_code, code);
        type(join, R.id.edit_join_class_remarks, remark);
        join.findViewById(R.id.btn_join_class_confirm).performClick();
        return join;
    }

    /** A list screen with 25 or more rows: each page is asked for once and page 1 replaces the rows, also when the list
     *  is at its bottom before a refresh's reply; a next page that fails is asked for again. */
    static void pagesOnce(AppTestBase test, Activity screen, SwipeRefreshLayout.OnRefreshListener refresh) throws Exception {
        // Each list is expected to load 10 rows per page.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        quiet();
        assertEquals(10, list.getAdapter().getItemCount());
        // The refresh is started and the list is pulled to its bottom before the reply comes, so
        // reaching the bottom must not ask for page 2 meanwhile and page 1 must replace the rows;
        // the count stays 10 instead of 20.
        refresh.onRefresh();
        list.scrollBy(0, 100000);
        quiet();
        assertEquals(10, list.getAdapter().getItemCount());
        // With the server cut off, the request for page 2 fails.
        test.serverReachable(false);
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        quiet();
        test.serverReachable(true);
        // Scrolling up a little and back down crosses the bottom again, which asks for page 2
        // anew; the second crossing comes before quiet, while that request is still pending, so it
        // must not ask again.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        quiet();
        // 10 from page 1 plus 10 from one page-2 request; asking twice would have added further
        // rows.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void classListsLoadEachPageOnce() throws Exception {
        // Seeds 24 more classes with TEACHER as an approved member and 24 approved plus 24 pending
        // members in class 100001, so each tested list has more than 20 rows; the codes run from
        // "30000" to "300023".
        for (int i = 0; i < 24; i++) {
            addMember(openClass("班" + i, "3000" + i), TEACHER, "1");
            addMember("100001", Store.guid(), "1");
            addMember("100001", Store.guid(), "0");
        }
        login("13800000003", "teacher123");
        ClassManagerActivity manager = start(ClassManagerActivity.class);
        pagesOnce(this, manager, manager);
        MyClassActivity mine = start(MyClassActivity.class);
        pagesOnce(this, mine, mine);
        // The same intent is reused below: setClass points it at MemberDeleteActivity and the
        // classCode extra is kept.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberPassCheckActivity.class).putExtra("classCode", "100001");
        MemberPassCheckActivity check = start(MemberPassCheckActivity.class, intent);
        pagesOnce(this, check, check);
        MemberDeleteActivity members = start(MemberDeleteActivity.class, intent.setClass(RuntimeEnvironment.getApplication(),
                MemberDeleteActivity.class).putExtra("className", "解剖一班").putExtra("startFrom", "ClassManagerActivity"));
        // MemberDeleteActivity keeps its refresh listener in the private field mOnRefreshListener,
        // read here by reflection.
        pagesOnce(this, members, (SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(members, "mOnRefreshListener"));
    }

    static void addMember(JsonObject c, String member, String audit) {
        addMember(Store.s(c, "ClassCode"), member, audit);
    }

    /**
     * IsAudit in classMembers, as the tests use it: "0" is a pending request, "1" an approved
     * member and "2" a rejected one.
     */
    static void addMember(String code, String member, String audit) {
        JsonObject cm = new JsonObject();
        cm.addProperty("ClassCode", code);
        cm.addProperty("MemberId", member);
        cm.addProperty("MemberRemark", "成员");
        cm.addProperty("IsAudit", audit);
        cm.addProperty("AddTime", Store.now());
        StandInServer.store().add("classMembers", cm);
    }

    static JsonObject openClass(String name, String code) {
        // Copies class 100001 so the new class has every field the server reads; deepCopy leaves
        // the stored template row unchanged.
        JsonObject c = row("classes", "ClassCode", "100001").deepCopy();
        c.addProperty("ClassId", Store.guid());
        c.addProperty("ClassName", name);
        c.addProperty("ClassCode", code);
        // In the classes table IsAudit "0" marks a class joined without approval (see
        // adminCreatesAClassAndSeesItsJoinCode, where "1" shows as needing a code).
        c.addProperty("IsAudit", "0");
        return StandInServer.store().add("classes", c);
    }

    @Test
    public void firstStudyVisitAsksTheIdentityAndShowsItsGrid() throws Exception {
        MainActivity main = study("13800000006", "newbie123");
        // Confirming without choosing an identity must toast and open a fresh dialog, not reuse
        // the first one.
        Dialog first = dialog();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("请选择身份类型", toast());
        assertNotSame(first, dialog());
        dialog().findViewById(R.id.radio_doctor).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The doctor radio button is saved as MemberIdentity "1", and after that the grid shows
        // three items, where an admin sees six.
        waitForRow("identity saved", true, "members", "MemberTel", "13800000006", "MemberIdentity", "1");
        waitForText(root(main), "班级公告");
        assertEquals(Arrays.asList("加入班级", "我的班级", "班级公告"), texts(main.findViewById(R.id.grid_study_function)));
    }

    @Test
    public void dailySignInCountsOnceADay() throws Exception {
        MainActivity main = study("13800000001", "student123");
        CircularProgressButton button = (CircularProgressButton) main.findViewById(R.id.circularButton1);
        // The student starts at 3 days and 3 points, so one sign-in gives 4 and 4.
        button.performClick();
        waitForToast("签到成功，积分+1");
        assertEquals("已签到4天 积分：4", text(main, R.id.txt_user_vip));
        assertEquals("4", Store.s(row("members", "MemberId", STUDENT), "IntegralNumber"));
        // Two quick taps after signing in must give the "already signed in" toast and leave the
        // counters at 4, with the button back at -1 rather than left showing progress.
        button.performClick();
        button.performClick();
        waitForToast("今日已签到");
        assertEquals(-1, button.getProgress());
        assertEquals("已签到4天 积分：4", text(main, R.id.txt_user_vip));
        assertEquals("4", Store.s(row("members", "MemberId", STUDENT), "SignDayCount"));
        // Offline, the taps end in the connection error toast without any dialog.
        serverReachable(false);
        button.performClick();
        button.performClick();
        waitForToast("连接异常，请稍后再试~");
        assertEquals(-1, button.getProgress());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adminCreatesAClassAndSeesItsJoinCode() throws Exception {
        MainActivity main = study("13800000004", "admin123");
        assertEquals(6, texts(main.findViewById(R.id.grid_study_function)).size());
        click(root(main), "创建班级");
        CreateClassActivity create = next(CreateClassActivity.class);
        type(create, R.id.edit_create_class_name, "局部解剖二班");
        // A name without content is refused with "信息不完整" (incomplete information) and nothing is
        // created.
        create.findViewById(R.id.btn_create_class).performClick();
        assertEquals("信息不完整", toast());
        type(create, R.id.edit_create_class_content, "局部解剖学实验课");
        // Choosing "needs a code" stores the class with IsAudit "1", and the card shows the invite
        // code the server assigned.
        create.findViewById(R.id.check_create_class_need).performClick();
        create.findViewById(R.id.btn_create_class).performClick();
        CreateClassSuccessActivity success = next(CreateClassSuccessActivity.class);
        JsonObject c = row("classes", "ClassName", "局部解剖二班", "MemberId", ADMIN, "IsAudit", "1");
        assertEquals(Arrays.asList("局部解剖二班", "局部解剖学实验课", "加入方式：需要口令", "邀请码：" + Store.s(c, "ClassCode")),
                Arrays.asList(text(success, R.id.txt_class_success_name), text(success, R.id.txt_class_success_content),
                        text(success, R.id.txt_class_success_type), text(success, R.id.txt_class_success_join_code)));
        assertTrue(create.isFinishing());
    }

    @Test
    public void classManagementListsMyClassesRefreshesAndOpensTheCard() throws Exception {
        ClassManagerActivity manager = classManager("13800000003", "teacher123");
        // The row shows name, code, settings, students (2) and review (1), counted from the seeded
        // members of class 100001.
        assertEquals(Arrays.asList("解剖一班", "100001", "设置", "学生(2)", "审核(1)"), texts(row(root(manager), "解剖一班")));
        // Quieting before onRefresh makes sure the first load has finished, so the refresh must
        // pick up a class added after the list was shown.
        openClass("解剖二班", "200002").addProperty("AddTime", Store.now());
        quiet();
        manager.onRefresh();
        assertEquals(Arrays.asList("解剖二班", "200002"), texts(row(root(manager), "解剖二班")).subList(0, 2));
        // Tapping the class code opens the class card with its content, join mode and invite code.
        click(root(manager), "100001");
        CreateClassSuccessActivity card = next(CreateClassSuccessActivity.class);
        assertEquals(Arrays.asList("解剖一班", "系统解剖学课程班级", "加入方式：需要口令", "邀请码：100001"),
                Arrays.asList(text(card, R.id.txt_class_success_name), text(card, R.id.txt_class_success_content),
                        text(card, R.id.txt_class_success_type), text(card, R.id.txt_class_success_join_code)));
    }

    @Test
    public void editClassSavesChangesAndRefusesNoChange() throws Exception {
        ClassManagerActivity manager = classManager("13800000003", "teacher123");
        click(row(root(manager), "解剖一班"), "设置");
        CreateClassActivity edit = next(CreateClassActivity.class);
        Button button = (Button) edit.findViewById(R.id.btn_create_class);
        // The screen opens read-only with the button labelled "编辑" (edit); the first tap turns it
        // into "保存信息" (save) and hides the delete button.
        assertEquals("编辑", button.getText().toString());
        assertFalse(edit.findViewById(R.id.edit_create_class_name).isEnabled());
        button.performClick();
        assertEquals("保存信息", button.getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.btn_delete_class).getVisibility());
        // Saving with nothing changed is refused with "未修改任何信息" (nothing changed).
        button.performClick();
        assertEquals("未修改任何信息", toast());
        type(edit, R.id.edit_create_class_name, "解剖一班（秋）");
        // Renaming and choosing "no code needed" must save IsAudit "0" for class 100001.
        edit.findViewById(R.id.check_create_class_not_need).performClick();
        button.performClick();
        waitForToast("修改成功");
        waitForFinish(edit);
        assertEquals("0", Store.s(row("classes", "ClassCode", "100001", "ClassName", "解剖一班（秋）"), "IsAudit"));
        // The list updates only after the edit screen's result reaches it.
        returnResult(manager, edit);
        waitForText(root(manager), "解剖一班（秋）");
    }

    @Test
    public void deleteClassAfterTheWarning() throws Exception {
        ClassManagerActivity manager = classManager("13800000003", "teacher123");
        click(row(root(manager), "解剖一班"), "设置");
        CreateClassActivity edit = next(CreateClassActivity.class);
        edit.findViewById(R.id.btn_delete_class).performClick();
        // The warning dialog must show the "注意" (notice) title and its message before anything is
        // deleted.
        assertTrue(texts(dialog().getWindow().getDecorView()).containsAll(Arrays.asList("注意", "您即将删除该班级")));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("修改成功");
        waitForFinish(edit);
        // Deleting removes the class and also every member row of it, so the owner's list falls
        // back to the empty text.
        assertNull(row("classes", "ClassCode", "100001"));
        assertNull(row("classMembers", "ClassCode", "100001"));
        returnResult(manager, edit);
        waitForText(root(manager), "暂无数据，点击刷新");
    }

    @Test
    public void ownerApprovesAJoinRequestAfterSeeingTheProfile() throws Exception {
        ClassManagerActivity manager = classManager("13800000003", "teacher123");
        click(row(root(manager), "解剖一班"), "审核(1)");
        MemberPassCheckActivity check = next(MemberPassCheckActivity.class);
        // Opening the review list finishes the class manager screen.
        assertTrue(manager.isFinishing());
        assertEquals(Arrays.asList("医生演示", "旁听", "通过", "拒绝"), texts(row(root(check), "医生演示")));
        // Tapping the request's remark opens the requester's profile, here the doctor's hospital.
        click(root(check), "旁听");
        assertEquals("演示人民医院", text(profile("医生"), R.id.txt_edit_user_hospital));
        click(row(root(check), "医生演示"), "通过");
        waitForToast("审核成功");
        waitForText(root(check), "暂无数据，点击刷新");
        // Approving sets the request to "1", leaving no pending rows, so the list shows its empty
        // text.
        assertEquals("1", Store.s(row("classMembers", "ClassCode", "100001", "MemberId", DOCTOR), "IsAudit"));
    }

    @Test
    public void ownerRemovesAMemberButNotHimself() throws Exception {
        ClassManagerActivity manager = classManager("13800000003", "teacher123");
        click(row(root(manager), "解剖一班"), "学生(2)");
        MemberDeleteActivity members = next(MemberDeleteActivity.class);
        assertEquals("解剖一班列表", text(members, R.id.txt_student_list_title));
        click(root(members), "学生演示");
        assertEquals("临床医学", text(profile("学生"), R.id.txt_edit_user_major));
        // The owner's own row refuses deletion with "请勿删除自己" (do not delete yourself) and no
        // dialog.
        click(row(root(members), "教师演示"), "删除");
        assertEquals("请勿删除自己", toast());
        click(row(root(members), "学生演示"), "删除");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("删除成功");
        waitForGone(root(members), "学生演示");
        assertNull(row("classMembers", "ClassCode", "100001", "MemberId", STUDENT));
    }

    @Test
    public void removingAMemberRemovesTheOneChosenWhenTheListReloads() throws Exception {
        login("13800000003", "teacher123");
        MemberDeleteActivity members = start(MemberDeleteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MemberDeleteActivity.class).putExtra("classCode", "100001").putExtra("className", "解剖一班").putExtra("startFrom", "x"));
        // The delete dialog for the student stays open while the list reloads with the doctor
        // approved and newest, which shifts the rows.
        click(row(root(members), "学生演示"), "删除");
        row("classMembers", "ClassCode", "100001", "MemberId", DOCTOR).addProperty("IsAudit", "1");
        row("classMembers", "ClassCode", "100001", "MemberId", DOCTOR).addProperty("AddTime", Store.now());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(members, "mOnRefreshListener")).onRefresh();
        waitForText(root(members), "医生演示");
        // Confirming must still delete the student chosen before the reload, while the doctor who
        // now sits in the list stays approved.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("删除成功");
        assertNull(row("classMembers", "ClassCode", "100001", "MemberId", STUDENT));
        assertEquals("1", Store.s(row("classMembers", "ClassCode", "100001", "MemberId", DOCTOR), "IsAudit"));
    }

    @Test
    public void joinByCodeWaitsForApproval() throws Exception {
        // Empty fields are refused with "信息不完整" (incomplete information) before anything is sent.
        JoinClassActivty join = join("13800000004", "admin123", "", "");
        assertEquals("信息不完整", toast());
        // The spaces around the code are ignored, so " 100001 " joins class 100001, which needs a
        // code and so leaves the request pending ("0").
        type(join, R.id.edit_join_class_invite_code, " 100001 ");
        type(join, R.id.edit_join_class_remarks, "教学办旁听");
        join.findViewById(R.id.btn_join_class_confirm).performClick();
        waitForFinish(join);
        assertEquals("0", Store.s(row("classMembers", "ClassCode", "100001", "MemberId", ADMIN), "IsAudit"));
    }

    @Test
    public void joinByScanningFillsTheCodeAndJoinsAnOpenClass() throws Exception {
        openClass("开放班", "200002");
        JoinClassActivty join = join("13800000002", "doctor123", "", "");
        join.findViewById(R.id.btn_join_class_scan_qr_code).performClick();
        // The scan button starts ToolbarCaptureActivity with ZXing's IntentIntegrator request
        // code, and the reply below is fed back as a scanner result.
        ShadowActivity.IntentForResult scan = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(ToolbarCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(join).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "200002 ").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // The trailing space of the scanned "200002 " is dropped before the code is shown.
        assertEquals("200002", text(join, R.id.edit_join_class_invite_code));
        type(join, R.id.edit_join_class_remarks, "扫码加入");
        join.findViewById(R.id.btn_join_class_confirm).performClick();
        waitForFinish(join);
        // Class 200002 was opened with IsAudit "0", so the doctor is approved at once with "1".
        assertEquals("1", Store.s(row("classMembers", "ClassCode", "200002", "MemberId", DOCTOR), "IsAudit"));
    }

    @Test
    public void myClassesShowTheCardAndReadOnlyClassmates() throws Exception {
        click(root(study("13800000001", "student123")), "我的班级");
        MyClassActivity mine = next(MyClassActivity.class);
        // A member's row offers view and leave, not the owner's settings and review buttons.
        assertEquals(Arrays.asList("解剖一班", "100001", "查看", "退出"), texts(row(root(mine), "解剖一班")));
        click(root(mine), "100001");
        assertEquals("加入方式：需要口令", text(next(CreateClassSuccessActivity.class), R.id.txt_class_success_type));
        click(row(root(mine), "解剖一班"), "查看");
        MemberDeleteActivity members = next(MemberDeleteActivity.class);
        waitForText(root(members), "教师演示");
        assertEquals(Arrays.asList("解剖一班列表", "学生演示", "临床一班学生", "教师演示"), texts(members.findViewById(android.R.id.content)).subList(0, 4));
        // A member who does not own the class sees the member list without any delete buttons.
        assertNull(find(root(members), "删除"));
        click(root(members), "教师演示");
        profile("管理员");
    }

    @Test
    public void leaveAClassButNotOnesOwn() throws Exception {
        click(root(study("13800000003", "teacher123")), "我的班级");
        // The owner is refused with "管理员不能退出自己的班级" (the manager cannot leave his own class) and no
        // dialog.
        click(row(root(next(MyClassActivity.class)), "解剖一班"), "退出");
        assertEquals("管理员不能退出自己的班级", toast());
        click(root(study("13800000001", "student123")), "我的班级");
        MyClassActivity mine = next(MyClassActivity.class);
        click(row(root(mine), "解剖一班"), "退出");
        // A member must confirm in a dialog, after which the member row is deleted and the list
        // shows its empty text.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否确定退出该班级"));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("退班成功");
        waitForText(root(mine), "暂无数据，点击刷新");
        assertNull(row("classMembers", "ClassCode", "100001", "MemberId", STUDENT));
    }

    @Test
    public void joinCodesAreCheckedAndARejectedMemberMayAskAgain() throws Exception {
        ClassManagerActivity manager = classManager("13800000003", "teacher123");
        click(row(root(manager), "解剖一班"), "审核(1)");
        // Rejecting stores IsAudit "2" for the doctor.
        click(row(root(next(MemberPassCheckActivity.class)), "医生演示"), "拒绝");
        waitForToast("审核成功");
        assertEquals("2", Store.s(row("classMembers", "ClassCode", "100001", "MemberId", DOCTOR), "IsAudit"));
        // An unknown code gives "班级不存在，请检查班级口令" (class does not exist) and keeps the screen open
        // for a new code.
        JoinClassActivty join = join("13800000002", "doctor123", "999999", "旁听");
        waitForToast("班级不存在，请检查班级口令");
        type(join, R.id.edit_join_class_invite_code, "100001");
        join.findViewById(R.id.btn_join_class_confirm).performClick();
        waitForFinish(join);
        // A rejected member may ask again, which turns the same row back into a pending "0".
        assertEquals("0", Store.s(row("classMembers", "ClassCode", "100001", "MemberId", DOCTOR), "IsAudit"));
        // Asking again while pending gives "您已提交申请，请等待审核" (request already sent), and an approved
        // member gets "您已加入该班级" (already joined).
        join("13800000002", "doctor123", "100001", "旁听");
        waitForToast("您已提交申请，请等待审核");
        join("13800000001", "student123", "100001", "再次加入");
        waitForToast("您已加入该班级");
    }

    @Test
    public void onlyTheOwnerChangesAClass() throws Exception {
        study("13800000001", "student123");
        // Calls the web service directly with the student's session, without the screens that
        // would hide these actions from a non-owner.
        StudyWebService service = new StudyWebService();
        String classId = Store.s(row("classes", "ClassCode", "100001"), "ClassId");
        String me = sp().getString("MemberId"), code = sp().getString("loginCode");
        // Editing, deleting and posting a notice for someone else's class each answer with the
        // code -10003.
        assertTrue(service.Ry_Study_Class_Edit(classId, "改名", "", "0", me, code).contains("-10003"));
        assertTrue(service.Ry_Study_Class_Del(classId, me, code).contains("-10003"));
        assertTrue(service.Ry_Study_ClassNotice_Add("100001", "假公告", "内容", me, code).contains("-10003"));
        // Removing the owner from his own class is refused with the same text the screen shows.
        assertTrue(service.Ry_Study_ClassMember_Del("100001", TEACHER).contains("管理员不能退出自己的班级"));
        // The store is unchanged afterwards: the name is kept and class 100001 still has only its
        // one notice.
        assertEquals("解剖一班", Store.s(row("classes", "ClassCode", "100001"), "ClassName"));
        assertEquals(1, StandInServer.store().where("notices", "ClassCode", "100001").size());
    }
}
