/*
 * Launches the app through its splash and checks that a fresh install goes to the guide and stores
 * the first-run mark. The guide's last page then leads to the main screen, and a second launch,
 * still carrying the mark, skips the guide. Other tests press back during the splash and drag the
 * guide halfway to compare the filled dot with the first two.
 */
package com.beltario.zxhq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.beltario.zxhq.activity.GuideActivity;
import com.valravex.library.util.ACache;
import com.valravex.library.widgit.ViewPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: splash, the guide on the first run only (its dots follow the pages), then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Nothing may have started 1900 ms in; after 200 ms more, 2100 ms in all, the splash is over
     * and whatever it started is returned.
     */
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
        // Jumps to the last of the three pages without animation.
        pager.setCurrentItem(2, false);
        Host.run(100);
        // Pager children need not be in page order, so every kept page is searched and only an
        // image with a click listener is pressed; that press must start the main screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.guide_image_view);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        Host.fresh();
        Context context = RuntimeEnvironment.getApplication();
        Host.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).onBackPressed();
        // 2500 ms is past the 2 s splash, so any start it still had pending would show.
        Host.run(2500);
        assertNull(Host.nextStarted());
    }

    @Test
    public void guideDotsShowAndTheFilledDotFollowsADragEitherWay() {
        Host.fresh();
        GuideActivity guide = Host.open(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        ViewPager pager = find(guide.getWindow().getDecorView(), ViewPager.class);
        ViewPagerIndicator dots = find(guide.getWindow().getDecorView(), ViewPagerIndicator.class);
        assertTrue("the dots are on the screen", dots != null && dots.isShown() && dots.getWidth() > 0);

        // A half-width drag goes left from page 0 and right from page 1; both leave the pager
        // halfway between pages 0 and 1. The filled dot, fourth in draw order, must therefore sit
        // at the midpoint of the first two dots, within half a pixel.
        for (int from : new int[]{0, 1}) {
            pager.setCurrentItem(from, false);
            Host.run(100);
            pager.beginFakeDrag();
            pager.fakeDragBy((from == 0 ? -1 : 1) * pager.getWidth() / 2f);
            List<Float> x = circles(dots);
            assertEquals("half way between the first two dots, dragging from page " + from,
                    (x.get(0) + x.get(1)) / 2, x.get(3), 0.5f);
            pager.endFakeDrag();
            Host.run(500);
            pager.computeScroll(); // the settling a draw pass would run
        }
    }

    /** Draws the dots and answers the centres drawn: the three dots, then the filled one. */
    private static List<Float> circles(View dots) {
        // Only the centre x of each drawCircle is recorded, in draw order, on a canvas backed by a
        // bitmap the size of the view.
        List<Float> x = new ArrayList<>();
        dots.draw(new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                x.add(cx);
            }
        });
        return x;
    }

    /**
     * Depth-first: the view itself is checked before its children, the first match in child order
     * wins, and null means nothing of that type is below.
     */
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
