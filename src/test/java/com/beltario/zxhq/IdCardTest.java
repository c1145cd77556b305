/*
 * Tests the ID-card list screen against the test shop server that Host runs. Each test starts with
 * Host.fresh and a login under its own phone number, so the card lists the tests leave on the
 * shared server stay apart. Each test taps buttons and submits the card dialog, then waits with
 * Host.until until the shown rows and the cards saved on the server both match. The helpers at the
 * end read the dialog fields and the RecyclerView rows.
 */
package com.beltario.zxhq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beltario.zxhq.activity.IdCardManagerActivity;
import com.beltario.zxhq.bean.IdCardBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the ID card list from "me" and order confirm, add / edit in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {

    @Test
    public void addAndEditFromMeInTheDialogInUpperCase() {
        Host.fresh();
        String token = Host.login("13700120011");
        // openFromMe taps this entry on the "me" tab and opens whatever activity that tap starts,
        // so the cast holds only while the entry starts the ID-card list.
        IdCardManagerActivity list = Host.openFromMe(R.id.rl_id_card);
        // The empty-list text appears only once the first load has answered with no cards.
        Host.until(() -> Host.texts(list.getWindow().getDecorView()).contains("您还没有添加身份证信息"));

        Host.run(100);
        list.findViewById(R.id.btn_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The check character is typed in lower case; the later checks on the row and on the
        // server expect upper case.
        submit(add, "张三", "11010119900307002x");
        assertFalse(add.isShowing());
        // The number is masked to its first four and last four characters with ten asterisks
        // between, and the only card is marked default.
        Host.until(() -> rows(list).equals(Arrays.asList("张三 身份证号：1101**********002X 默认")));
        List<Map<String, Object>> cards = Host.server.idCards(token);
        assertEquals("11010119900307002X", cards.get(0).get("IDCard"));

        rowView(list, 0).performClick();
        // The list was opened without "isSelect", so tapping a row must not end the screen.
        assertFalse("browsing: a row tap returns nothing", list.isFinishing());

        rowView(list, 0).findViewById(R.id.tv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("张三", text(edit, R.id.et_name));
        assertEquals("11010119900307002X", text(edit, R.id.et_id));
        submit(edit, "张三丰", "33010619850512003x");
        Host.until(() -> rows(list).equals(Arrays.asList("张三丰 身份证号：3301**********003X 默认")));
        List<Map<String, Object>> after = Host.server.idCards(token);
        assertEquals(1, after.size());
        // The same CardID shows that the edit changed the saved record and did not add a second
        // one.
        assertEquals(cards.get(0).get("CardID"), after.get(0).get("CardID"));
        assertEquals("33010619850512003X", after.get(0).get("IDCard"));
    }

    @Test
    public void dialogRefusesEmptyNameEmptyNumberAndWrongCheckDigit() {
        Host.fresh();
        String token = Host.login("13700120012");
        IdCardManagerActivity list = Host.open(new Intent(RuntimeEnvironment.getApplication(),
                IdCardManagerActivity.class));
        Host.run(200);
        list.findViewById(R.id.btn_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Each case holds a name, a number and the toast expected. The last number differs from
        // the valid one only in its check digit.
        String[][] cases = {{"", "110101199003070011", "请输入真实姓名"}, {"张三", "", "请输入身份证号码"},
                {"张三", "110101199003070012", "身份证号码格式不正确"}};
        for (String[] c : cases) {
            submit(add, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A refused entry leaves the dialog open, so each case and the final valid entry reuse
            // the same dialog.
            assertTrue(add.isShowing());
        }
        // The extra run gives any request sent by mistake time to reach the server before the
        // empty check.
        Host.run(200);
        assertTrue(Host.server.idCards(token).isEmpty());
        submit(add, "张三", "110101199003070011");
        Host.until(() -> rows(list).size() == 1);
        assertEquals("110101199003070011", Host.server.idCards(token).get(0).get("IDCard"));
    }

    @Test
    public void listSetsDefaultDeletesAndReturnsTheTappedCard() {
        Host.fresh();
        String token = Host.login("13700120013");
        addOnServer(token, "甲", "110101199003070011");
        addOnServer(token, "乙", "440304198808081238");
        // With "isSelect" true, tapping a row hands the card back and ends the screen.
        IdCardManagerActivity list = Host.open(new Intent(RuntimeEnvironment.getApplication(),
                IdCardManagerActivity.class).putExtra("isSelect", true));
        Host.until(() -> rows(list).size() == 2);

        rowView(list, 1).findViewById(R.id.is_default).performClick();
        Host.until(() -> rows(list).equals(Arrays.asList("甲 身份证号：1101**********0011",
                "乙 身份证号：4403**********1238 默认")));
        // Index 1 is the card that was added second, provided the server keeps cards in the order
        // they were added.
        assertEquals(true, Host.server.idCards(token).get(1).get("IsDefault"));

        rowView(list, 0).findViewById(R.id.tv_delete).performClick();
        Host.until(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("乙"));
        assertEquals(1, Host.server.idCards(token).size());

        rowView(list, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The chosen card comes back as a serialized IdCardBean under the "IdCardBean" extra.
        IdCardBean picked = (IdCardBean) shadowOf(list).getResultIntent().getSerializableExtra("IdCardBean");
        assertEquals(Host.server.idCards(token).get(0).get("CardID"), picked.CardID);
        assertEquals("440304198808081238", picked.IDCard);
    }

    /** Types name and number into the card dialog and confirms. */
    private static void submit(Dialog dialog, String name, String number) {
        ((TextView) dialog.findViewById(R.id.et_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.et_id)).setText(number);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static View rowView(Activity a, int index) {
        // getChildAt counts laid-out child views, not adapter positions; this matches only while
        // every row is on screen.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(index);
    }

    /** Each shown card row: name, masked number, and "默认" when marked default. */
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a tv_id view are left out, so only card rows reach the result.
            if (row.findViewById(R.id.tv_id) != null) {
                boolean isDefault = ((CompoundButton) row.findViewById(R.id.is_default)).isChecked();
                out.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_id)).getText() + (isDefault ? " 默认" : ""));
            }
        }
        return out;
    }

    /** Saves a card for the user straight on the server, as another device of the user would. */
    private static void addOnServer(String token, String name, String number) {
        // The JSON is joined as plain text, which works only because the names and numbers used
        // here contain no quotes; Host.api fails the test on any answer that is not a success.
        String json = "{\"CardID\":-1,\"CardName\":\"" + name + "\",\"IDCard\":\"" + number + "\",\"operaType\":0}";
        Host.api(token, "User/EditUserIdCard", json);
    }
}
