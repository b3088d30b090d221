/*
 * Robolectric tests that sign in as a student or a teacher, tap a grid item for a plug-in, and
 * check three results: the app downloads the plug-in file into VesalPlugins on external storage,
 * records the plug-in's StructId in that member's sessions row, and starts an activity in the
 * plug-in's package. open() drives the tap and waits for the activity, and plugin() reads back the
 * stored StructId. The roll-call test opens the same item twice to show that the file is fetched
 * only once.
 */
package com.zenbelix.vesal.vesal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zenbelix.vesal.vesal.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.Store;

import static com.zenbelix.vesal.vesal.StudyClassTest.click;
import static com.zenbelix.vesal.vesal.StudyClassTest.root;
import static com.zenbelix.vesal.vesal.StudyClassTest.row;
import static com.zenbelix.vesal.vesal.StudyClassTest.study;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudyPluginTest extends AppTestBase {

    /** What DroidPlugin's package-manager hook gives for an installed plug-in: its launcher activity. */

    /** Taps the grid item and waits for the app to open the plug-in; returns the plug-in file. */
    static File open(MainActivity main, String item, final String pkg, String file) throws Exception {
        // Each poll drains every activity start recorded since the last one, so starts aimed at
        // other packages are consumed and dropped; false means no start for pkg has been seen yet.
        click(root(main), item);
        waitFor("plug-in " + pkg + " opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    // Implicit intents have no component, and they are skipped before
                    // getPackageName is called on it.
                    if (intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The path is only built here, not checked; the callers prove the download by the file's
        // content or its timestamp.
        return new File(Environment.getExternalStorageDirectory(), "VesalPlugins/" + file);
    }

    static String plugin(String memberId) {
        // Looks up the sessions row whose MemberId matches and returns its StructId column, which
        // is the id of the plug-in the app last recorded for that member.
        return Store.s(row("sessions", "MemberId", memberId), "StructId");
    }

    @Test
    public void coursePracticeDownloadsRecordsInstallsAndOpensThePlugin() throws Exception {
        bindableService(FileDownloadService.SeparateProcessService.class);
        pluginLauncher("com.vesal.vesalcourcepractice171030");
        MainActivity main = study("13800000001", "student123");
        File file = open(main, "课程练习", "com.vesal.vesalcourcepractice171030", "20171103115246");
        // The newest dialog must be the download progress dialog, whose title tells the user not
        // to leave while it downloads.
        assertEquals("正在下载，请勿退出", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Stand-in placeholder"));
        assertEquals("2DF7F607-5206-4BE8-923F-96ED300D1C0D", plugin(StudyClassTest.STUDENT));
    }

    @Test
    public void rollCallDownloadsOnlyTheFirstTime() throws Exception {
        bindableService(FileDownloadService.SeparateProcessService.class);
        pluginLauncher("com.Vesal.qiandao");
        MainActivity main = study("13800000003", "teacher123");
        File file = open(main, "点名签到", "com.Vesal.qiandao", "20171010171114");
        assertEquals("55EC4D4F-2E49-42CC-AE88-BB6AA954D378", plugin(StudyClassTest.TEACHER));
        // The dialog and file timestamp from the first open are kept; a second download would show
        // a new dialog and write the file again.
        Dialog download = ShadowDialog.getLatestDialog();
        long written = file.lastModified();
        // Clearing the stored StructId means the second open cannot pass merely because the id is
        // still there, and the last assertion requires that it be recorded again.
        row("sessions", "MemberId", StudyClassTest.TEACHER).addProperty("StructId", "");
        open(main, "点名签到", "com.Vesal.qiandao", "20171010171114");
        assertSame(download, ShadowDialog.getLatestDialog());
        assertEquals(written, file.lastModified());
        assertEquals("55EC4D4F-2E49-42CC-AE88-BB6AA954D378", plugin(StudyClassTest.TEACHER));
    }
}
