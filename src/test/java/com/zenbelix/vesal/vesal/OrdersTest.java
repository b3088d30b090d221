/*
 * Drives the student's order screens from start to finish. The tests seed rows into the
 * StandInServer store with order(), reach OrderInfoActivity through me() and orders(), act on a
 * row found by card(), and then check both the screen and the stored rows. order() writes an order
 * row and its one detail row. Tests then change the returned object to alter what the app reads
 * next, for example to make a cancel or delete fail. The After hook removes the WeChat app that
 * one test installs, so later tests start without it.
 */
package com.zenbelix.vesal.vesal;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.OrderDetailActivity;
import com.zenbelix.vesal.vesal.activity.OrderFromCartActivity;
import com.zenbelix.vesal.vesal.activity.OrderInfoActivity;
import com.zenbelix.vesal.vesal.activity.PaySuccessActivity;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

import static com.zenbelix.vesal.vesal.BuyingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends AppTestBase {
    /**
     * OrderId of the order the student has already paid, shown under HEAD_NAME in the paid tab;
     * its MemberIsDel starts at "0" and deleteAPaidOrderAfterTheDialog expects "1".
     */
    static final String PAID = "15EFBB1D-E82C-45D6-A1C3-12626FBDA40F";

    /**
     * Runs after every test because payAnUnpaidOrderLaterInWeChatMakesNoNewOrder installs WeChat,
     * and no later test may find it installed.
     */
    @After
    public void uninstallWeChat() throws Exception {
        new BuyingTest().uninstallWeChat();
    }

    @Test
    public void ordersInTwoTabsPageAndOpenTheDetail() throws Exception {
        // Eleven unpaid orders at seconds 10 through 20 make one more than a page, so the 11th row
        // appears only after scrolling to the end.
        for (int i = 0; i < 11; i++) {
            order(HEART, 1, "2018-01-01 10:00:" + (10 + i));
        }
        OrderInfoActivity orders = orders();
        RecyclerView unpaid = (RecyclerView) orders.findViewById(R.id.recycler_pay_wait);
        waitCount(unpaid, 10);
        unpaid.scrollBy(0, 100000);
        waitCount(unpaid, 11);
        // The paid tab shows the already-paid order under HEAD_NAME, and its detail page must show
        // that order's stored number, prices, Alipay trade number and finish time.
        orders.findViewById(R.id.tv_order_nav_pay_finished).performClick();
        click(waitShown(orders, HEAD_NAME));
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitText(detail, R.id.tv_order_detail_order_no, "201711091000001001");
        assertEquals("￥20.00元", text(detail, R.id.tv_order_detail_total_price));
        assertEquals("￥0.00元", text(detail, R.id.tv_order_detail_discount_price));
        assertEquals("￥20.00元", text(detail, R.id.tv_order_detail_actual_price));
        assertEquals("支付宝订单号", text(detail, R.id.txt_pay_type));
        assertEquals("2017110921001004000000000001", text(detail, R.id.tv_order_detail_weixin_ali_order_no));
        assertEquals("2017-11-09 10:05:00", text(detail, R.id.tv_order_detail_finished_time));
    }

    @Test
    public void payAnUnpaidOrderLaterInWeChatMakesNoNewOrder() throws Exception {
        // The app is expected to hand payment to WeChat, so WeChat must look installed before the
        // pay button is tapped.
        installWeChat();
        JsonObject o = order(HEART, 1, "2018-01-01 10:00:00");
        OrderInfoActivity orders = orders();
        card(orders, HEART_NAME).findViewById(R.id.btn_pay_order).performClick();
        OrderFromCartActivity pay = next(OrderFromCartActivity.class);
        waitText(pay, R.id.tv_order_buy_now_discount_price, "￥0.00元");
        assertEquals("￥30.00元", text(pay, R.id.tv_real_price));
        pay.findViewById(R.id.btn_order_cart_confirm).performClick();
        // The test expects the prepay id to be "wx" followed by this order's number, which ties
        // the WeChat request to the existing order.
        Intent request = leadsTo(WECHAT_PAY);
        assertEquals("wx" + Store.s(o, "OrderNo"), request.getStringExtra("_wxapi_payreq_prepayid"));
        // Answering with code 0 must lead to PaySuccessActivity and move the order state from "1"
        // to "2".
        weChatAnswers(0, PaySuccessActivity.class);
        assertEquals("2", Store.s(o, "OrderState"));
        // Two rows, this order and the already-paid one, show that paying added no new order.
        assertEquals(2, StandInServer.store().where("orders", "MemberId", STUDENT).size());
    }

    @Test
    public void cancelAnUnpaidOrderAfterTheDialog() throws Exception {
        JsonObject mine = order(HEART, 1, "2018-01-01 10:00:00");
        JsonObject stale = order(QUIZ, 2, "2018-01-02 10:00:00");
        OrderInfoActivity orders = orders();
        waitShown(orders, HEART_NAME);
        // Marking the QUIZ order cancelled ("3") behind the app's back, after the list has loaded,
        // makes the app's cancel of it fail, which must end in the error toast.
        stale.addProperty("OrderState", "3");
        card(orders, QUIZ_NAME).findViewById(R.id.btn_cancel_order).performClick();
        answer(null);
        waitForToast("未知错误，操作失败~");
        // The second cancel is on an order still in state "1" and must succeed; with both orders
        // at "3", the unpaid list falls back to its no-data view.
        card(orders, HEART_NAME).findViewById(R.id.btn_cancel_order).performClick();
        assertEquals("订单删除之后无法恢复，确定取消吗？", message());
        answer(null);
        waitShown(orders, R.id.relative_pay_wait_no_data);
        assertEquals("3", Store.s(mine, "OrderState"));
    }

    @Test
    public void deleteAPaidOrderAfterTheDialog() throws Exception {
        JsonObject gone = order(QUIZ, 1, "2018-01-02 10:00:00");
        // State "2" puts this order in the paid tab.
        gone.addProperty("OrderState", "2");
        OrderInfoActivity orders = orders();
        orders.findViewById(R.id.tv_order_nav_pay_finished).performClick();
        waitShown(orders, QUIZ_NAME);
        // Deletion is a flag: with MemberIsDel already "1", the app's delete of this row must fail
        // with the error toast.
        gone.addProperty("MemberIsDel", "1");
        card(orders, QUIZ_NAME).findViewById(R.id.btn_delete_order).performClick();
        answer(null);
        waitForToast("未知错误，删除失败~");
        // The HEAD_NAME card is the PAID order; its delete must succeed and leave the paid tab
        // empty, since the other paid row is already flagged.
        card(orders, HEAD_NAME).findViewById(R.id.btn_delete_order).performClick();
        assertEquals("订单删除之后无法恢复，确定删除吗？", message());
        answer(null);
        waitShown(orders, R.id.relative_pay_finished_no_data);
        assertEquals("1", Store.s(StandInServer.store().find("orders", "OrderId", PAID), "MemberIsDel"));
    }

    @Test
    public void orderListsShowTheNetErrorAndKeepTheirPageAfterFailures() throws Exception {
        // Each pass adds an unpaid HEART order and a paid QUIZ order, 11 of each, so both tabs
        // need a second page.
        for (int i = 0; i < 11; i++) {
            order(HEART, 1, "2018-01-01 10:00:" + (10 + i));
            order(QUIZ, 1, "2018-01-02 10:00:" + (10 + i)).addProperty("OrderState", "2");
        }
        MainActivity me = me();
        // The server is cut off before OrderInfoActivity opens, so the first load of both tabs
        // fails and shows the net-error view.
        serverReachable(false);
        OrderInfoActivity orders = open(me, R.id.software_shopping_cart, OrderInfoActivity.class);
        int[] lists = {R.id.recycler_pay_wait, R.id.recycler_pay_finished}, tabs = {R.id.tv_order_nav_pay_wait, R.id.tv_order_nav_pay_finished};
        for (int i = 0; i < 2; i++) {
            orders.findViewById(tabs[i]).performClick();
            final MyRecyclerView list = (MyRecyclerView) orders.findViewById(lists[i]);
            // The list's parent is the tab page that also holds the net-error view and its reload
            // button.
            final View page = (View) list.getParent();
            waitFor("net error", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return page.findViewById(R.id.linear_order_net_error).getVisibility() == View.VISIBLE;
                }
            });
            serverReachable(true);
            page.findViewById(R.id.iv_reload).performClick();
            waitCount(list, 10);
            // With the device offline, the load-more attempt is expected to show its toast at
            // once, so the toast is read without waiting.
            online(false);
            list.scrollBy(0, 100000);
            assertEquals("请检查您的网络~", toast());
            online(true);
            // Online but with the server unreachable, the up-then-down scroll starts load-more
            // again; the test waits on the list's private isLoadingMore flag because this failure
            // must leave the list visible rather than switch to the error page.
            serverReachable(false);
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            waitFor("load-more ended", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !(Boolean) ReflectionHelpers.getField(list, "isLoadingMore");
                }
            });
            assertEquals(View.VISIBLE, list.getVisibility());
            serverReachable(true);
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            // The paid tab has one row more: 11 + 0 = 11 unpaid orders, and 11 + 1 = 12 paid ones
            // once the already-paid order is counted.
            waitCount(list, 11 + i);
        }
    }

    @Test
    public void payingALaterOrderNeedsAMethodAndSurvivesAFailedPrepay() throws Exception {
        JsonObject o = order(HEART, 1, "2018-01-01 10:00:00");
        card(orders(), HEART_NAME).findViewById(R.id.btn_pay_order).performClick();
        OrderFromCartActivity pay = next(OrderFromCartActivity.class);
        waitText(pay, R.id.tv_order_buy_now_discount_price, "￥0.00元");
        View confirm = pay.findViewById(R.id.btn_order_cart_confirm);
        // This first tap on the WeChat box leaves no payment method chosen, so confirming must
        // show no dialog and keep the button enabled.
        pay.findViewById(R.id.cbx_order_cart_weixin).performClick();
        confirm.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(confirm.isEnabled());
        // WeChat is chosen again and the server cut off, so the prepay request fails; the button
        // must be enabled again and the order must stay unpaid ("1").
        pay.findViewById(R.id.cbx_order_cart_weixin).performClick();
        serverReachable(false);
        confirm.performClick();
        waitForToast("数据异常，请稍后重试~");
        assertTrue(confirm.isEnabled());
        assertEquals("1", Store.s(o, "OrderState"));
    }

    @Test
    public void ordersAreTheirOwnersOnly() throws Exception {
        JsonObject unpaid = order(HEART, 1, "2018-01-01 10:00:00");
        // Logs in as a second account; its member id and login code are then used against the
        // student's orders.
        login("13800000002", "doctor123");
        SPUtils sp = ((MyApplication) RuntimeEnvironment.getApplication()).getSpUtils();
        String id = sp.getString("MemberId"), code = sp.getString("loginCode");
        OtherWebService ws = new OtherWebService();
        // The web-service calls bypass the UI. None of the answers may contain "88888", the stored
        // rows below must be unchanged, and no HEART purchase may appear.
        assertFalse(ws.Ry_Store_Order_Cancel(Store.s(unpaid, "OrderId"), id, code).contains("88888"));
        assertFalse(ws.Ry_Store_Order_Del(PAID, id, code).contains("88888"));
        assertFalse(ws.Ry_Store_Order_ConfirmPay(Store.s(unpaid, "OrderNo"), "1", "x", id, code).contains("88888"));
        assertFalse(ws.Ry_Store_Order_Info(PAID, id, code).contains("88888"));
        assertEquals("1", Store.s(unpaid, "OrderState"));
        assertEquals("0", Store.s(StandInServer.store().find("orders", "OrderId", PAID), "MemberIsDel"));
        assertTrue(StandInServer.store().where("purchases", "StructId", HEART).isEmpty());
    }

    /**
     * Logs in as the student and opens the order list from the cart entry on the "me" page.
     */
    static OrderInfoActivity orders() throws Exception {
        return open(me(), R.id.software_shopping_cart, OrderInfoActivity.class);
    }

    /** The student's "me" page. */
    static MainActivity me() throws Exception {
        final MainActivity main = home("13800000001", "student123");
        // The cart entry is not there right after the tab tap, so the code polls until it can be
        // found.
        main.findViewById(R.id.container_tab_user).performClick();
        waitFor("me page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.software_shopping_cart) != null;
            }
        });
        return main;
    }

    /** The order card that lists a structure. */
    static View card(Activity orders, String name) throws Exception {
        // Climbs from the view showing the name to the direct child of the RecyclerView, so
        // findViewById on the result reaches that row's buttons and not another row's; the name
        // must be shown inside a RecyclerView row.
        View v = waitShown(orders, name);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** An order of the student with one line, waiting for payment. */
    static JsonObject order(String structId, int n, String time) {
        // The price comes from the structure's ChargeAmount, so the order totals match what the
        // app shows for that structure.
        String price = Store.s(StandInServer.store().find("structs", "StructId", structId), "ChargeAmount");
        // Locale.US keeps a dot as the decimal separator; a price of "15.5" with n = 2 gives
        // "31.00".
        String total = String.format(Locale.US, "%.2f", Double.parseDouble(price) * n);
        JsonObject o = new JsonObject();
        o.addProperty("OrderId", Store.guid());
        // The order number is the time with every non-digit removed (dashes, spaces and colons),
        // followed by the store's next serial.
        o.addProperty("OrderNo", time.replaceAll("\\D", "") + StandInServer.store().nextSerial());
        o.addProperty("MemberId", STUDENT);
        o.addProperty("OrderTotal", total);
        o.addProperty("ActualTotal", total);
        o.addProperty("CouponAmout", "0.00");
        // State "1" with MemberIsDel "0" places the order in the unpaid tab.
        o.addProperty("OrderState", "1");
        o.addProperty("CreateTime", time);
        o.addProperty("MemberIsDel", "0");
        StandInServer.store().add("orders", o);
        // The single detail row points back through OrderId and repeats the unit price, quantity
        // and total.
        JsonObject d = new JsonObject();
        d.addProperty("OrderDetailsId", Store.guid());
        d.addProperty("OrderId", Store.s(o, "OrderId"));
        d.addProperty("StructId", structId);
        d.addProperty("UnitPrice", price);
        d.addProperty("BuyNumber", String.valueOf(n));
        d.addProperty("TotalAmount", total);
        StandInServer.store().add("orderDetails", d);
        return o;
    }
}
