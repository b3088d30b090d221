/*
 * Robolectric tests that walk the account features of the app: login, main-screen tabs and drawer,
 * profile and avatar editing, password change, phone and email binding, the invitation QR code,
 * log-out and forced log-out. Each test logs in through AppTestBase helpers, clicks real views,
 * then checks toasts, values read through sp() and member records in StandInServer's store. The
 * private helpers here wrap repeated waits: for a captcha message, for an intent started for a
 * result, for the drawer to open and for the main screen's background login. Captcha codes are
 * read back from the message the server recorded, so no test depends on a fixed code.
 */
package com.zenbelix.vesal.vesal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yalantis.ucrop.UCrop;
import com.zenbelix.vesal.vesal.activity.BindEmailActivity;
import com.zenbelix.vesal.vesal.activity.BindPhoneActivity;
import com.zenbelix.vesal.vesal.activity.ChangePwdActivity;
import com.zenbelix.vesal.vesal.activity.EditMyInfoActivity;
import com.zenbelix.vesal.vesal.activity.LoginActivity;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.QrCodeActivity;
import com.zenbelix.vesal.vesal.activity.SplashActivity;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountTest extends AppTestBase {
    /**
     * Phone number used as the login name in most tests; captcha(STUDENT) also reads codes sent to
     * it.
     */
    private static final String STUDENT = "13800000001";
    /**
     * MemberId the app must store after logging in as STUDENT; also the key for member() lookups.
     */
    private static final String STUDENT_ID = "9BC2E385-1A5D-46A2-B01F-C501416EB615";

    /**
     * Looks up the member record by MemberId in the "members" collection; tests call addProperty
     * on the result to change the member before the app next asks the server about it.
     */
    private static JsonObject member(String id) {
        return StandInServer.store().find("members", "MemberId", id);
    }

    /** Clicks a drawer item and starts the screen it opens. */
    private static <T extends Activity> T drawer(MainActivity main, int item, Class<T> type) throws Exception {
        main.findViewById(item).performClick();
        return next(type);
    }

    /** The six digits of the last captcha the app sent to the account. */
    private static String captcha(final String account) throws Exception {
        // Passes a condition to waitFor that holds once the server has recorded a captcha message
        // for this exact account, so a code sent to another address does not count.
        waitFor("captcha to " + account, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.lastCaptchaText(account) != null;
            }
        });
        // Takes the first run of six digits from the message text, for example "123456" out of a
        // longer sentence; assertTrue fails the test when the message has no such run.
        Matcher m = Pattern.compile("\\d{6}").matcher(StandInServer.lastCaptchaText(account));
        assertTrue(m.find());
        return m.group();
    }

    /** A small picture as the cropper would leave it. */
    private static byte[] png() throws Exception {
        // An 8 by 8 RGB image with one red pixel at (3, 3); its PNG bytes are later compared byte
        // for byte with the file the server stored.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static ShadowActivity.IntentForResult started(Activity a) throws Exception {
        // One-element array because the anonymous Callable can only capture final locals, yet must
        // hand back the intent it found.
        final ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        final ShadowActivity shadow = shadowOf(a);
        waitFor("activity for result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivityForResult consumes the entry it returns, so the value is
                // kept at the moment it is polled rather than fetched again after the wait.
                return (r[0] = shadow.getNextStartedActivityForResult()) != null;
            }
        });
        return r[0];
    }

    /** Logs the student in and waits for the main screen's background login to finish. */
    private static MainActivity loginAndRefresh() throws Exception {
        // Cleared first so the wait below ends only on a count written by this login's background
        // refresh; a value left by an earlier test would end it at once.
        Constants.MSG_COUNT = "";
        MainActivity main = login(STUDENT, "student123");
        waitFor("background login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Constants.MSG_COUNT.isEmpty();
            }
        });
        return main;
    }

    /** Waits until the drawer is open (running its slide as frames would), then shuts it. */
    private static void waitForDrawer(final MainActivity main) throws Exception {
        final DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        waitFor("drawer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // computeScroll steps the drawer's settle animation on each poll, standing in for
                // the frames that would otherwise drive it open.
                layout.computeScroll();
                return layout.isDrawerOpen(Gravity.START);
            }
        });
        // Closes without animation so the drawer no longer covers the content that later clicks
        // target.
        layout.closeDrawer(Gravity.START, false);
    }

    @Test
    public void mainScreenTabsDrawerAndBackgroundLogin() throws Exception {
        // Cleared for the same reason as in loginAndRefresh: the last wait in this test must see a
        // count from this login only.
        Constants.MSG_COUNT = "";
        // Phone-state and storage permissions are granted before the login screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, STUDENT);
        type(login, R.id.et_password, "student123");
        login.findViewById(R.id.iv_login).performClick();
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Login counts as done once the MemberId in preferences equals STUDENT_ID.
                return STUDENT_ID.equals(sp().getString("MemberId"));
            }
        });
        // Changed on the server after login but before the main screen's background login, so the
        // wait below proves that background login copies the fresh avatar path into preferences.
        member(STUDENT_ID).addProperty("MemberAvatarPath", "http://down.example/img/avatar/fresh.png");
        // Counts this member's messages with IsRead "0"; the background login must publish that
        // count as a string, for example 3 unread gives MSG_COUNT "3".
        final int unread = StandInServer.store().where("messages", "MemberId", STUDENT_ID, "IsRead", "0").size();
        final MainActivity main = next(MainActivity.class);
        // These header texts are checked before the background login finishes, so they come from
        // what the login screen stored.
        assertEquals("性别: 女", text(main, R.id.image_main_gender));
        assertEquals("演示医科大学", text(main, R.id.txt_main_university));
        assertEquals("学生演示", text(main, R.id.txt_main_user_name));
        waitFor("background login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(unread).equals(Constants.MSG_COUNT)
                        && "http://down.example/img/avatar/fresh.png".equals(sp().getString("MemberAvatarPath"));
            }
        });

        // Tapping the top logo opens the drawer; waitForDrawer then shuts it again.
        main.findViewById(R.id.iv_home_top_logo).performClick();
        waitForDrawer(main);
        main.findViewById(R.id.container_tab_study).performClick();
        waitFor("study tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up on every poll and checked for null, since the study tab's
                // content may not exist yet right after the click.
                return main.findViewById(R.id.txt_user_vip) != null && main.findViewById(R.id.txt_user_vip).isShown();
            }
        });
        main.findViewById(R.id.container_tab_user).performClick();
        waitFor("me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.user_nickname) != null && main.findViewById(R.id.user_nickname).isShown();
            }
        });
        assertEquals("学生演示", text(main, R.id.user_nickname));
        // The edit-my-info link on the me tab opens the drawer rather than the edit screen, as the
        // following waitForDrawer shows.
        main.findViewById(R.id.txt_edit_my_info).performClick();
        waitForDrawer(main);
        main.findViewById(R.id.container_tab_home).performClick();

        // A false return from onKeyDown means the activity did not consume the volume key.
        assertFalse("volume keys keep their default handling",
                main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // First back press shows the press-again toast and leaves the activity running; the second
        // press right after finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", toast());
        assertTrue(!main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenKeepsTheOpenDrawerWhenRecreated() throws Exception {
        login(STUDENT, "student123");
        // A separately built MainActivity, set up after login, so its own lifecycle can be driven
        // by the controller.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        controller.recreate();
        assertTrue(((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cropped avatar as a phone does
    public void editProfileAndAvatarFromGallery() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        main.findViewById(R.id.container_tab_user).performClick();
        main.findViewById(R.id.relative_base_info).performClick();
        // The profile row starts the edit screen for a result; the request's intent is then used
        // to start EditMyInfoActivity directly.
        ShadowActivity.IntentForResult request = started(main);
        assertEquals(100, request.requestCode);
        EditMyInfoActivity edit = start(EditMyInfoActivity.class, request.intent);
        assertEquals("学生演示", text(edit, R.id.edit_info_name));

        edit.findViewById(R.id.btn_edit_info_change_avatar).performClick();
        // In the avatar dialog the negative button chooses the gallery, so the next started intent
        // is ACTION_PICK; the positive button chooses the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowActivity.IntentForResult pick = started(edit);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returns a gallery pick with a made-up content URI; the app must hand that URI to UCrop
        // as its input.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = started(edit);
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The cropper does not run, so the test writes the PNG to the output URI the app chose and
        // then returns RESULT_OK with that URI, as UCrop would.
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] png = png();
        FileOutputStream out = new FileOutputStream(new File(cropped.getPath()));
        out.write(png);
        out.close();
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        waitForToast("头像已更新");
        String avatar = Store.s(member(STUDENT_ID), "MemberAvatarPath");
        assertEquals(avatar, sp().getString("MemberAvatarPath"));
        assertArrayEquals(png, StandInServer.store().files.get(avatar.substring("http://".length())));

        type(edit, R.id.edit_info_name, "新名字");
        ((RadioButton) edit.findViewById(R.id.radio_gender_male)).setChecked(true);
        type(edit, R.id.edit_info_university, "新医科大学");
        type(edit, R.id.edit_info_major, "口腔医学");
        edit.findViewById(R.id.btn_edit_info_save).performClick();
        waitForToast("资料已保存");
        // A successful save shows the toast and finishes the edit screen.
        assertTrue(edit.isFinishing());
        JsonObject m = member(STUDENT_ID);
        assertEquals("新名字", Store.s(m, "MemberName"));
        assertEquals("1", Store.s(m, "MemberGender"));
        assertEquals("口腔医学", Store.s(m, "Major"));

        // The edit screen must set result code 100; the test forwards that result to the main
        // screen by hand with the original request intent and result data.
        assertEquals(100, shadowOf(edit).getResultCode());
        shadowOf(main).receiveResult(request.intent, 100, shadowOf(edit).getResultIntent());
        // The main screen's header, me tab and avatar must all reflect the saved profile after
        // receiving that result.
        assertEquals("新名字", text(main, R.id.txt_main_user_name));
        assertEquals("性别: 男", text(main, R.id.image_main_gender));
        assertEquals("新医科大学", text(main, R.id.txt_main_university));
        assertEquals("新名字", text(main, R.id.user_nickname));
        assertTrue(((ImageView) main.findViewById(R.id.iv_user_icon)).getDrawable() instanceof BitmapDrawable);

        // The next start (the intro was seen before) shows the cropped avatar kept in the external cache.
        sp().put("used", true);
        start(SplashActivity.class);
        assertNotNull(next(MainActivity.class));
    }

    @Test
    public void avatarFromCameraAfterCameraPermission() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        main.findViewById(R.id.relative_base_info).performClick();
        final EditMyInfoActivity edit = start(EditMyInfoActivity.class, started(main).intent);
        edit.findViewById(R.id.btn_edit_info_change_avatar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("camera permission request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allowPermissions(edit);
            }
        });
        ShadowActivity.IntentForResult camera = started(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to EXTRA_OUTPUT, so the result carries no data and the app must crop
        // the file at that URI.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started(edit);
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        // The drawer's change-password item opens ChangePwdActivity with the logged-in account
        // already filled in.
        ChangePwdActivity change = drawer(main, R.id.relative_change_password, ChangePwdActivity.class);
        assertEquals(STUDENT, text(change, R.id.change_username));
        change.findViewById(R.id.tv_change_pwd_get_validate_code).performClick();
        waitForToast("验证码已发送，5分钟内有效");
        // The code is read from the message sent to STUDENT, the same account shown in the form.
        type(change, R.id.change_password_validate_code, captcha(STUDENT));
        type(change, R.id.change_password, "fresh456");
        type(change, R.id.change_password_confirm, "fresh456");
        change.findViewById(R.id.iv_change_pwd_login).performClick();
        waitForToast("密码已修改");
        // After a successful change the app goes back to the login screen and finishes both the
        // main and the change screens.
        assertNotNull(next(LoginActivity.class));
        assertTrue(main.isFinishing() && change.isFinishing());
        assertEquals("fresh456", Store.s(member(STUDENT_ID), "Password"));
        // Logging in again with the new password must succeed.
        assertNotNull(login(STUDENT, "fresh456"));
    }

    @Test
    public void changePasswordRefusesWrongInput() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        ChangePwdActivity change = drawer(main, R.id.relative_change_password, ChangePwdActivity.class);
        // With every field empty the screen refuses before any request is made.
        change.findViewById(R.id.iv_change_pwd_login).performClick();
        assertEquals("信息不完整！", toast());
        change.findViewById(R.id.tv_change_pwd_get_validate_code).performClick();
        waitForToast("验证码已发送，5分钟内有效");
        String code = captcha(STUDENT);
        type(change, R.id.change_password_validate_code, code);
        type(change, R.id.change_password, "fresh456");
        type(change, R.id.change_password_confirm, "fresh457");
        change.findViewById(R.id.iv_change_pwd_login).performClick();
        // Matching code but differing passwords are refused locally.
        assertEquals("两次输入的密码不一致！", toast());
        type(change, R.id.change_password_confirm, "fresh456");
        // Picks a code certain to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(change, R.id.change_password_validate_code, code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.iv_change_pwd_login).performClick();
        assertEquals("验证码错误！", toast());
        // Moves the stored send time back 301000 ms, one second beyond the five minutes (300000
        // ms) the sent-code toast promises, so the correct code is now refused as expired.
        sp().put("validateStartChange", System.currentTimeMillis() - 301000L);
        type(change, R.id.change_password_validate_code, code);
        change.findViewById(R.id.iv_change_pwd_login).performClick();
        assertEquals("验证码已过期,请重新获取", toast());
        // None of the refused attempts changed the stored password.
        assertEquals("student123", Store.s(member(STUDENT_ID), "Password"));
    }

    @Test
    public void bindNewPhone() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        BindPhoneActivity bind = drawer(main, R.id.relative_bind_phone, BindPhoneActivity.class);
        type(bind, R.id.edit_bind_phone_account, "13900000009");
        bind.findViewById(R.id.txt_bind_phone_validate_code).performClick();
        waitForToast("验证码已发送，5分钟内有效");
        // The code comes from the message sent to the new number, not to the account's current
        // one.
        type(bind, R.id.edit_bind_phone_password_validate_code, captcha("13900000009"));
        bind.findViewById(R.id.image_bind_phone_confirm).performClick();
        waitForToast("绑定新手机成功！");
        assertTrue(bind.isFinishing());
        // On success the new number is written to both local preferences and the server record.
        assertEquals("13900000009", sp().getString("MemberTel"));
        assertEquals("13900000009", Store.s(member(STUDENT_ID), "MemberTel"));
    }

    @Test
    public void bindPhoneRefusesNumberAlreadyRegistered() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        BindPhoneActivity bind = drawer(main, R.id.relative_bind_phone, BindPhoneActivity.class);
        // Five digits fail the local number check before any request is sent.
        type(bind, R.id.edit_bind_phone_account, "12345");
        bind.findViewById(R.id.txt_bind_phone_validate_code).performClick();
        assertEquals("手机号码不正确！", toast());
        type(bind, R.id.edit_bind_phone_account, "13800000002");
        bind.findViewById(R.id.txt_bind_phone_validate_code).performClick();
        // This number belongs to another member, so the server refuses to send a code.
        waitForToast("此账号已注册");
        type(bind, R.id.edit_bind_phone_account, "13900000009");
        bind.findViewById(R.id.txt_bind_phone_validate_code).performClick();
        waitForToast("验证码已发送，5分钟内有效");
        type(bind, R.id.edit_bind_phone_password_validate_code, captcha("13900000009"));
        // Another member takes the number after the code was sent, so the server refuses the bind
        // and the app shows its generic error.
        member("575F298E-B8DE-41F3-B566-9F75ACA737DD").addProperty("MemberTel", "13900000009");
        bind.findViewById(R.id.image_bind_phone_confirm).performClick();
        waitForToast("未知错误，请稍后再试~");
        assertEquals(STUDENT, Store.s(member(STUDENT_ID), "MemberTel"));
    }

    @Test
    public void bindPhoneTakesTheCodeOnlyForTheNumberItWasSentTo() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        BindPhoneActivity bind = drawer(main, R.id.relative_bind_phone, BindPhoneActivity.class);
        type(bind, R.id.edit_bind_phone_account, "13900000009");
        bind.findViewById(R.id.txt_bind_phone_validate_code).performClick();
        waitForToast("验证码已发送，5分钟内有效");
        // Sixty seconds of main-looper time pass before the second code request.
        shadowOf(bind.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        // Ten digits fail the local check, so no new code is sent, but the field now differs from
        // the number the first code went to.
        type(bind, R.id.edit_bind_phone_account, "1390000000");
        bind.findViewById(R.id.txt_bind_phone_validate_code).performClick();
        assertEquals("手机号码不正确！", toast());
        type(bind, R.id.edit_bind_phone_password_validate_code, captcha("13900000009"));
        bind.findViewById(R.id.image_bind_phone_confirm).performClick();
        // The code sent to 13900000009 is refused for the edited number, and the member's phone is
        // unchanged.
        assertEquals("验证码错误！", toast());
        assertEquals(STUDENT, Store.s(member(STUDENT_ID), "MemberTel"));
    }

    @Test
    public void bindEmail() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        BindEmailActivity bind = drawer(main, R.id.relative_bind_email, BindEmailActivity.class);
        type(bind, R.id.edit_bind_email_account, "new@example.com");
        bind.findViewById(R.id.tv_get_bind_email_validate_code).performClick();
        waitForToast("验证码已发送，5分钟内有效");
        type(bind, R.id.edit_bind_email_validate_code, captcha("new@example.com"));
        bind.findViewById(R.id.iv_bind_email_confirm).performClick();
        waitForToast("已绑定邮箱");
        assertTrue(bind.isFinishing());
        assertEquals("new@example.com", Store.s(member(STUDENT_ID), "MemberEmail"));

        // Saving the profile afterwards must keep the newly bound email on the server rather than
        // writing back an older one.
        main.findViewById(R.id.relative_base_info).performClick();
        EditMyInfoActivity edit = start(EditMyInfoActivity.class, started(main).intent);
        edit.findViewById(R.id.btn_edit_info_save).performClick();
        waitForToast("资料已保存");
        assertEquals("new@example.com", Store.s(member(STUDENT_ID), "MemberEmail"));
    }

    @Test
    public void bindEmailRefusesAddressAlreadyRegistered() throws Exception {
        // Logs in by email so the account's current address can be tried as the new one.
        MainActivity main = login("student@example.com", "student123");
        BindEmailActivity bind = drawer(main, R.id.relative_bind_email, BindEmailActivity.class);
        // The account's own address is refused locally.
        type(bind, R.id.edit_bind_email_account, "student@example.com");
        bind.findViewById(R.id.tv_get_bind_email_validate_code).performClick();
        assertEquals("此邮箱已注册过！", toast());
        type(bind, R.id.edit_bind_email_account, "doctor@example.com");
        bind.findViewById(R.id.tv_get_bind_email_validate_code).performClick();
        // An address held by another member is refused by the server when asking for a code.
        waitForToast("此账号已注册");
        type(bind, R.id.edit_bind_email_account, "new@example.com");
        bind.findViewById(R.id.tv_get_bind_email_validate_code).performClick();
        waitForToast("验证码已发送，5分钟内有效");
        type(bind, R.id.edit_bind_email_validate_code, captcha("new@example.com"));
        // Changing the address after the code was sent is refused locally at confirm.
        type(bind, R.id.edit_bind_email_account, "other@example.com");
        bind.findViewById(R.id.iv_bind_email_confirm).performClick();
        assertEquals("两次输入的邮箱不一致！", toast());
        type(bind, R.id.edit_bind_email_account, "new@example.com");
        // Another member takes the address between sending and confirming, so the server refuses
        // the bind and the stored email stays unchanged.
        member("575F298E-B8DE-41F3-B566-9F75ACA737DD").addProperty("MemberEmail", "new@example.com");
        bind.findViewById(R.id.iv_bind_email_confirm).performClick();
        waitForToast("未知错误，绑定失败~");
        assertEquals("student@example.com", Store.s(member(STUDENT_ID), "MemberEmail"));
    }

    @Test
    public void invitationQrCodeAndShare() throws Exception {
        MainActivity main = login(STUDENT, "student123");
        QrCodeActivity qr = drawer(main, R.id.relative_qr_code, QrCodeActivity.class);
        assertEquals("学生演示", text(qr, R.id.txt_name));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_qr)).getDrawable()).getBitmap();
        // Copies the QR bitmap's pixels row by row so ZXing can decode them from an RGB luminance
        // source; the decoded text must be the invitation link.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String invite = "http://invite.example/register.html?user_invite=K3F9Q2";
        assertEquals(invite, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        qr.findViewById(R.id.image_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog's message is an invitation sentence, a newline and the same link.
        assertEquals("我是学生演示，我正在使用维萨里人体解剖，邀请你一起使用。\n" + invite,
                shadowOf(share).getMessage().toString());
        // The positive button copies the link to the clipboard.
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor("copied link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clipboard.hasPrimaryClip();
            }
        });
        assertEquals(invite, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logOutDropsTheLoginAndNextStartGoesToLogin() throws Exception {
        MainActivity main = loginAndRefresh();
        // Set before logging out to prove that log-out keeps this preference.
        sp().put("versionSize", "18.6M");
        main.findViewById(R.id.relative_exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录吗？", shadowOf(dialog).getMessage().toString());
        // In the log-out confirm dialog the negative button is the one that logs out.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(next(LoginActivity.class));
        assertTrue(main.isFinishing());
        waitFor("login deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's sessions for the member are removed after the login screen appears,
                // so the test waits for it.
                return StandInServer.store().where("sessions", "MemberId", STUDENT_ID).isEmpty();
            }
        });
        // Log-out clears MemberId and loginUserName but keeps versionSize and the used flag, so
        // the next start skips the intro and goes straight to login.
        assertEquals("", sp().getString("MemberId"));
        assertEquals("", sp().getString("loginUserName"));
        assertEquals("18.6M", sp().getString("versionSize"));
        assertTrue(sp().getBoolean("used"));

        allowPermissions(start(SplashActivity.class));
        assertNotNull(next(LoginActivity.class));
    }

    @Test
    public void loginElsewhereForcesLogOut() throws Exception {
        MainActivity main = loginAndRefresh();
        // Logs the same account in from another device straight through the web service, after the
        // app's own background login.
        new UserInfoWebService().Ry_Vip_Member_Login(STUDENT, "student123", "20991231235959123456", "other-device");
        main.findViewById(R.id.relative_base_info).performClick();
        EditMyInfoActivity edit = start(EditMyInfoActivity.class, started(main).intent);
        // Saving makes the app call the server with its older login, which brings up the forced
        // log-out dialog.
        edit.findViewById(R.id.btn_edit_info_save).performClick();
        waitFor("forced log-out dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您的账号已在另一设备登录，如非本人操作，请重新登录并修改密码。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(next(LoginActivity.class));
        assertTrue(main.isFinishing() && edit.isFinishing());
        // The refused save leaves the member's name unchanged on the server.
        assertEquals("学生演示", Store.s(member(STUDENT_ID), "MemberName"));
    }
}
