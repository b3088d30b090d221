/*
 * Robolectric tests that drive the purchase flows of the app against the store behind
 * StandInServer: the paged list of owned structures, cart editing and deletion, cart checkout,
 * buy-now orders, the WeChat pay round trip and the pay result screens. Each test seeds rows with
 * own or addCart before opening the screen that loads them, then clicks through views and polls
 * with the wait helpers until the asynchronous UI catches up. Results are checked both on screen
 * and in the store rows that the app's requests changed. installWeChat must run before a WeChat
 * payment is confirmed, and uninstallWeChat clears the SDK's cached state after every test.
 */
package com.zenbelix.vesal.vesal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.OrderActivity;
import com.zenbelix.vesal.vesal.activity.OrderFromCartActivity;
import com.zenbelix.vesal.vesal.activity.OrderInfoActivity;
import com.zenbelix.vesal.vesal.activity.OwnedActivity;
import com.zenbelix.vesal.vesal.activity.PayFailActivity;
import com.zenbelix.vesal.vesal.activity.PaySuccessActivity;
import com.zenbelix.vesal.vesal.activity.ShoppingCartActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;
import com.zenbelix.vesal.vesal.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyingTest extends AppTestBase {
    /**
     * Member id of the student account 13800000001; cart, order and purchase rows are matched
     * against it.
     */
    static final String STUDENT = "9BC2E385-1A5D-46A2-B01F-C501416EB615";
    /**
     * Struct ids of the two priced structures used in the cart and buy-now tests.
     */
    static final String HEART = "1B5F4999-056B-4754-8050-48B394CD393F", QUIZ = "7904D0D7-DCD3-4381-BAA2-F791EFCDFDCA";
    /**
     * Display names that the tests search for in views; HEART_NAME and QUIZ_NAME belong to HEART
     * and QUIZ.
     */
    static final String HEART_NAME = "[系统解剖]心脏", QUIZ_NAME = "[系统解剖]骨骼测验", HEAD_NAME = "[局部解剖]头颈部";

    @Test
    public void purchasedListShowsNoDataThenPagesAndOpensTheDetail() throws Exception {
        // A fresh account with no purchases must show the no-data view before any rows are seeded.
        OwnedActivity empty = open(home("13800000006", "newbie123"), R.id.menu2, OwnedActivity.class);
        waitShown(empty, R.id.relative_owned_no_data);
        // Eleven extra purchases; with the one the student already has, the list ends at 12 rows,
        // which is more than the first page of 10.
        for (int i = 0; i < 11; i++) {
            own(i);
        }
        OwnedActivity owned = open(home("13800000001", "student123"), R.id.menu2, OwnedActivity.class);
        RecyclerView list = (RecyclerView) owned.findViewById(R.id.recycler_owned);
        waitCount(list, 10);
        // Scrolling far past the end triggers the next page; a second scroll finds nothing left
        // and only shows the toast.
        list.scrollBy(0, 100000);
        waitCount(list, 12);
        list.scrollBy(0, 100000);
        waitForToast("没有更多了~");
        click(waitShown(owned, HEAD_NAME));
        VRDetailActivity detail = next(VRDetailActivity.class);
        waitShown(detail, R.id.btn_start_use);
        assertEquals(HEAD_NAME, text(detail, R.id.tv_detail_name));
    }

    @Test
    public void purchasedListRecoversFromFailedLoads() throws Exception {
        for (int i = 0; i < 11; i++) {
            own(i);
        }
        MainActivity main = home("13800000001", "student123");
        // With the server unreachable, the first load must fall back to the error view and must
        // not leave a progress dialog open.
        serverReachable(false);
        OwnedActivity owned = open(main, R.id.menu2, OwnedActivity.class);
        waitShown(owned, R.id.linear_owned_net_error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        serverReachable(true);
        owned.findViewById(R.id.iv_reload).performClick();
        RecyclerView list = (RecyclerView) owned.findViewById(R.id.recycler_owned);
        waitCount(list, 10);
        serverReachable(false);
        // A failed page load shows an error toast, and the rows already loaded stay in place.
        list.scrollBy(0, 100000);
        waitForToast("数据异常，请稍后再试~");
        serverReachable(true);
        // Scrolling back up and down again lets the end-of-list load fire once more, now
        // successfully, giving 12 rows.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitCount(list, 12);
    }

    @Test
    public void addToCartFromTheDetailPage() throws Exception {
        VRDetailActivity detail = detail(home("13800000001", "student123"), HEART_NAME);
        detail.findViewById(R.id.btn_add_shopping_cart).performClick();
        waitForToast("添加购物车成功");
        // Adding to the cart from the detail page stores CartType 1 with quantity 1; buy now
        // stores CartType 2 instead.
        JsonObject c = row("carts", "MemberId", STUDENT, "StructId", HEART);
        assertEquals("1", Store.s(c, "CartType"));
        assertEquals("1", Store.s(c, "BuyNumber"));
    }

    @Test
    public void cartSelectionQuantitiesTotalAndDelete() throws Exception {
        addCart(HEART, 1);
        addCart(QUIZ, 1);
        ShoppingCartActivity cart = open(home("13800000001", "student123"), R.id.menu3, ShoppingCartActivity.class);
        waitShown(cart, QUIZ_NAME);
        // Nothing is selected yet, so paying is refused.
        cart.findViewById(R.id.btn_pay).performClick();
        assertEquals("未选中商品", toast());
        cartRow(cart, HEART_NAME).findViewById(R.id.item_car_check).performClick();
        // HEART costs 30.00, so one selected unit gives 30.00 and one more unit gives 60.00.
        assertEquals("30.00元", text(cart, R.id.txt_car_total_price));
        assertEquals("结算(1)", text(cart, R.id.btn_pay));
        cartRow(cart, HEART_NAME).findViewById(R.id.add).performClick();
        waitText(cart, R.id.txt_car_total_price, "60.00元");
        // Decreasing below 1 is refused.
        cartRow(cart, QUIZ_NAME).findViewById(R.id.del).performClick();
        assertEquals("已到达最低个数", toast());
        cart.findViewById(R.id.relative_check_all).performClick();
        // Selecting all adds QUIZ at 12.50: 60.00 + 12.50 = 72.50. At 3 units, 60.00 + 37.50 =
        // 97.50.
        assertEquals("72.50元", text(cart, R.id.txt_car_total_price));
        assertEquals("结算(2)", text(cart, R.id.btn_pay));
        cartRow(cart, QUIZ_NAME).findViewById(R.id.num).performClick();
        answer("3");
        waitText(cart, R.id.txt_car_total_price, "97.50元");
        assertEquals("3", Store.s(row("carts", "StructId", QUIZ), "BuyNumber"));
        cartRow(cart, QUIZ_NAME).findViewById(R.id.num).performClick();
        // 10000 is rejected, while 9999 is accepted: 60.00 + 9999 × 12.50 = 125047.50. After that,
        // the plus button reports the maximum instead of going above 9999.
        answer("10000");
        waitForToast("编辑失败");
        cartRow(cart, QUIZ_NAME).findViewById(R.id.num).performClick();
        answer("9999");
        waitText(cart, R.id.txt_car_total_price, "125047.50元");
        cartRow(cart, QUIZ_NAME).findViewById(R.id.add).performClick();
        assertEquals("已到达最大个数", toast());

        // In edit mode the pay button becomes a delete button that counts the selected rows, still
        // 2.
        cart.findViewById(R.id.txt_car_edit).performClick();
        assertEquals("删除(2)", text(cart, R.id.btn_pay));
        // Clicking HEART's check box deselects it, so only QUIZ is deleted, and the store keeps
        // one cart row.
        cartRow(cart, HEART_NAME).findViewById(R.id.item_car_check).performClick();
        cart.findViewById(R.id.btn_pay).performClick();
        assertEquals("商品删除后需重新加入购物车，确定删除吗？", message());
        answer(null);
        waitGone(cart, QUIZ_NAME);
        assertEquals(1, StandInServer.store().where("carts", "MemberId", STUDENT).size());
        cartRow(cart, HEART_NAME).findViewById(R.id.item_car_check).performClick();
        cart.findViewById(R.id.btn_pay).performClick();
        answer(null);
        waitShown(cart, R.id.relative_no_data);
        assertEquals("编辑", text(cart, R.id.txt_car_edit));
        cart.findViewById(R.id.btn_pay).performClick();
        assertEquals("当前购物车为空", toast());
        assertTrue(StandInServer.store().where("carts", "MemberId", STUDENT).isEmpty());
    }

    @Test
    public void cartCheckoutWithAlipayShowsTheDiscountAndStaysUnpaid() throws Exception {
        addCart(HEART, 2);
        addCart(QUIZ, 1);
        OrderFromCartActivity order = checkout(HEART_NAME);
        // Two HEART units total 60.00 and earn a 5 discount, so 55.00 is due; the QUIZ row is not
        // selected and remains in the cart after checkout.
        waitText(order, R.id.tv_order_buy_now_discount_price, "￥5元");
        assertEquals("￥60.00元", text(order, R.id.tv_order_buy_now_total_price));
        assertEquals("￥55.00元", text(order, R.id.tv_real_price));
        order.findViewById(R.id.cbx_order_cart_alipay).performClick();
        order.findViewById(R.id.btn_order_cart_confirm).performClick();
        // No Alipay client exists on the test device, so paying leads straight to the fail screen
        // while the order stays in state 1.
        PayFailActivity fail = next(PayFailActivity.class);
        assertEquals("请检查是否已安装支付宝客户端或联系支付宝客服~", toast());
        assertEquals("￥55.00", text(fail, R.id.tv_price));
        JsonObject o = row("orders", "MemberId", STUDENT, "OrderState", "1");
        assertEquals("60.00", Store.s(o, "OrderTotal"));
        assertEquals("55.00", Store.s(o, "ActualTotal"));
        assertEquals(QUIZ, Store.s(row("carts", "MemberId", STUDENT), "StructId"));
    }

    @Test
    public void cartCheckoutWithWeChatCancelledInWeChatStaysUnpaid() throws Exception {
        installWeChat();
        addCart(HEART, 1);
        OrderFromCartActivity order = checkout(HEART_NAME);
        // A single unit earns no discount.
        waitText(order, R.id.tv_order_buy_now_discount_price, "￥0.00元");
        order.findViewById(R.id.btn_order_cart_confirm).performClick();
        Intent request = leadsTo(WECHAT_PAY);
        JsonObject o = row("orders", "MemberId", STUDENT, "OrderState", "1");
        // The pay request carries the order number prefixed with "wx" as its prepay id, which ties
        // the request to the stored order.
        assertEquals("wx" + Store.s(o, "OrderNo"), request.getStringExtra("_wxapi_payreq_prepayid"));
        // Error code -2 returns the app to the fail screen, and the order remains in state 1.
        PayFailActivity fail = weChatAnswers(-2, PayFailActivity.class);
        assertEquals("￥30.00", text(fail, R.id.tv_price));
        assertEquals("1", Store.s(o, "OrderState"));
    }

    @Test
    public void buyNowWithQuantityAndDiscountPaysWithAlipayAndStaysUnpaid() throws Exception {
        detail(home("13800000001", "student123"), HEART_NAME).findViewById(R.id.btn_buy_now).performClick();
        OrderActivity order = next(OrderActivity.class);
        // Buy now also writes a cart row, of CartType 2.
        assertEquals("2", Store.s(row("carts", "MemberId", STUDENT), "CartType"));
        assertEquals("￥30.00", text(order, R.id.tv_order_buy_now_real_pay));
        order.findViewById(R.id.tv_order_buy_now_plus).performClick();
        // Quantity 2 gives 60 with a discount of 5, so 55 is due. At quantity 4 the order stores a
        // total of 120.00 and an actual total of 105.00, a discount of 15.
        waitText(order, R.id.tv_order_buy_now_real_pay, "￥55");
        assertEquals("￥60", text(order, R.id.tv_order_buy_now_total_price));
        assertEquals("5", text(order, R.id.tv_order_buy_now_discount_price));
        order.findViewById(R.id.tv_order_buy_now_num).performClick();
        answer("4");
        waitText(order, R.id.tv_order_buy_now_real_pay, "￥105");
        order.findViewById(R.id.cbx_order_alipay).performClick();
        order.findViewById(R.id.btn_order_buy_now_confirm).performClick();
        PayFailActivity fail = next(PayFailActivity.class);
        assertEquals("请检查是否已安装支付宝客户端或联系支付宝客服~", toast());
        assertEquals("￥105", text(fail, R.id.tv_price));
        JsonObject o = row("orders", "MemberId", STUDENT, "OrderState", "1");
        assertEquals("120.00", Store.s(o, "OrderTotal"));
        assertEquals("105.00", Store.s(o, "ActualTotal"));
    }

    @Test
    public void buyNowRecoversFromFailuresAndDropsAStaleDiscount() throws Exception {
        detail(home("13800000001", "student123"), HEART_NAME).findViewById(R.id.btn_buy_now).performClick();
        OrderActivity order = next(OrderActivity.class);
        View pay = order.findViewById(R.id.btn_order_buy_now_confirm);
        order.findViewById(R.id.tv_order_buy_now_plus).performClick();
        waitText(order, R.id.tv_order_buy_now_real_pay, "￥55");
        order.findViewById(R.id.tv_order_buy_now_decrease).performClick();
        waitText(order, R.id.tv_order_buy_now_real_pay, "￥30");
        // While offline, neither the plus button nor the pay button may open a dialog, and pay
        // stays enabled.
        online(false);
        order.findViewById(R.id.tv_order_buy_now_plus).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pay.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pay.isEnabled());
        online(true);
        // With WeChat chosen but not installed, pay still shows no dialog and stays enabled.
        order.findViewById(R.id.cbx_order_weixin).performClick();
        pay.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pay.isEnabled());
        order.findViewById(R.id.cbx_order_alipay).performClick();
        // An unreachable server gives a connection toast and leaves pay enabled for another try.
        serverReachable(false);
        pay.performClick();
        waitForToast("连接异常~");
        assertTrue(pay.isEnabled());
        serverReachable(true);
        pay.performClick();
        next(PayFailActivity.class);
        JsonObject o = row("orders", "MemberId", STUDENT, "OrderState", "1");
        // The order is stored at the single-unit price of 30.00 with an empty discount rule, so
        // the discount from the 2-unit quote is not kept.
        assertEquals("30.00", Store.s(o, "ActualTotal"));
        assertEquals("", Store.s(o, "ConsumeRuleId"));
    }

    @Test
    public void buyNowInWeChatAsksForTheAppThenPaidGivesTheStructure() throws Exception {
        MainActivity main = home("13800000001", "student123");
        VRDetailActivity detail = detail(main, HEART_NAME);
        detail.findViewById(R.id.btn_buy_now).performClick();
        OrderActivity order = next(OrderActivity.class);
        // WeChat is the default payment method; with no WeChat app installed, confirming shows a
        // toast and closes the order screen.
        order.findViewById(R.id.btn_order_buy_now_confirm).performClick();
        waitForToast("请检查是否已安装微信客户端或联系微信客服~");
        assertTrue(order.isFinishing());
        installWeChat();
        detail.findViewById(R.id.btn_buy_now).performClick();
        next(OrderActivity.class).findViewById(R.id.btn_order_buy_now_confirm).performClick();
        // Dropping the first two characters removes the "wx" prefix to recover the order number.
        String orderNo = leadsTo(WECHAT_PAY).getStringExtra("_wxapi_payreq_prepayid").substring(2);
        assertEquals("1", Store.s(row("orders", "OrderNo", orderNo), "OrderState"));
        // Error code 0 marks the order paid: state 2, payment type 1. The bought structure then
        // opens from the owned list with its start button.
        PaySuccessActivity success = weChatAnswers(0, PaySuccessActivity.class);
        assertEquals("购买成功！", toast());
        assertEquals("￥30.00", text(success, R.id.tv_order_total_price));
        assertTrue(text(success, R.id.tv_success_msg).contains("微信支付"));
        JsonObject o = row("orders", "OrderNo", orderNo);
        assertEquals("2", Store.s(o, "OrderState"));
        assertEquals("1", Store.s(o, "PaymentType"));
        OwnedActivity owned = open(main, R.id.menu2, OwnedActivity.class);
        click(waitShown(owned, HEART_NAME));
        waitShown(next(VRDetailActivity.class), R.id.btn_start_use);
    }

    @Test
    public void payResultScreensCountDownAndLeadOn() throws Exception {
        home("13800000001", "student123");
        PaySuccessActivity success = start(PaySuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PaySuccessActivity.class).putExtra("orderPrice", "55.00").putExtra("payType", "支付宝"));
        assertEquals("￥55.00", text(success, R.id.tv_order_total_price));
        assertEquals("学生演示，您使用支付宝完成了本次交易，15秒后返回主页，您也可以点击返回主页立即返回。", text(success, R.id.tv_success_msg));
        // The success screen counts down from 15 seconds. After 14.5 s it shows 1 second left and
        // is still open; 2 s later it has finished and started MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(14500));
        assertTrue(text(success, R.id.tv_success_msg).contains("，1秒后"));
        assertFalse(success.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(success.isFinishing());
        leadsTo(MainActivity.class.getName());

        PayFailActivity fail = start(PayFailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PayFailActivity.class).putExtra("orderPrice", "30.00"));
        assertEquals("￥30.00", text(fail, R.id.tv_price));
        assertTrue(text(fail, R.id.tv_fail_msg).startsWith("学生演示，您未完成本次交易，15秒后"));
        fail.findViewById(R.id.btn_fail_check_order).performClick();
        leadsTo(OrderInfoActivity.class.getName());
        // Started without extras, so only the buttons' targets are checked here.
        fail = start(PayFailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayFailActivity.class));
        fail.findViewById(R.id.btn_fail_go_back_home).performClick();
        leadsTo(MainActivity.class.getName());
        success = start(PaySuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class));
        success.findViewById(R.id.btn_check_order).performClick();
        leadsTo(OrderInfoActivity.class.getName());
        success = start(PaySuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class));
        success.onBackPressed();
        leadsTo(MainActivity.class.getName());
    }

    // ---- screens ----

    static MainActivity home(String account, String password) throws Exception {
        // The home page is ready once the cart menu entry exists.
        final MainActivity main = login(account, password);
        waitFor("home menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.menu3) != null;
            }
        });
        return main;
    }

    /**
     * Clicks the view with the given id and returns the activity that the click started.
     */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
        from.findViewById(id).performClick();
        return next(type);
    }

    /** The student's detail page of a structure, opened from its tile on the home page. */
    static VRDetailActivity detail(MainActivity main, String name) throws Exception {
        click(waitShown(main, name));
        VRDetailActivity detail = next(VRDetailActivity.class);
        waitText(detail, R.id.tv_detail_name, name);
        return detail;
    }

    /** Selects the cart row of a structure and checks out. */
    static OrderFromCartActivity checkout(String name) throws Exception {
        ShoppingCartActivity cart = open(home("13800000001", "student123"), R.id.menu3, ShoppingCartActivity.class);
        waitShown(cart, name);
        cartRow(cart, name).findViewById(R.id.item_car_check).performClick();
        return open(cart, R.id.btn_pay, OrderFromCartActivity.class);
    }

    /**
     * Climbs from the view showing name until it reaches a child of the cart list, which is that
     * name's row. A view with the list's own id stops the climb too.
     */
    static View cartRow(Activity cart, String name) {
        View v = find(cart.getWindow().getDecorView(), name);
        while (v.getId() != R.id.list_car && ((View) v.getParent()).getId() != R.id.list_car) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the nearest view that listens for clicks. */
    static void click(View v) {
        // Climbs from v to the first ancestor, or v itself, that has a click listener, since a
        // text view inside a row often has none of its own.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Casts the latest dialog to the support AlertDialog, so it only works for dialogs of that
     * type.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the latest dialog's field (unless null) and presses its positive button. */
    static void answer(String typed) {
        // With null only the positive button is pressed, which is how the delete confirmation is
        // accepted.
        AlertDialog d = dialog();
        if (typed != null) {
            ((EditText) first(d.getWindow().getDecorView(), EditText.class)).setText(typed);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first and parent before children: returns the first view of the type in that order, or
     * null if there is none.
     */
    static View first(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static View waitShown(final Activity a, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(a.getWindow().getDecorView(), text) != null;
            }
        });
        // Looks the view up again after the wait, because waitFor only reports that it appeared.
        return find(a.getWindow().getDecorView(), text);
    }

    static void waitGone(final Activity a, final String text) throws Exception {
        waitFor("no " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(a.getWindow().getDecorView(), text) == null;
            }
        });
    }

    static void waitShown(final Activity a, final int id) throws Exception {
        waitFor("view shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view must already exist; only its visibility is awaited.
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    static void waitText(final Activity a, final int id, final String expected) throws Exception {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    static void waitCount(final RecyclerView list, final int n) throws Exception {
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can still be unset while the list is starting, so that case counts
                // as not ready.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == n;
            }
        });
    }

    /** Waits for the app to start the named activity and returns the intent, without starting it. */
    static Intent leadsTo(final String className) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("start of " + className, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains the started-activity queue on each poll. Intents ahead of the match are
                // dropped, and on a match found[0] still holds the matching intent when the loop
                // returns.
                while ((found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (found[0].getComponent() != null && className.equals(found[0].getComponent().getClassName())) {
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    // ---- the device's part: the WeChat app ----

    /** Puts a WeChat app on the device, as far as the SDK looks for one (its pay entry in the meta-data). */
    static final String WECHAT_PAY = "com.tencent.mm.PayEntry";

    /** The SDK keeps the pay entry it found in a static field; later tests start on a phone without WeChat. */
    @After
    public void uninstallWeChat() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10").getDeclaredField("wxappPayEntryClassname");
        f.setAccessible(true);
        f.set(null, null);
    }

    static void installWeChat() {
        // Only the package name and the meta-data key for the pay entry are filled in; that is all
        // the device's WeChat app consists of here.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = "com.tencent.mm";
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** WeChat hands the pay result back to the app's WXPayEntryActivity; returns the screen the app goes to. */
    static <T extends Activity> T weChatAnswers(int errCode, Class<T> next) throws Exception {
        // Serialises a PayResp with the given error code into extras and sends them as an intent
        // to WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        start(WXPayEntryActivity.class, intent);
        return next(next);
    }

    // ---- server data ----

    static JsonObject row(String table, String... fieldValues) {
        // fieldValues alternate field name and value; exactly one row must match or the test
        // fails.
        List<JsonObject> l = StandInServer.store().where(table, fieldValues);
        assertEquals(table + " rows", 1, l.size());
        return l.get(0);
    }

    static JsonObject addCart(String structId, int n) {
        JsonObject c = new JsonObject();
        c.addProperty("CartId", Store.guid());
        c.addProperty("MemberId", STUDENT);
        c.addProperty("StructId", structId);
        c.addProperty("CartType", "1");
        c.addProperty("AddTime", Store.now());
        // The unit price is copied from the structure's ChargeAmount.
        String price = Store.s(StandInServer.store().find("structs", "StructId", structId), "ChargeAmount");
        c.addProperty("UnitPrice", price);
        c.addProperty("BuyNumber", String.valueOf(n));
        // Locale.US keeps a dot as the decimal separator: a price of 30 with n = 2 gives "60.00".
        c.addProperty("TotalAmount", String.format(Locale.US, "%.2f", Double.parseDouble(price) * n));
        return StandInServer.store().add("carts", c);
    }

    /** Gives the student one more bought structure, newer than the others. */
    static void own(int i) {
        // A deep copy of HEART under a fresh id and the name 结构i, so each row is distinct but
        // priced like HEART.
        JsonObject s = StandInServer.store().find("structs", "StructId", HEART).deepCopy();
        s.addProperty("StructId", Store.guid());
        s.addProperty("StructName", "结构" + i);
        StandInServer.store().add("structs", s);
        JsonObject p = new JsonObject();
        p.addProperty("MemberId", STUDENT);
        p.addProperty("StructId", Store.s(s, "StructId"));
        p.addProperty("ClosingDate", "");
        // The seconds part runs 10 to 20 for i from 0 to 10, so it is always two digits and a
        // higher i sorts as newer.
        p.addProperty("AddTime", "2018-01-01 10:00:" + (10 + i));
        StandInServer.store().add("purchases", p);
    }
}
