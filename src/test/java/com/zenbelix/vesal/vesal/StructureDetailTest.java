package com.zenbelix.vesal.vesal;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.activity.MainActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StructureDetailTest extends AppTestBase {
    static final String HEAD = "[局部解剖]头颈部";

    @Test
    public void detailPageShowsTheStructure() throws Exception {
        VRDetailActivity detail = open("13800000001", "student123", HEAD);
        System.out.println("TEXTS " + texts(detail.getWindow().getDecorView()));
    }

    /** Logs in and taps the structure's tile on the home page. */
    static VRDetailActivity open(String account, String password, final String name) throws Exception {
        final MainActivity main = login(account, password);
        waitFor("tile " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(main.getWindow().getDecorView(), name) != null;
            }
        });
        View v = find(main.getWindow().getDecorView(), name);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        final VRDetailActivity detail = next(VRDetailActivity.class);
        waitFor("detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString());
            }
        });
        return detail;
    }

    static TextView find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
