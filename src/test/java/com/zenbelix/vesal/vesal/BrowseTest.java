/*
 * Robolectric tests that drive the app's browsing screens against rows held in StandInServer's
 * store: the three Home tabs, a sub-category screen, the "more" content lists, the resource center
 * and search. Each test logs in through the base class and waits with show or rows until text or
 * row counts appear. It then taps views by their visible text and reads the single Intent that tap
 * started through opened. Many tests then edit the store and run a pull-to-refresh through the
 * page's own handler, to check that the new data replaces what was shown. Failure paths switch
 * online and serverReachable off and on between steps, and check that toasts appear and that
 * headers and spinners stop.
 */
package com.zenbelix.vesal.vesal;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbelix.vesal.vesal.activity.CollectedListActivity;
import com.zenbelix.vesal.vesal.activity.ContentListActivity;
import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.OwnedActivity;
import com.zenbelix.vesal.vesal.activity.ResourceCenterActivity;
import com.zenbelix.vesal.vesal.activity.ResourceDetailActivity;
import com.zenbelix.vesal.vesal.activity.SearchActivity;
import com.zenbelix.vesal.vesal.activity.SecondTypeActivity;
import com.zenbelix.vesal.vesal.activity.ShoppingCartActivity;
import com.zenbelix.vesal.vesal.activity.UserMessageActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestBase {
    /**
     * Type ids used as the expected typeId and queryId extras on the "more" links; SYSTEM is also
     * the ParentTypeId of the grid types seeded in the systematic test, and REGIONAL is the id the
     * regional page must pass on.
     */
    static final String SYSTEM = "A6A7163B-D018-40E9-A23E-5991D6825642", REGIONAL = "8E82B12D-86D5-403A-B390-699819835186";
    /**
     * HEART is the template row that copies() clones for structure lists, and the content_type_id
     * expected when the heart result is tapped in search; MOTION is the scrollMenuId given to
     * SecondTypeActivity and the typeId its "more" links must carry.
     */
    static final String HEART = "1B5F4999-056B-4754-8050-48B394CD393F", MOTION = "4082EF98-D10E-4AB1-ADAF-98389CEC2E69";

    /**
     * The tall-screen qualifier gives the RecyclerView room to lay out every section, so each tile
     * exists as a view and can be counted or tapped without scrolling.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void recommendPageShowsBannerShortcutsAndTilesAndRefreshes() throws Exception {
        MainActivity main = login("13800000001", "student123");
        View page = main.findViewById(R.id.home_recom_recycler);
        show(page, "[系统解剖]全身骨骼");
        // These counts pin the seed data: the heart name appears in two tiles and the skeleton
        // name in one; the refresh at the end expects the skeleton count to rise to 2.
        assertEquals(2, count(page, "[系统解剖]心脏"));
        assertEquals(1, count(page, "[系统解剖]全身骨骼"));
        // The banner pager's page count follows the seeded banner rows, so adding one row later
        // must make it 3.
        assertEquals(2, banner(main).getAdapter().getCount());
        Class<?>[] screens = {UserMessageActivity.class, OwnedActivity.class, ShoppingCartActivity.class, CollectedListActivity.class};
        String[] shortcuts = {"我的消息", "我的软件", "购物车", "我的收藏"};
        // shortcuts[i] pairs with screens[i]; opened() drains every started Intent, so each pass
        // sees only the screen its own tap opened.
        for (int i = 0; i < shortcuts.length; i++) {
            click(page, shortcuts[i]);
            opened(screens[i]);
        }
        click(page, "[系统解剖]全身骨骼");
        assertEquals("9A2C5688-C473-4F75-990B-7C27ABD0A7D7", opened(VRDetailActivity.class).getStringExtra("content_type_id"));

        // Setting IsRecommend on the skeleton row and adding a third banner are only picked up by
        // a reload, so the refresh below must show the skeleton twice and three banner pages.
        StandInServer.store().find("structs", "StructName", "[系统解剖]全身骨骼").addProperty("IsRecommend", "1");
        JsonObject banner = new JsonObject();
        banner.addProperty("ImgPath", "http://down.example/img/banner/3.png");
        StandInServer.store().add("banners", banner);
        refresh((PtrFrameLayout) main.findViewById(R.id.ptr), page, "[系统解剖]全身骨骼", 2);
        assertEquals(3, banner(main).getAdapter().getCount());
    }

    /**
     * Seeds 25 extra hot structures so the list must fetch more than one page.
     */
    @Test
    public void moreListPagesToTheEndRefreshesAndOpensATile() throws Exception {
        // Copies are named 热门结构1 to 热门结构25 with rising UpdateTime, and 热门结构25 is expected among
        // the first rows shown.
        copies("structs", "StructId", HEART, "StructName", "热门结构", 25);
        MainActivity main = login("13800000001", "student123");
        View home = main.findViewById(R.id.home_recom_recycler);
        show(home, "热门");
        more(home, "热门");
        final ContentListActivity list = next(ContentListActivity.class);
        assertEquals("热门", ((TextView) list.findViewById(R.id.tv_body_structure_page_title)).getText().toString());
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_body_structure);
        // The first load holds 10 rows, the next scroll to the end grows it to 14, and a further
        // scroll only brings the end-of-list toast while the count stays 14 and the list layout
        // stays visible.
        rows(rows, 10);
        show(rows, "热门结构25");
        scrollDown(rows);
        rows(rows, 14);
        scrollDown(rows);
        waitForToast("没有更多了~");
        assertEquals(14, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.linear_list_normal).getVisibility());

        // Clearing IsHotspot on the newest copy drops it from this list, so after onRefresh the
        // list is back to 10 rows, 热门结构24 leads and 热门结构25 is gone.
        StandInServer.store().find("structs", "StructId", "热门结构25").addProperty("IsHotspot", "0");
        list.onRefresh();
        rows(rows, 10);
        // Only rows near the viewport have views, so the list is scrolled back to the top before
        // looking for the leading row by text.
        rows.scrollToPosition(0);
        show(rows, "热门结构24");
        assertNull(find(rows, "热门结构25"));
        click(rows, "热门结构24");
        assertEquals("热门结构24", opened(VRDetailActivity.class).getStringExtra("content_type_id"));
        scrollDown(rows);
        rows(rows, 14);
        // After paging again, position 13 is the last of 14 rows; scrolling to it and idling binds
        // its view, which must hold exactly one text.
        rows.scrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, texts(rows.findViewHolderForAdapterPosition(13).itemView).size());
    }

    /**
     * A failed "load more" must keep the rows already shown in the content list, the resource
     * center and search alike.
     */
    @Test
    public void moreListsKeepTheirRowsWhenLoadingMoreFails() throws Exception {
        copies("structs", "StructId", HEART, "StructName", "热门结构", 25);
        copies("resources", "ResourceId", "63F38AF7-96D8-47FA-BFC3-3267E5F3E786", "ResourceTitle", "骨资源", 25);
        login("13800000001", "student123");
        // Opens the content list directly, with the same extras a "more" link passes, rather than
        // through the Home page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentListActivity.class);
        intent.putExtra("queryType", "1");
        intent.putExtra("typeId", "");
        intent.putExtra("functionType", "1");
        ContentListActivity list = start(ContentListActivity.class, intent);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_body_structure);
        show(rows, "热门结构25");
        JsonObject row = StandInServer.store().find("structs", "StructId", "热门结构1");
        row.add("UpdateTime", new JsonObject()); // the back end fails on this row with its internal-error code
        scrollDown(rows);
        // The failed page brings the data-error toast, and the list layout must stay visible with
        // its rows.
        waitForToast("数据异常~");
        assertEquals(View.VISIBLE, list.findViewById(R.id.linear_list_normal).getVisibility());
        // Restores a plain UpdateTime string so later pages of this list can load again.
        row.addProperty("UpdateTime", "2018-01-01 10:00:00");
        // After each failure the list still pages on and ends at 14 rows; the resource center ends
        // at 27 and search at 20.
        moreFailsThenLoads(rows, true, "连接服务器出错~", 14);

        intent = new Intent(RuntimeEnvironment.getApplication(), ResourceCenterActivity.class);
        intent.putExtra("queryType", "1");
        intent.putExtra("queryId", SYSTEM);
        rows = (RecyclerView) start(ResourceCenterActivity.class, intent).findViewById(R.id.recycler_resource_center);
        show(rows, "骨资源25");
        moreFailsThenLoads(rows, true, "连接服务器出错~", 27);

        SearchActivity search = start(SearchActivity.class);
        search(search, "热门结构");
        rows = (RecyclerView) search.findViewById(R.id.recycler_search);
        show(rows, "热门结构25");
        // Search is only tried with the back end down, and that failure shows the data-error toast
        // rather than the server-connection toast the other two lists show.
        moreFailsThenLoads(rows, false, "数据异常~", 20);
    }

    /** Scrolls to the end offline (if asked), then with the back end down: the rows stay each time; then the page loads. */
    void moreFailsThenLoads(RecyclerView rows, boolean offline, String error, int n) throws Exception {
        // The offline attempt must toast and must not leave the latest dialog showing; online is
        // restored before the server is made unreachable, so each failure kind is tested on its
        // own.
        if (offline) {
            online(false);
            scrollDownAgain(rows);
            waitForToast("请检查您的网络~");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            online(true);
        }
        serverReachable(false);
        scrollDownAgain(rows);
        waitForToast(error);
        // The rows must stay visible after the failed page, and the next scroll with the server
        // back must reach n rows.
        assertEquals(View.VISIBLE, rows.getVisibility());
        serverReachable(true);
        scrollDownAgain(rows);
        rows(rows, n);
    }

    /**
     * A list already at its end would not move on scrollBy, so it is first scrolled up to make the
     * following scroll a real movement toward the end that can trigger another load.
     */
    static void scrollDownAgain(RecyclerView rows) {
        rows.scrollBy(0, -1000);
        scrollDown(rows);
    }

    /**
     * Opens the sub-category screen offline so its first load fails, then fails a reload with the
     * server unreachable; the spinner must be gone and a later pull must load the page.
     */
    @Test
    public void subCategoryLoadFailuresEndTheSpinnersAndAPullLoadsIt() throws Exception {
        login("13800000001", "student123");
        online(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondTypeActivity.class);
        intent.putExtra("scrollMenuId", MOTION);
        SecondTypeActivity second = start(SecondTypeActivity.class, intent);
        online(true);
        serverReachable(false);
        second.findViewById(R.id.iv_reload).performClick();
        waitForToast("网络连接异常~");
        assertEquals(View.GONE, second.findViewById(R.id.loading_view_second).getVisibility());
        final PtrFrameLayout ptr = (PtrFrameLayout) second.findViewById(R.id.ptr_second);
        ptr.autoRefresh(true, 0); // no header scroll: its animation would not end under the paused looper
        // The header must finish its failed refresh before the server comes back, or the refresh
        // below could start while this one is still running.
        waitFor("pull header done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ptr.isRefreshing();
            }
        });
        serverReachable(true);
        refresh(ptr, second.findViewById(R.id.home_second_recycler), "[系统解剖]全身骨骼", 1);
    }

    /**
     * Replacing the Home fragment and popping it back from the back stack rebuilds its views; the
     * top pager must still report three pages.
     */
    @Test
    public void homeTabMadeAgainKeepsItsThreePages() throws Exception {
        MainActivity main = login("13800000001", "student123");
        FragmentManager fm = main.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.layout_fragment_container, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.home_viewpager)).getAdapter().getCount());
    }

    /**
     * Seeds eight child types under SYSTEM so the category grid needs a second page.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, so a clipped label shows
    public void systematicPageShowsGridTilesResourcesAndItsMoreLinks() throws Exception {
        for (int i = 1; i <= 8; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("TypeId", "T" + i);
            t.addProperty("TypeName", "分类" + i);
            t.addProperty("ParentTypeId", SYSTEM);
            t.addProperty("ImgName", "http://down.example/img/type/" + i + ".png");
            StandInServer.store().add("types", t);
        }
        MainActivity main = login("13800000001", "student123");
        click(main.findViewById(R.id.top_tab_container), "系统解剖");
        View page = main.findViewById(R.id.home_system_recycler);
        show(page, "骨的分类");
        // The page must list both existing systems, a seeded type, three structure tiles and the
        // resource title once its data loads.
        assertTrue(texts(page).containsAll(Arrays.asList("运动系统", "循环系统", "分类6", "[系统解剖]心脏",
                "[系统解剖]全身骨骼", "[系统解剖]骨骼测验", "心脏解剖要点")));
        ViewPager grid = (ViewPager) page.findViewById(R.id.viewPager);
        assertEquals(2, grid.getAdapter().getCount());
        TextView secondRow = find(grid, "分类6");
        // Compares window positions: the bottom of the 分类6 label must not pass the bottom of the
        // grid pager, so the second row of the first grid page is not clipped.
        int[] label = new int[2], pager = new int[2];
        secondRow.getLocationInWindow(label);
        grid.getLocationInWindow(pager);
        assertTrue(label[1] + secondRow.getHeight() <= pager[1] + grid.getHeight());
        // 分类8 is on the second grid page, so the pager is moved there before the label can be
        // found and tapped; its TypeId is passed on as scrollMenuId.
        grid.setCurrentItem(1);
        show(grid, "分类8");
        click(grid, "分类8");
        assertEquals("T8", opened(SecondTypeActivity.class).getStringExtra("scrollMenuId"));
        click(page, "[系统解剖]骨骼测验");
        assertEquals("7904D0D7-DCD3-4381-BAA2-F791EFCDFDCA", opened(VRDetailActivity.class).getStringExtra("content_type_id"));
        click(page, "骨的分类");
        Intent resource = opened(ResourceDetailActivity.class);
        assertEquals("63F38AF7-96D8-47FA-BFC3-3267E5F3E786", resource.getStringExtra("resource_id"));
        // from_where tells the resource screen which page opened it; here it is SystemAna, and the
        // regional, sub-category, list and search tests expect their own values.
        assertEquals("SystemAna", resource.getStringExtra("from_where"));
        // The systematic page passes queryType 3 on its "more" links, so its resource center link
        // gets queryType 1.
        checkMoreLinks(page, SYSTEM, "3");

        // Renaming the resource in the store and refreshing must replace the old title with the
        // new one.
        StandInServer.store().find("resources", "ResourceId", "63F38AF7-96D8-47FA-BFC3-3267E5F3E786").addProperty("ResourceTitle", "骨的连结");
        refresh((PtrFrameLayout) main.findViewById(R.id.ptr_system), page, "骨的连结", 1);
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void regionalPageUsesTheRegionalIdsAndItsGridOpensASubCategory() throws Exception {
        MainActivity main = login("13800000001", "student123");
        click(main.findViewById(R.id.top_tab_container), "局部解剖");
        View page = main.findViewById(R.id.home_regional_recycler);
        show(page, "头颈部血管走行");
        assertTrue(texts(page).containsAll(Arrays.asList("头颈部", "胸部", "[局部解剖]头颈部", "[局部解剖]胸部练习")));
        // The regional page must not show the systematic heart tile, which shows it asks for
        // regional data only.
        assertNull(find(page, "[系统解剖]心脏"));
        click(page, "[局部解剖]胸部练习");
        assertEquals("EB023EEE-53BB-44B4-92BE-8C448A6A2FED", opened(VRDetailActivity.class).getStringExtra("content_type_id"));
        click(page, "头颈部血管走行");
        assertEquals("RegionalAna", opened(ResourceDetailActivity.class).getStringExtra("from_where"));
        checkMoreLinks(page, REGIONAL, "3");
        // The regional grid's tile passes both its own type id and its name to the sub-category
        // screen.
        click(page, "胸部");
        Intent second = opened(SecondTypeActivity.class);
        assertEquals("ADE10AD3-53E2-43D2-BBB2-C2737407B573", second.getStringExtra("scrollMenuId"));
        assertEquals("胸部", second.getStringExtra("typeName"));

        // Renaming the regional quiz row and refreshing must show the new name once.
        StandInServer.store().find("structs", "StructName", "[局部解剖]胸部练习").addProperty("StructName", "[局部解剖]胸部测验");
        refresh((PtrFrameLayout) main.findViewById(R.id.ptr_regional), page, "[局部解剖]胸部测验", 1);
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void subCategoryShowsItsSectionsAndMoreLinks() throws Exception {
        MainActivity main = login("13800000001", "student123");
        click(main.findViewById(R.id.top_tab_container), "系统解剖");
        View home = main.findViewById(R.id.home_system_recycler);
        show(home, "运动系统");
        click(home, "运动系统");
        SecondTypeActivity second = next(SecondTypeActivity.class);
        assertEquals("运动系统", ((TextView) second.findViewById(R.id.tv_second_type_title)).getText().toString());
        View page = second.findViewById(R.id.home_second_recycler);
        show(page, "骨的分类");
        assertTrue(texts(page).containsAll(Arrays.asList("[系统解剖]全身骨骼", "[系统解剖]骨骼测验")));
        assertNull(find(page, "[系统解剖]心脏"));
        click(page, "[系统解剖]全身骨骼");
        assertEquals("9A2C5688-C473-4F75-990B-7C27ABD0A7D7", opened(VRDetailActivity.class).getStringExtra("content_type_id"));
        click(page, "骨的分类");
        assertEquals("SecondType", opened(ResourceDetailActivity.class).getStringExtra("from_where"));
        // A sub-category passes queryType 4 with its own MOTION id, so its resource center link
        // must carry queryType 2.
        checkMoreLinks(page, MOTION, "4");

        StandInServer.store().find("resources", "ResourceId", "63F38AF7-96D8-47FA-BFC3-3267E5F3E786").addProperty("ResourceTitle", "骨的连结");
        refresh((PtrFrameLayout) second.findViewById(R.id.ptr_second), page, "骨的连结", 1);
        // The quiz list opened from the sub-category must show only the quiz structure, with the
        // category and section names as titles.
        more(page, "测验练习");
        View tests = next(ContentListActivity.class).getWindow().getDecorView();
        show(tests, "[系统解剖]骨骼测验");
        assertTrue(texts(tests).containsAll(Arrays.asList("运动系统", "测验练习")));
        assertNull(find(tests, "[系统解剖]全身骨骼"));
        // The resource center opened here must show the renamed resource of this category and not
        // the heart resource.
        more(page, "资源中心");
        View resources = next(ResourceCenterActivity.class).getWindow().getDecorView();
        show(resources, "骨的连结");
        assertNotNull(find(resources, "运动系统"));
        assertNull(find(resources, "心脏解剖要点"));
    }

    /**
     * Runs without the tall-screen qualifier, so the resource center section must be reached by
     * scrolling the systematic page.
     */
    @Test
    public void resourceCenterPagesToTheEndAndOpensARow() throws Exception {
        copies("resources", "ResourceId", "63F38AF7-96D8-47FA-BFC3-3267E5F3E786", "ResourceTitle", "骨资源", 25);
        MainActivity main = login("13800000001", "student123");
        click(main.findViewById(R.id.top_tab_container), "系统解剖");
        RecyclerView home = (RecyclerView) main.findViewById(R.id.home_system_recycler);
        show(home, "运动系统");
        scrollTo(home, "资源中心");
        more(home, "资源中心");
        ResourceCenterActivity list = next(ResourceCenterActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_resource_center);
        // The resource center loads 20 rows first and 27 after one more page; a further scroll
        // only brings the end-of-list toast.
        rows(rows, 20);
        show(rows, "骨资源25");
        scrollDown(rows);
        rows(rows, 27);
        scrollDown(rows);
        waitForToast("没有更多了~");
        assertEquals(27, rows.getAdapter().getItemCount());

        // Deleting the newest resource and refreshing brings the list back to 20 rows with 骨资源24
        // first; its id and ResourceList are what the detail screen receives.
        StandInServer.store().removeWhere("resources", "ResourceId", "骨资源25");
        list.onRefresh();
        rows(rows, 20);
        rows.scrollToPosition(0);
        show(rows, "骨资源24");
        click(rows, "骨资源24");
        Intent resource = opened(ResourceDetailActivity.class);
        assertEquals("骨资源24", resource.getStringExtra("resource_id"));
        assertEquals("ResourceList", resource.getStringExtra("from_where"));
    }

    @Test
    public void searchFindsStructuresAndResourcesAndKeepsTheHistoryNewestFirst() throws Exception {
        MainActivity main = login("13800000001", "student123");
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = next(SearchActivity.class);
        // A fresh install has no search history, so the empty-history label shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_search_record).getVisibility());
        View results = search.findViewById(R.id.recycler_search);
        search(search, "心脏");
        show(results, "[系统解剖]心脏");
        show(results, "心脏解剖要点");
        click(results, "[系统解剖]心脏");
        assertEquals(HEART, opened(VRDetailActivity.class).getStringExtra("content_type_id"));
        click(results, "心脏解剖要点");
        assertEquals("Search", opened(ResourceDetailActivity.class).getStringExtra("from_where"));
        // A second query must replace the earlier results, not add to them.
        search(search, "骨");
        show(results, "骨的分类");
        assertNull(find(results, "心脏解剖要点"));
        search(search, "无此内容");
        // A query with no match shows the no-data panel and hides the result list.
        show(search.findViewById(R.id.relative_search_res_no_data), "没有找到相关内容");
        assertEquals(View.GONE, results.getVisibility());

        search = start(SearchActivity.class);
        View tags = search.findViewById(R.id.id_flowlayout);
        // The history tags list the queries newest first, and the newest query also becomes the
        // search box hint.
        assertEquals(Arrays.asList("无此内容", "骨", "心脏"), texts(tags));
        assertEquals("无此内容", ((EditText) search.findViewById(R.id.et_search)).getHint().toString());
        click(tags, "骨");
        show(search.findViewById(R.id.recycler_search), "骨的分类");
        search = start(SearchActivity.class);
        // search() types nothing for an empty string; the button must still be enabled, and the
        // result is the no-data panel.
        search(search, "");
        show(search.findViewById(R.id.relative_search_res_no_data), "没有找到相关内容");

        search = start(SearchActivity.class);
        search.findViewById(R.id.iv_delete_search_record).performClick();
        // The negative button of the confirm dialog is the one that clears the history here; the
        // main looper is idled so the view updates.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_search_record).getVisibility());
        // With the history gone the button is disabled, and a new SearchActivity also shows the
        // empty label, so the clearing lasts beyond one screen.
        assertFalse(search.findViewById(R.id.btn_search).isEnabled());
        assertEquals(View.VISIBLE, start(SearchActivity.class).findViewById(R.id.tv_no_search_record).getVisibility());
    }

    @Test
    public void searchResultsPageToTheEnd() throws Exception {
        // Twelve copies named 肝脏1 to 肝脏12 make a first page of 10 results and a second page of 2.
        copies("structs", "StructId", HEART, "StructName", "肝脏", 12);
        login("13800000001", "student123");
        SearchActivity search = start(SearchActivity.class);
        search(search, "肝脏");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_search);
        rows(results, 10);
        show(results, "肝脏12");
        scrollDown(results);
        rows(results, 12);
        scrollDown(results);
        waitForToast("没有更多了~");
        assertEquals(12, results.getAdapter().getItemCount());
    }

    /**
     * Checks that a refresh that leaves a section with an odd count shows no tile left over from
     * the earlier data.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void oddLastRowsShowNoStaleRightTileAfterARefresh() throws Exception {
        // Makes the skeleton recommended so the recommend page's tiles before removal come out as
        // even counts.
        StandInServer.store().find("structs", "StructName", "[系统解剖]全身骨骼").addProperty("IsRecommend", "1");
        String[] ids = {HEART, "9A2C5688-C473-4F75-990B-7C27ABD0A7D7", "959A6474-1F0F-45AE-9F4E-FA27D1B17F47",
                "7904D0D7-DCD3-4381-BAA2-F791EFCDFDCA", "EB023EEE-53BB-44B4-92BE-8C448A6A2FED"};
        // Copies each of the five structures once, named [copy]0-1 to [copy]4-1.
        for (int i = 0; i < ids.length; i++) {
            copies("structs", "StructId", ids[i], "StructName", "[copy]" + i + "-", 1);
        }
        // Copies 0 and 2 are taken out of the hot and recommended lists, so they only show on the
        // pages of their own type.
        for (String id : new String[] {"[copy]0-1", "[copy]2-1"}) {
            StandInServer.store().find("structs", "StructId", id).addProperty("IsHotspot", "0");
            StandInServer.store().find("structs", "StructId", id).addProperty("IsRecommend", "0");
        }
        // Every section has an even count; dropping copies 1 and 3, then 2 and 4, makes each odd.
        MainActivity main = login("13800000001", "student123");
        // The three pages must have shown the copies that are removed next, so a refresh has real
        // rows to drop.
        View recommend = main.findViewById(R.id.home_recom_recycler), system = main.findViewById(R.id.home_system_recycler);
        show(recommend, "[copy]1-1");
        click(main.findViewById(R.id.top_tab_container), "系统解剖");
        show(system, "[copy]3-1");
        click(system, "运动系统");
        SecondTypeActivity second = next(SecondTypeActivity.class);
        View motion = second.findViewById(R.id.home_second_recycler);
        show(motion, "[copy]3-1");
        StandInServer.store().removeWhere("structs", "StructId", "[copy]1-1");
        StandInServer.store().removeWhere("structs", "StructId", "[copy]3-1");
        // Each refresh waits for the removed copy to vanish; tiles() then counts every name
        // starting with "[", so a stale right-hand tile would raise the count above 6, 4, 2 and 2.
        refresh((PtrFrameLayout) main.findViewById(R.id.ptr), recommend, "[copy]1-1", 0);
        assertEquals(6, tiles(recommend));
        refresh((PtrFrameLayout) main.findViewById(R.id.ptr_system), system, "[copy]3-1", 0);
        assertEquals(4, tiles(system));
        refresh((PtrFrameLayout) second.findViewById(R.id.ptr_second), motion, "[copy]3-1", 0);
        assertEquals(2, tiles(motion));
        click(main.findViewById(R.id.top_tab_container), "局部解剖");
        View regional = main.findViewById(R.id.home_regional_recycler);
        show(regional, "[copy]4-1");
        // Copies 2 and 4 are removed only after the regional tab has shown copy 4.
        StandInServer.store().removeWhere("structs", "StructId", "[copy]2-1");
        StandInServer.store().removeWhere("structs", "StructId", "[copy]4-1");
        refresh((PtrFrameLayout) main.findViewById(R.id.ptr_regional), regional, "[copy]4-1", 0);
        assertEquals(2, tiles(regional));
    }

    /**
     * Runs the shared pull and error-panel failure cycle on the recommend page.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void recommendPageEndsItsSpinnerAndPullHeaderWhenALoadFails() throws Exception {
        MainActivity main = login("13800000001", "student123");
        View page = main.findViewById(R.id.home_recom_recycler);
        show(page, "[系统解剖]全身骨骼");
        failThenRecover((PtrFrameLayout) main.findViewById(R.id.ptr), main.findViewById(R.id.network_error),
                main.findViewById(R.id.loading_view), page, "[系统解剖]全身骨骼");
    }

    /**
     * Makes the first systematic tab load fail, loads it with a pull, then runs the failure cycle;
     * the regional tab must show its error panel first and load from its reload icon.
     */
    @Test
    public void systematicAndRegionalPagesRecoverFromFailedLoads() throws Exception {
        MainActivity main = login("13800000001", "student123");
        View tabs = main.findViewById(R.id.top_tab_container);
        serverReachable(false);
        click(tabs, "系统解剖");
        waitForToast("网络连接异常~");
        serverReachable(true);
        PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.ptr_system);
        pull(ptr);
        View page = main.findViewById(R.id.home_system_recycler);
        show(page, "[系统解剖]全身骨骼");
        failThenRecover(ptr, main.findViewById(R.id.network_error_system), main.findViewById(R.id.loading_view_system),
                page, "[系统解剖]心脏");

        serverReachable(false);
        click(tabs, "局部解剖");
        View error = main.findViewById(R.id.network_error_regional);
        show(error, "网络异常，点击图标重新加载");
        serverReachable(true);
        error.findViewById(R.id.iv_reload).performClick();
        page = main.findViewById(R.id.home_regional_recycler);
        show(page, "[局部解剖]头颈部");
        failThenRecover((PtrFrameLayout) main.findViewById(R.id.ptr_regional), error,
                main.findViewById(R.id.loading_view_regional), page, "[局部解剖]头颈部");
    }

    /** A pull while the back end is unreachable, then reloads from the offline error panel that fail and succeed: each ends the pull header and the spinner. */
    void failThenRecover(PtrFrameLayout ptr, View error, View spinner, View page, String name) throws Exception {
        // The pull with the server unreachable must stop both the header and the spinner.
        serverReachable(false);
        pull(ptr);
        ended(ptr, spinner);
        // The first pass reloads into an unreachable server and the second into a reachable one;
        // the offline pull before each must show the error panel.
        for (boolean reachable : new boolean[] {false, true}) {
            online(false);
            pull(ptr);
            assertEquals(View.VISIBLE, error.getVisibility());
            online(true);
            serverReachable(reachable);
            // The row is renamed before each reload so the new name proves a reload landed; with
            // name "A" it becomes "Afalse" after the first pass and "Afalsetrue" after the second,
            // which is the name that must appear.
            StandInServer.store().find("structs", "StructName", name).addProperty("StructName", name + reachable);
            error.findViewById(R.id.iv_reload).performClick();
            if (reachable) {
                show(page, name + reachable);
            }
            ended(ptr, spinner);
            // The store is searched by the current name on the next pass, so name must follow the
            // rename.
            name += reachable;
        }
    }

    /** Starts a pull as the header would; its scrolls take no time, as their re-posts would never see the clock move here. */
    static void pull(final PtrFrameLayout ptr) throws Exception {
        // A zero close duration lets the header close at once after a refresh ends.
        ptr.setDurationToCloseHeader(0);
        waitFor("pull", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // autoRefresh is called again on each check until the layout reports refreshing,
                // since one call may not start a refresh.
                ptr.autoRefresh(true, 0);
                return ptr.isRefreshing();
            }
        });
    }

    /**
     * Waits until the pull header has stopped refreshing and the page spinner is gone, both at the
     * same check.
     */
    static void ended(final PtrFrameLayout ptr, final View spinner) throws Exception {
        waitFor("end of loading", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ptr.isRefreshing() && spinner.getVisibility() == View.GONE;
            }
        });
    }

    /** How many structure tiles (names starting with "[") show. */
    static int tiles(View page) {
        // An exact text is not needed, since every structure name in these pages starts with "[";
        // other texts count zero.
        int n = 0;
        for (String s : texts(page)) {
            n += s.startsWith("[") ? 1 : 0;
        }
        return n;
    }

    /** Adds n copies of a row, each with its name + i as id and name, newest last. */
    static void copies(String table, String idField, String id, String nameField, String name, int n) {
        for (int i = 1; i <= n; i++) {
            // deepCopy keeps the template row unchanged; each copy then overwrites id, name and
            // UpdateTime.
            JsonObject row = StandInServer.store().find(table, idField, id).deepCopy();
            row.addProperty(idField, name + i);
            row.addProperty(nameField, name + i);
            // The day of the month is i, so copies are ordered by UpdateTime; with name "肝脏" and i
            // 3, id and name are "肝脏3" and the day is 03.
            row.addProperty("UpdateTime", String.format("2018-01-%02d 10:00:00", i));
            StandInServer.store().add(table, row);
        }
    }

    /** Types into the search box (unless empty) and taps the search button. */
    static void search(SearchActivity search, String text) {
        // An empty text leaves the box as it is, so the search runs on whatever it holds, or on
        // its hint.
        if (!text.isEmpty()) {
            ((EditText) search.findViewById(R.id.et_search)).setText(text);
        }
        assertTrue(search.findViewById(R.id.btn_search).isEnabled());
        search.findViewById(R.id.btn_search).performClick();
    }

    /** The three "more" links of a Home page or a sub-category, with the ids they pass on. */
    static void checkMoreLinks(View page, String id, String queryType) throws Exception {
        // The first two links open ContentListActivity with functionType 1 and 2; both pass the
        // given queryType and id as typeId.
        String[] functionTypes = {"1", "2"};
        String[] titles = {"人体构造", "测验练习"};
        for (int i = 0; i < 2; i++) {
            more(page, titles[i]);
            Intent list = opened(ContentListActivity.class);
            assertEquals(queryType, list.getStringExtra("queryType"));
            assertEquals(id, list.getStringExtra("typeId"));
            assertEquals(functionTypes[i], list.getStringExtra("functionType"));
        }
        more(page, "资源中心");
        Intent resources = opened(ResourceCenterActivity.class);
        assertEquals(id, resources.getStringExtra("queryId"));
        // The resource center link passes the id as queryId, and queryType 2 only for a
        // sub-category, whose links carry queryType 4; any other queryType gives 1.
        assertEquals("4".equals(queryType) ? "2" : "1", resources.getStringExtra("queryType"));
    }

    /** Pulls the page down (the library asks the page's handler, then starts it) and waits until the text shows times times. */
    static void refresh(PtrFrameLayout ptr, final View page, final String text, final int times) throws Exception {
        // Reads the layout's private handler by reflection and calls it as a drag would, so no
        // header animation needs to run.
        Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        PtrHandler handler = (PtrHandler) field.get(ptr);
        // The handler must allow a refresh, which it only does when the page can be pulled.
        assertTrue(handler.checkCanDoRefresh(ptr, ptr.getContentView(), ptr.getHeaderView()));
        handler.onRefreshBegin(ptr);
        // With times 0 the wait lasts until the text has gone from the page.
        waitFor("refreshed " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(page, text) == times;
            }
        });
    }

    static ViewPager banner(MainActivity main) {
        // The banner view holds its pager as its first child.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
    }

    /** The one screen the last tap opened. */
    static Intent opened(Class<?> type) {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // Drains every Intent started since the last call, so a stray extra screen fails the count
        // check below.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        assertEquals(1, started.size());
        assertEquals(type.getName(), started.get(0).getComponent().getClassName());
        return started.get(0);
    }

    /** Scrolls down as a user would until the text shows. */
    static void scrollTo(RecyclerView rows, String text) throws Exception {
        // Steps at most 50 times by 200 pixels, idling the main looper after each so new rows are
        // bound before the next search; show then fails if the text never appeared.
        for (int i = 0; i < 50 && find(rows, text) == null; i++) {
            rows.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(rows, text);
    }

    static void scrollDown(RecyclerView rows) {
        // One large scroll reaches the bottom of whatever rows are loaded, which is where the
        // lists ask for more.
        rows.scrollBy(0, 100000);
    }

    static void rows(final RecyclerView rows, final int n) throws Exception {
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the list is set up, so that is checked before reading
                // the item count.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == n;
            }
        });
    }

    static void show(final View root, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        });
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        // The text view itself often has no listener, so the tap goes to the nearest ancestor that
        // has one, such as the tile or row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the "more" link in the title row of a section. */
    static void more(View root, String title) {
        View v = find(root, title);
        // Climbs from the section title until an ancestor holds the "more" link of that title row.
        while (v.findViewById(R.id.hot_recom_more) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.hot_recom_more).performClick();
    }

    /**
     * Counts exact matches among the texts under root, so a name that only contains the text is
     * not counted.
     */
    static int count(View root, String text) {
        int n = 0;
        for (String s : texts(root)) {
            n += s.equals(text) ? 1 : 0;
        }
        return n;
    }

}
