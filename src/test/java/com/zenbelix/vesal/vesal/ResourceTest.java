/*
 * Tests the resources tab of a structure's detail page and the publishing of a resource. Every
 * test logs in and opens HEART's page through StructureDetailTest.open; most then switch to the
 * tab with resources() and seed extra rows with resource(). Publishing drives
 * CreateResourceActivity by playing the parts Robolectric lacks. picture() answers the camera,
 * gallery and uCrop starts that the activity makes for a result, and editorTyped() sends the
 * callback the editor's page would send. Rows in the StandInServer store are checked after each
 * action.
 */
package com.zenbelix.vesal.vesal;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.zenbelix.vesal.vesal.activity.CreateResourceActivity;
import com.zenbelix.vesal.vesal.activity.ResourceDetailActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;
import com.zenbelix.vesal.vesal.fragment.PluginResourceFragment;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;
import standin.Store;

import static com.zenbelix.vesal.vesal.StructureDetailTest.HEART;
import static com.zenbelix.vesal.vesal.StructureDetailTest.HEART_ID;
import static com.zenbelix.vesal.vesal.StructureDetailTest.STUDENT;
import static com.zenbelix.vesal.vesal.StructureDetailTest.itemCount;
import static com.zenbelix.vesal.vesal.StructureDetailTest.loginCode;
import static com.zenbelix.vesal.vesal.StructureDetailTest.memberId;
import static com.zenbelix.vesal.vesal.StructureDetailTest.open;
import static com.zenbelix.vesal.vesal.StructureDetailTest.textShown;
import static com.zenbelix.vesal.vesal.StructureDetailTest.viewShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResourceTest extends AppTestBase {
    /**
     * Title and id of a HEART resource written by the ...0003 account. resources() waits for this
     * title, so the row must still be listed when it is called.
     */
    static final String RESOURCE = "心脏解剖要点", RESOURCE_ID = "91776D36-4401-4989-B313-688002D3CCCF";

    @Test
    public void resourcesTabListsRefreshesAndLoadsMore() throws Exception {
        VRDetailActivity detail = resources(open(STUDENT, "student123", HEART));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_plugin_resource);
        assertTrue(texts(list).contains(RESOURCE));
        // Twenty extra rows bring the total to 21, so page 2 holds one row; the day is i % 10, so
        // i = 13 gives day 03.
        for (int i = 0; i < 20; i++) {
            resource("补充资料" + i, "6DADA0B9-1BCB-4338-AB55-04FFA3913906", "2017-11-0" + i % 10 + " 09:00:00");
        }
        ((PluginResourceFragment) detail.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        waitFor("page 1", itemCount(list, 20));
        list.scrollBy(0, 100000);
        waitFor("page 2", itemCount(list, 21));
        list.scrollBy(0, 100000);
        // A further scroll finds no more rows and must show the no-more toast.
        waitForToast("没有更多了~");
    }

    @Test
    public void readAResourceWithItsAuthorOrAnonymous() throws Exception {
        VRDetailActivity detail = resources(open(STUDENT, "student123", HEART));
        ResourceDetailActivity page = read(detail, RESOURCE);
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList(RESOURCE, "教师演示", "2017-11-04 10:00:00")));
        WebView web = (WebView) page.findViewById(R.id.web_view_resource_detail);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("心脏位于胸腔中纵隔内"));
        // The bottom container, which holds the delete button, is hidden because the student did
        // not write this resource.
        assertFalse(page.findViewById(R.id.resource_detail_bottom_container).isShown());
        // An empty MemberId gives a resource with no author; its far-future time makes it the
        // newest, so it is expected on page 1 after the refresh.
        resource("无名资料", "", "2030-01-01 00:00:00");
        ((PluginResourceFragment) detail.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        waitFor("new row", textShown(detail, "无名资料"));
        // The reading page must show the anonymous label in place of an author name.
        assertTrue(texts(read(detail, "无名资料").getWindow().getDecorView()).contains("匿名"));
    }

    @Test
    public void publishAResourceWithAPhoto() throws Exception {
        final VRDetailActivity detail = resources(open("13800000003", "teacher123", HEART));
        detail.findViewById(R.id.btn_release_resource).performClick();
        CreateResourceActivity create = next(CreateResourceActivity.class);
        ((EditText) create.findViewById(R.id.et_confirm_resource_title)).setText("心脏瓣膜");
        WebView editor = (WebView) create.findViewById(R.id.editor);
        // Robolectric loads no page into the WebView, so the page-finished callback is called by
        // hand, and the 200 ms idle runs what the app posts after it.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        byte[] photo = "photo".getBytes(), picked = "picked".getBytes();
        // One picture comes through the camera and one through the gallery; each returned URL must
        // serve exactly the bytes written as uCrop's output.
        String fromCamera = picture(create, photo, true), fromGallery = picture(create, picked, false);
        assertArrayEquals(photo, fetch(fromCamera));
        assertArrayEquals(picked, fetch(fromGallery));
        // The body reported to the app holds both image URLs.
        editorTyped(editor, "<p>二尖瓣与三尖瓣</p><img src=\"" + fromCamera + "\"><img src=\"" + fromGallery + "\">");
        create.findViewById(R.id.btn_confirm_resource).performClick();
        // The submit is expected to end in the dialog whose message says the content awaits
        // review.
        waitFor("submitted", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "内容已提交，审核通过后自动发布~".equals(shadowOf(d).getMessage().toString());
            }
        });
        // Its negative button closes the dialog, and the detail list is expected to refresh with
        // the new title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("list refreshed", textShown(detail, "心脏瓣膜"));
        JsonObject r = StandInServer.store().find("resources", "ResourceTitle", "心脏瓣膜");
        assertTrue(Store.s(r, "ResourceContent").contains(fromGallery));
        assertEquals(HEART_ID, Store.s(r, "StructId"));
    }

    @Test
    public void publishNeedsTitleAndBodyAndAnUnsavedExitAsks() throws Exception {
        resources(open("13800000004", "admin123", HEART)).findViewById(R.id.btn_release_resource).performClick();
        CreateResourceActivity create = next(CreateResourceActivity.class);
        // With an empty title, the title toast comes first; with a title but an empty editor, the
        // empty-content toast follows.
        create.findViewById(R.id.btn_confirm_resource).performClick();
        assertEquals("请输入标题~", toast());
        ((EditText) create.findViewById(R.id.et_confirm_resource_title)).setText("标题");
        create.findViewById(R.id.btn_confirm_resource).performClick();
        assertEquals("无法发布空内容~", toast());
        // Once text is typed, the back button must ask before leaving; here the negative button
        // confirms the exit, and nothing may be stored.
        editorTyped((WebView) create.findViewById(R.id.editor), "<p>草稿</p>");
        create.findViewById(R.id.iv_confirm_resource_back).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的编辑未完成，退出将不会保存此次编辑的内容，确定退出？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isFinishing());
        assertNull(StandInServer.store().find("resources", "ResourceTitle", "标题"));
    }

    @Test
    public void deleteMyOwnResource() throws Exception {
        VRDetailActivity detail = resources(open("13800000003", "teacher123", HEART));
        ResourceDetailActivity page = read(detail, RESOURCE);
        page.findViewById(R.id.btn_delete_resource).performClick();
        // The positive button confirms the delete. The page closes, and since no HEART resource
        // remains, the list shows its no-data view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功~");
        assertTrue(page.isFinishing());
        waitFor("list emptied", viewShown(detail, R.id.relative_resource_no_data));
        assertNull(StandInServer.store().find("resources", "ResourceId", RESOURCE_ID));
    }

    @Test
    public void onlyTheAuthorDeletesAResource() throws Exception {
        open(STUDENT, "student123", HEART);
        // The student calls the delete service directly with its own member id and login code; the
        // answer must contain "-10003" and the row must remain.
        String answer = new OtherWebService().Ry_Total_ResourceCenter_Del(RESOURCE_ID, HEART_ID, memberId(), loginCode());
        assertTrue(answer.contains("-10003"));
        assertNotNull(StandInServer.store().find("resources", "ResourceId", RESOURCE_ID));
    }

    // ---- helpers ----

    static VRDetailActivity resources(VRDetailActivity detail) throws Exception {
        // Waits for RESOURCE, so it only suits HEART's detail page.
        detail.findViewById(R.id.tv_detail_nav_resource).performClick();
        waitFor("resources", textShown(detail, RESOURCE));
        return detail;
    }

    static ResourceDetailActivity read(VRDetailActivity detail, String title) throws Exception {
        // Taps the row by its title, then waits until the reading page shows that title.
        StructureDetailTest.clickText(detail, title);
        ResourceDetailActivity page = next(ResourceDetailActivity.class);
        waitFor("resource", textShown(page, title));
        return page;
    }

    /**
     * Inserts a HEART resource with AuditState "1" and a body of just the title in a paragraph; an
     * empty memberId makes it anonymous.
     */
    static void resource(String title, String memberId, String time) {
        JsonObject r = new JsonObject();
        r.addProperty("ResourceId", Store.guid());
        r.addProperty("StructId", HEART_ID);
        r.addProperty("MemberId", memberId);
        r.addProperty("ResourceTitle", title);
        r.addProperty("ResourceContent", "<p>" + title + "</p>");
        r.addProperty("AuditState", "1");
        r.addProperty("UpdateTime", time);
        StandInServer.store().add("resources", r);
    }

    /** Inserts a picture from the camera or the gallery; they and uCrop (the device's part) hand back their results. */
    static String picture(CreateResourceActivity create, byte[] picture, boolean camera) throws Exception {
        final WebView editor = (WebView) create.findViewById(R.id.editor);
        // The last script evaluated before the tap is kept, so the wait below only accepts a newer
        // insert call.
        final String before = shadowOf(editor).getLastEvaluatedJavascript();
        create.findViewById(R.id.action_insert_image).performClick();
        // The chooser's positive button picks the camera and its negative button picks the
        // gallery.
        ShadowAlertDialog.getLatestAlertDialog().getButton(camera ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        allowPermissions(create);
        ShadowActivity shadow = shadowOf(create);
        ShadowActivity.IntentForResult source = forResult(shadow, camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK);
        Uri taken = Uri.fromFile(new File(create.getExternalCacheDir(), camera ? "cameraTemp.png" : "picked.png"));
        // Two bytes are written at the source path so a file exists when the app passes it on to
        // uCrop; the camera result is an empty Intent, while the gallery result carries the picked
        // file's Uri.
        Files.write(new File(taken.getPath()).toPath(), new byte[]{1, 2});
        shadow.receiveResult(source.intent, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(taken));
        // The crop start is found by its output Uri extra. The given picture bytes are written
        // there before the result is returned, so they are what the app inserts.
        ShadowActivity.IntentForResult crop = forResult(shadow, null);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(out.getPath()).toPath(), picture);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        final String[] url = new String[1];
        // The URL is the text between the first two single quotes of the new insertImage call; for
        // RE.insertImage('u', 'a') it is u.
        waitFor("image inserted", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = shadowOf(editor).getLastEvaluatedJavascript();
                if (js != null && !js.equals(before) && js.contains("RE.insertImage('")) {
                    url[0] = js.split("'")[1];
                }
                return url[0] != null;
            }
        });
        return url[0];
    }

    /** The next start for a result with the action, or (null) for uCrop's screen. */
    static ShadowActivity.IntentForResult forResult(ShadowActivity shadow, String action) {
        // Takes started-for-result entries in order and drops each one that does not match. A null
        // action matches uCrop's start by its output Uri extra; otherwise the intent's action must
        // be equal. A matching start must already be queued.
        ShadowActivity.IntentForResult r;
        do {
            r = shadow.getNextStartedActivityForResult();
        } while (action == null ? !r.intent.hasExtra(UCrop.EXTRA_OUTPUT_URI) : !action.equals(r.intent.getAction()));
        return r;
    }

    /** What the editor page's script reports to the app after the user typed. */
    static void editorTyped(WebView editor, String html) throws Exception {
        // Builds the callback URL from the scheme prefix and the URL-encoded HTML, as the page
        // would, and hands it to the WebView client's shouldOverrideUrlLoading.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + java.net.URLEncoder.encode(html, "UTF-8"));
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the whole body into memory in 4 KB chunks and closes the stream even when reading
        // fails.
        InputStream in = new URL(url).openStream();
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
