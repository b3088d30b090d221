package com.zenbelix.vesal.vesal;

import com.zenbelix.vesal.vesal.activity.IntroduceActivity;
import com.zenbelix.vesal.vesal.activity.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchGoesFromSplashToIntroduction() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        allowPermissions(splash);
        assertNotNull(next(IntroduceActivity.class));
    }
}
