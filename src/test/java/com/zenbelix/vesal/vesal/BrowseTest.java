package com.zenbelix.vesal.vesal;

import android.view.View;

import com.zenbelix.vesal.vesal.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

public class BrowseTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        final MainActivity main = login("13800000001", "student123");
        final View root = main.getWindow().getDecorView();
        waitFor("tiles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root).contains("[系统解剖]心脏");
            }
        });
        System.out.println("TEXTS " + texts(root));
    }
}
