/*
 * Pins down behaviour of the library that the app's screens depend on, with no server involved. It
 * checks the ID-card rule from Identity, how BaseQuickAdapter counts and positions its header,
 * footer, empty view and data rows, and how an activity's doPermissions hands the system's answer
 * back to its listener. The adapter test runs the measure and layout passes itself so that row
 * views exist to be read and clicked. The permission test supplies the system's answers through
 * the answer helper.
 */
package com.beltario.zxhq;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltario.zxhq.activity.order.OrderPaySuccessActivity;
import com.valravex.library.permission.LPermissionListener;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;
import com.valravex.library.util.Identity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the maker's library that jobs rest on: ID-card check, list rows, permission hand-back. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void idCardNeedsEighteenCharactersARealBirthDateAndItsCheckCharacter() {
        // A lower-case x in the check position is accepted as well as upper case.
        assertTrue(Identity.checkIDCard("11010519491231002X"));
        assertTrue(Identity.checkIDCard("11010519491231002x"));
        assertTrue(Identity.checkIDCard("110101199003070011"));
        assertFalse("wrong check digit", Identity.checkIDCard("110101199003070012"));
        assertFalse("30 February", Identity.checkIDCard("110101199002300014"));
        assertFalse("born in the future", Identity.checkIDCard("110101209901010017"));
        assertFalse("17 characters", Identity.checkIDCard("11010519491231002"));
        // A null number returns false rather than throwing.
        assertFalse(Identity.checkIDCard(null));
    }

    @Test
    public void adapterShowsEmptyViewAloneAndKeepsHeaderOutOfDataPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_home_menu) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                ((TextView) helper.getView(R.id.tv_title)).setText(item);
            }
        };
        // getItem is given the data position, so the header is not counted when the tapped item is
        // looked up.
        adapter.setOnItemClickListener((a, view, position) -> clicked.add((String) a.getItem(position)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        View footer = new View(activity);
        adapter.addHeaderView(new TextView(activity));
        adapter.addFooterView(footer);
        adapter.setEmptyView(new View(activity));
        // While there is no data, the empty view replaces everything, even though a header and a
        // footer were added.
        assertEquals("only the empty view", 1, adapter.getItemCount());

        adapter.addData(Arrays.asList("a", "b"));
        try {
            adapter.addFooterView(footer);
            fail("the same footer twice");
        } catch (IllegalStateException expected) {
            // the lists add their footer after each short page and rely on this
        }
        // Once data arrives the empty view drops out: one header, two rows and one footer make
        // four.
        assertEquals("header, 2 rows, footer", 4, adapter.getItemCount());
        // The view is measured and laid out by hand so that the RecyclerView creates its child
        // views; 800 pixels of height leave room for all four.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child 0 is the header, so child 2 is the second data row.
        assertEquals("b", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(2).performClick();
        // The click reaches the listener at data position 1, which holds "b", confirming that the
        // header is left out of the position.
        assertEquals(Arrays.asList("b"), clicked);
    }

    @Test
    public void permissionAnswerReachesTheListenerWaitingOnItsRequestCode() {
        OrderPaySuccessActivity activity = Robolectric.buildActivity(OrderPaySuccessActivity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> calls = new ArrayList<>();
        LPermissionListener listener = new LPermissionListener() {
            @Override
            public void onSucceed(int requestCode) {
                calls.add("granted " + requestCode);
            }

            @Override
            public void onFailed(int requestCode) {
                calls.add("denied " + requestCode);
            }
        };
        // Without the permission, the request goes to the system, and the answer given here is a
        // denial.
        activity.doPermissions(7, storage, listener);
        answer(activity, PackageManager.PERMISSION_DENIED);
        activity.doPermissions(7, storage, listener);
        // Asking again while the permission is still missing calls nothing at once and waits for
        // the next answer.
        assertEquals("waits for the user", 1, calls.size());
        answer(activity, PackageManager.PERMISSION_GRANTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The permission is now held, so code 9 succeeds without a dialog, and each callback
        // carries the code of its own request.
        activity.doPermissions(9, storage, listener);
        assertEquals(Arrays.asList("denied 7", "granted 7", "granted 9"), calls);
    }

    /** Plays the system's permission dialog: the user's answer comes back as Android delivers it. */
    private static void answer(Activity activity, int result) {
        // The request the activity made is taken from its record of activities started for a
        // result. The answer goes back with the extras Android uses for permission results, giving
        // one result for one requested name.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }
}
