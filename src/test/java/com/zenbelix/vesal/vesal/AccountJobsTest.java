/*
 * End-to-end Robolectric tests of the account screens against StandInServer, which AppTestBase
 * reaches through the JVM's http proxy. Each test drives real activities by clicking and typing,
 * then follows the app to its next screen with next(). It checks results through toasts, dialogs,
 * started intents, the SharedPreferences wrapper sp() and the server's store. Server replies
 * arrive from worker threads, so those checks go through waitFor-based helpers, while form checks
 * made locally are read at once with toast().
 */
package com.zenbelix.vesal.vesal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zenbelix.vesal.vesal.activity.ForgetPwdActivity;
import com.zenbelix.vesal.vesal.activity.IntroduceActivity;
import com.zenbelix.vesal.vesal.activity.LoginActivity;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.SignUpActivity;
import com.zenbelix.vesal.vesal.activity.SplashActivity;
import com.zenbelix.vesal.vesal.activity.UserProtocolActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7: first launch, forced update, auto-login, user agreement, sign up, log in, forgotten password. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void firstLaunchLeadsThroughTheIntroductionToTheLoginScreen() throws Exception {
        // The splash asks for permissions first; answering them lets it go on to the introduction.
        allowPermissions(start(SplashActivity.class));
        ViewPager pager = (ViewPager) next(IntroduceActivity.class).findViewById(R.id.introduce_viewpager);
        swipe(pager);
        swipe(pager);
        // Two swipes from page 0 land on index 2, and no activity may have been started by then.
        assertEquals(2, pager.getCurrentItem());
        assertNull(started());
        // This swipe is on the last page, so it goes past the end, and that is what opens the
        // login screen.
        swipe(pager);
        assertNotNull(next(LoginActivity.class).findViewById(R.id.iv_login));
        assertTrue(sp().getBoolean("used"));
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // The server now reports its newest version as compulsory, which makes the splash offer
        // the update.
        StandInServer.setNewestVersionForced(true);
        // The download library binds to this service; without a bindable instance the bind never
        // completes and nothing downloads.
        bindableService(FileDownloadService.SeparateProcessService.class);
        SplashActivity splash = start(SplashActivity.class);
        allowPermissions(splash);
        // Matches only a dialog owned by this splash, because splash screens from earlier tests
        // may still show their own.
        AlertDialog update = dialog(splash);
        // startsWith, because the message goes on past the version and size lines.
        assertTrue(shadowOf(update).getMessage().toString().startsWith("最新版本：Vesal1.1.0\n大小：18.6M"));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The app does not treat the connection as wifi, so it asks a second time before
        // downloading.
        AlertDialog mobileData = dialog(splash);
        assertEquals("当前网络未连接wifi，下载会耗费流量，确认继续下载", shadowOf(mobileData).getMessage().toString());
        mobileData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the anonymous Callable hand the intent back, since it can only
        // capture effectively final locals.
        final Intent[] install = new Intent[1];
        waitFor("installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call removes one started intent; intents that are not the installer's VIEW
                // are dropped while polling.
                install[0] = started();
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        // This MIME type is what makes the intent open the package installer.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(splash.getExternalFilesDir(null), "VesalDownload/Vesal1.1.0.apk");
        // The file must hold exactly the bytes the server returns for that APK URL, which shows
        // the whole download reached disk.
        assertEquals("Stand-in placeholder for downloads.anatomy-app.example/apk/Vesal1.1.0.apk\n",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void laterLaunchLogsInWithTheStoredAccountUntilThePasswordChanges() throws Exception {
        allowPermissions(start(SplashActivity.class));
        next(IntroduceActivity.class);
        // The first login stores the account and password that later launches reuse.
        login("13800000001", "student123");
        start(SplashActivity.class);
        // With stored credentials the splash skips the login screen.
        assertNotNull(next(MainActivity.class));
        // Changing the password on the server makes the stored credentials fail on the next
        // launch.
        StandInServer.store().member("13800000001").addProperty("Password", "changed456");
        start(SplashActivity.class);
        // That launch falls back to the login screen with the account already filled in.
        assertEquals("13800000001", text(next(LoginActivity.class), R.id.et_username));
    }

    @Test
    public void userAgreementOpensFromSignUp() throws Exception {
        click(start(LoginActivity.class), R.id.tv_sign_up);
        click(next(SignUpActivity.class), R.id.txt_read_protocol_more);
        UserProtocolActivity protocol = next(UserProtocolActivity.class);
        String url = shadowOf((android.webkit.WebView) protocol.findViewById(R.id.webview_protocol)).getLastLoadedUrl();
        // The URL is fetched through the http proxy that AppTestBase set, so the server serves the
        // page.
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes Scanner return the whole stream as a single token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h3>用户协议</h3>"));
        in.close();
    }

    @Test
    public void signUpByPhoneWithTheSentCodeThenLogIn() throws Exception {
        click(start(LoginActivity.class), R.id.tv_sign_up);
        SignUpActivity signUp = next(SignUpActivity.class);
        type(signUp, R.id.sign_up_username, "13900000007");
        click(signUp, R.id.tv_get_validate_code);
        waitForToast("验证码已发送，5分钟内有效");
        // code() reads the captcha the server recorded for this account.
        fillSignUp(signUp, code("13900000007"), "secret77", "secret77");
        click(signUp, R.id.iv_sign_up);
        waitForToast("注册成功！");
        // A successful sign-up closes the sign-up screen.
        assertTrue(signUp.isFinishing());
        assertNotNull(login("13900000007", "secret77"));
        // The stored display name masks the middle four digits: 13900000007 becomes 139****0007.
        assertEquals("139****0007", sp().getString("MemberName"));
    }

    @Test
    public void signUpChecksTheFormTheAccountAndTheCode() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class);
        // The agreement checkbox is checked before any field, so an untouched form reports it
        // first.
        click(signUp, R.id.iv_sign_up);
        assertEquals("使用此软件需同意维萨里用户协议", toast());
        // An empty code with matching passwords still counts as incomplete.
        fillSignUp(signUp, "", "pw1", "pw1");
        click(signUp, R.id.iv_sign_up);
        assertEquals("信息不完整！", toast());
        type(signUp, R.id.sign_up_username, "not-an-account");
        click(signUp, R.id.tv_get_validate_code);
        // The account format is checked locally, so the toast is already there without waiting.
        assertEquals("手机号码或邮箱不正确！", toast());
        type(signUp, R.id.sign_up_username, "13800000001");
        click(signUp, R.id.tv_get_validate_code);
        // From here on the checks need the server, so each one waits for its toast.
        waitForToast("此账号已注册");
        type(signUp, R.id.sign_up_username, "13800000005");
        click(signUp, R.id.tv_get_validate_code);
        waitForToast("此账号暂被封禁");
        type(signUp, R.id.sign_up_username, "fresh@example.com");
        click(signUp, R.id.tv_get_validate_code);
        waitForToast("验证码已发送，5分钟内有效");
        String code = code("fresh@example.com");
        // Mismatched passwords are caught before the code is sent to the server.
        fillSignUp(signUp, code, "pw1", "pw2");
        click(signUp, R.id.iv_sign_up);
        assertEquals("两次输入的密码不一致！", toast());
        // Chooses a code that surely differs from the sent one: 111111 if the sent code happens to
        // be 000000, else 000000.
        fillSignUp(signUp, code.equals("000000") ? "111111" : "000000", "pw1", "pw1");
        click(signUp, R.id.iv_sign_up);
        assertEquals("验证码错误！", toast());
        // Switching the account after the code went out is refused, with wording slightly
        // different from the format check above.
        type(signUp, R.id.sign_up_username, "other@example.com");
        fillSignUp(signUp, code, "pw1", "pw1");
        click(signUp, R.id.iv_sign_up);
        assertEquals("手机号或邮箱不正确！", toast());
        type(signUp, R.id.sign_up_username, "fresh@example.com");
        // Moves the send time back past the five minutes the toast promises, so the same valid
        // code now counts as expired.
        codeSentMinutesAgo("validateStart", 5);
        click(signUp, R.id.iv_sign_up);
        assertEquals("验证码已过期,请重新获取", toast());
        // None of the failed attempts may have created the account on the server.
        assertNull(StandInServer.store().member("fresh@example.com"));
    }

    @Test
    public void logInStoresTheProfileAndTheCurrentLoginCode() throws Exception {
        assertNotNull(login("13800000003", "teacher123"));
        assertEquals("教师演示", sp().getString("MemberName"));
        assertEquals("4", sp().getString("MemberIdentity"));
        assertEquals("6DADA0B9-1BCB-4338-AB55-04FFA3913906", sp().getString("MemberId"));
        // The server must hold a session with this member id and the login code the app stored, so
        // the app keeps the current code.
        assertNotNull(StandInServer.store().find("sessions", "MemberId", sp().getString("MemberId"),
                "LoginCode", sp().getString("loginCode")));
    }

    @Test
    public void logInShowsTheServersRefusals() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_login);
        // Empty fields are rejected locally, before any request.
        assertEquals("用户名或密码不能为空！", toast());
        // Each row gives account, password and the server's refusal: unregistered, banned, wrong
        // password.
        String[][] cases = {{"13900000000", "x", "账号尚未注册"}, {"13800000005", "banned123", "此账号暂被禁用"},
                {"13800000001", "wrong", "密码不正确"}};
        for (String[] c : cases) {
            type(login, R.id.et_username, c[0]);
            type(login, R.id.et_password, c[1]);
            click(login, R.id.iv_login);
            waitForToast(c[2]);
        }
        // No refused login may store a member id.
        assertEquals("", sp().getString("MemberId"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCodeThenLogIn() throws Exception {
        click(start(LoginActivity.class), R.id.tv_forget_pwd);
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        type(forget, R.id.forget_username, "student@example.com");
        click(forget, R.id.tv_forget_pwd_get_validate_code);
        waitForToast("验证码已发送，5分钟内有效");
        // The reset goes through the same sent-code step as sign-up.
        fillForget(forget, code("student@example.com"), "renewed88", "renewed88");
        click(forget, R.id.iv_forget_pwd_login);
        waitForToast("密码已修改");
        assertTrue(forget.isFinishing());
        // Logging in by phone number with the new password shows that the reset through the e-mail
        // address changed this same member.
        assertNotNull(login("13800000001", "renewed88"));
    }

    @Test
    public void forgottenPasswordChecksTheAccountAndTheCode() throws Exception {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        String[][] cases = {{"13900000000", "此账号尚未注册"}, {"13800000005", "此账号暂被封禁"}};
        for (String[] c : cases) {
            type(forget, R.id.forget_username, c[0]);
            click(forget, R.id.tv_forget_pwd_get_validate_code);
            waitForToast(c[1]);
        }
        type(forget, R.id.forget_username, "13800000002");
        click(forget, R.id.tv_forget_pwd_get_validate_code);
        waitForToast("验证码已发送，5分钟内有效");
        fillForget(forget, code("13800000002"), "renewed88", "renewed88");
        // The forgotten-password screen keeps its own send-time key, separate from sign-up's.
        codeSentMinutesAgo("validateStartForget", 5);
        click(forget, R.id.iv_forget_pwd_login);
        assertEquals("验证码已过期,请重新获取", toast());
        // The expired code leaves the member's stored password unchanged.
        assertEquals("doctor123", StandInServer.store().member("13800000002").get("Password").getAsString());
    }

    /** Moves the app's stored captcha start time back, as if the code had been sent that long (and 1 s) ago. */
    private static void codeSentMinutesAgo(String key, int minutes) {
        // With 1,000,000 stored and minutes 5 the key becomes 1,000,000 − 300,000 − 1,000 =
        // 699,000. A missing key starts from 0.
        sp().put(key, sp().getLong(key, 0L) - minutes * 60000L - 1000L);
    }

    private static Intent started() {
        // Removes and returns the next intent the app started, or null when there is none; each
        // call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for a dialog of the given screen (EventBus still reaches screens of earlier tests, which show their own). */
    private static AlertDialog dialog(final Activity owner) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // The dialog's context wraps the activity that showed it, so the base context
                    // identifies the owner.
                    if (d.isShowing() && d instanceof AlertDialog && ((ContextWrapper) d.getContext()).getBaseContext() == owner) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
                return false;
            }
        });
        // Holds the first matching dialog, because waitFor returns as soon as the condition is
        // true.
        return found[0];
    }

    /** A user's swipe to the next page (on the last page: a swipe past its end); frames run as a screen would draw them. */
    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        // A negative offset of 70% of the width drags the content left, far enough for the pager
        // to settle on the next page rather than spring back.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // About one second of 16 ms frames; computeScroll is called by hand to advance the settle
        // animation, because nothing draws in the test.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static String code(String account) {
        // Keeps only the digits, so a captcha text such as "Your code: 482913" gives "482913".
        return StandInServer.lastCaptchaText(account).replaceAll("\\D", "");
    }

    private static void fillSignUp(Activity a, String code, String password, String confirm) {
        type(a, R.id.sign_up_validate_code, code);
        type(a, R.id.sign_up_password, password);
        type(a, R.id.password_confirm, confirm);
        CheckBox accept = (CheckBox) a.findViewById(R.id.check_accept_protocol);
        // performClick toggles the box, so it is clicked only when unchecked, and repeated fills
        // leave it checked.
        if (!accept.isChecked()) {
            accept.performClick();
        }
    }

    private static void fillForget(Activity a, String code, String password, String confirm) {
        type(a, R.id.forget_password_validate_code, code);
        type(a, R.id.forget_password, password);
        type(a, R.id.forget_password_confirm, confirm);
    }

    private static void click(Activity a, int id) {
        // performClick runs the view's click listener at once, on the test thread.
        a.findViewById(id).performClick();
    }
}
