package com.beltario.zxhq;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.beltario.zxhq.activity.GuideActivity;
import com.valravex.library.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 1: splash, the guide on the first run only, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Host.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Host.run(1900);
        assertNull("nothing opens before the 2 s splash ends", Host.nextStarted());
        Host.run(200);
        return Host.nextStarted();
    }

    @Test
    public void firstRunShowsGuideThenMainAndLaterRunsGoStraightToMain() {
        Host.fresh();
        Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("ok", ACache.get(RuntimeEnvironment.getApplication()).getAsString("appFirstRun"));

        GuideActivity activity = Host.open(guide);
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        Host.run(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.guide_image_view);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
