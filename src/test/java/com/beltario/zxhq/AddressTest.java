/*
 * Robolectric tests that drive the address list and the add/edit screen through the UI. They
 * choose a region in the picker dialog, fill in the form, save, and feed the result back to the
 * list. They then check toasts, result codes, the rendered rows and the addresses the server holds
 * for the logged-in token. Each test first calls Host.fresh() and logs in with its own phone
 * number, so the server list it reads belongs to that test alone. The helpers read views by id or
 * tag, and rows() turns each laid-out list row into one comparable string.
 */
package com.beltario.zxhq;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.zxhq.activity.AddOrEditAddressActivity;
import com.beltario.zxhq.activity.AddressManagerActivity;
import com.beltario.zxhq.bean.AddressInfoBean;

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

/** Job 14: the address list from "me" and order confirm, add / edit with the region picker. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Covers the full path from the "me" entry: the empty list, adding through the picker, editing
     * the same address, and checking that the server still holds exactly one record with the new
     * district.
     */
    @Test
    public void addAndEditFromMeThroughTheRegionPicker() {
        Host.fresh();
        String token = Host.login("13700120001");
        AddressManagerActivity list = Host.openFromMe(R.id.rl_address);
        // The empty-list text is awaited before tapping add, so the first load has finished before
        // the list is used.
        Host.until(() -> Host.texts(list.getWindow().getDecorView()).contains("您还没有添加收货地址"));

        tap(list.findViewById(R.id.btn_add_address));
        // The started intent is kept because receiveResult at the end of the add needs the same
        // intent to deliver the result to the list.
        Intent addIntent = Host.nextStarted();
        AddOrEditAddressActivity add = Host.open(addIntent);
        assertTrue(Host.texts(add.getWindow().getDecorView()).contains("新增收货地址"));
        // The picker is given one index per column: province 1, city 0, district 1; the address
        // field then joins the three names with double tabs.
        pickRegion(add, 1, 0, 1);
        assertEquals("浙江省\t\t杭州市\t\t西湖区", text(add, R.id.tv_address));
        fill(add, "王小明", "13700120001", "文三路 1 号");
        tap(add.findViewById(R.id.save_btn));
        Host.until(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The add screen finishes with result code 200, and only when that code is handed back to
        // the list does the list show the new row.
        assertEquals(200, shadowOf(add).getResultCode());
        shadowOf(list).receiveResult(addIntent, 200, null);
        Host.until(() -> rows(list).equals(Arrays.asList("王小明 13700120001 浙江省杭州市西湖区文三路 1 号 默认")));

        // Opened from "me", the list carries no isSelect extra, so tapping a row must not finish
        // it.
        rowView(list, 0).performClick();
        assertFalse("browsing: a row tap returns nothing", list.isFinishing());

        rowView(list, 0).findViewById(R.id.tv_edit).performClick();
        Intent editIntent = Host.nextStarted();
        AddOrEditAddressActivity edit = Host.open(editIntent);
        assertTrue(Host.texts(edit.getWindow().getDecorView()).contains("编辑收货地址"));
        assertEquals("王小明", text(edit, R.id.et_name));
        // Different picker indices (2, 1, 1) change all three region columns, so the edit has to
        // overwrite each of them.
        pickRegion(edit, 2, 1, 1);
        fill(edit, "王小红", "13700120002", "深南大道 2 号");
        tap(edit.findViewById(R.id.save_btn));
        Host.until(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(editIntent, 200, null);
        Host.until(() -> rows(list).equals(Arrays.asList("王小红 13700120002 广东省深圳市南山区深南大道 2 号 默认")));
        List<Map<String, Object>> saved = Host.server.addresses(token);
        // A count of one shows that saving in edit mode replaced the record rather than adding a
        // second one.
        assertEquals(1, saved.size());
        assertEquals("南山区", saved.get(0).get("Distrinct"));
    }

    @Test
    public void listSetsDefaultDeletesAndReturnsTheTappedAddress() {
        Host.fresh();
        String token = Host.login("13700120003");
        addOnServer(token, "甲", "13700120003");
        addOnServer(token, "乙", "13700120004");
        // With isSelect true the list works as a chooser, and tapping a row hands the address back
        // (checked at the end of this test).
        AddressManagerActivity list = Host.open(new Intent(RuntimeEnvironment.getApplication(),
                AddressManagerActivity.class).putExtra("isSelect", true));
        Host.until(() -> rows(list).size() == 2);
        // The first address added on the server is the one shown as default.
        assertEquals("甲 13700120003 北京市北京市东城区长安街 1 号 默认", rows(list).get(0));

        // Tapping the default box on the second row moves the default mark: the first row loses it
        // and the second gains it.
        rowView(list, 1).findViewById(R.id.is_default).performClick();
        Host.until(() -> rows(list).equals(Arrays.asList("甲 13700120003 北京市北京市东城区长安街 1 号",
                "乙 13700120004 北京市北京市东城区长安街 1 号 默认")));
        assertEquals(true, Host.server.addresses(token).get(1).get("IsDefault"));

        // The delete tap on the first row is expected to remove it, with no confirmation dialog
        // answered in between.
        rowView(list, 0).findViewById(R.id.tv_delete).performClick();
        Host.until(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("乙"));
        assertEquals(1, Host.server.addresses(token).size());

        rowView(list, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result intent carries the chosen address as a Serializable AddressInfoBean under
        // "address"; its AddressID must match the server's only remaining record.
        AddressInfoBean picked = (AddressInfoBean) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals(Host.server.addresses(token).get(0).get("AddressID"), picked.AddressID);
        assertEquals("乙", picked.ReceiveName);
    }

    /**
     * Checks that save validates the fields in a fixed order: region, detail, name, phone
     * presence, then phone format, showing one toast per refusal.
     */
    @Test
    public void saveChecksRegionDetailNamePhoneThenFormatInOrder() {
        Host.fresh();
        String token = Host.login("13700120005");
        AddOrEditAddressActivity add = Host.open(new Intent(RuntimeEnvironment.getApplication(),
                AddOrEditAddressActivity.class));
        View save = add.findViewById(R.id.save_btn);
        String[] expected = {"请选择所在地区", "请输入详细地址", "请输入收货人姓名", "请输入手机号码", "手机号码格式不正确"};
        // Each step fills one more field, so the next check in the order is the one that fails:
        // step 0 has nothing, step 1 adds the region, step 2 the detail, step 3 the name, and step
        // 4 a phone number that fails the format check.
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) {
                // a city without districts: the district falls back to the picker's default district
                pickRegion(add, 3, 0, 0);
                assertEquals("香港特别行政区\t\t香港岛\t\t东城", text(add, R.id.tv_address));
            }
            // fill sets all three fields on every pass, so an empty string here clears whatever an
            // earlier step typed.
            fill(add, step >= 3 ? "李四" : "", step == 4 ? "12345678901" : "", step >= 2 ? "皇后大道 3 号" : "");
            tap(save);
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
            // A refused save must leave the screen open.
            assertFalse(add.isFinishing());
        }
        // None of the five refused saves may reach the server.
        assertTrue(Host.server.addresses(token).isEmpty());
        fill(add, "李四", "13700120005", "皇后大道 3 号");
        tap(save);
        Host.until(add::isFinishing);
        // The saved district is the picker's fallback shown above, not an empty value.
        assertEquals("东城", Host.server.addresses(token).get(0).get("Distrinct"));
    }

    /** Opens the region picker (loading the regions first) and chooses one entry in each column. */
    private static void pickRegion(Activity a, int... choice) {
        // The tap opens the picker; the wait also requires the submit view, because the dialog can
        // be showing before the regions have loaded.
        tap(a.findViewById(R.id.tv_address));
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("picker_submit") != null);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Exactly three choices are read, so passing fewer throws an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            ListView column = picker.findViewWithTag("picker_options" + (i + 1));
            // The item position and the item id are both passed as the chosen index.
            column.performItemClick(null, choice[i], choice[i]);
        }
        picker.findViewWithTag("picker_submit").performClick();
    }

    /** Clicks as a user would, after the debounce of the previous click has ended. */
    private static void tap(View view) {
        Host.run(100);
        view.performClick();
    }

    /**
     * Sets all three fields every time; an empty argument clears that field.
     */
    private static void fill(Activity a, String name, String phone, String detail) {
        ((TextView) a.findViewById(R.id.et_name)).setText(name);
        ((TextView) a.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) a.findViewById(R.id.et_detail_address)).setText(detail);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View rowView(Activity a, int index) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The index counts laid-out child views, not adapter positions, which is the same thing
        // only while the list is scrolled to the top.
        return list.getChildAt(index);
    }

    /** Each shown address row: name, phone, address, and "默认" when marked default. */
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a phone view, such as a non-address row, are skipped.
            if (row.findViewById(R.id.tv_phone) != null) {
                boolean isDefault = ((CompoundButton) row.findViewById(R.id.is_default)).isChecked();
                out.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_phone)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_address)).getText() + (isDefault ? " 默认" : ""));
            }
        }
        return out;
    }

    /** Saves an address for the user straight on the server, as another device of the user would. */
    private static void addOnServer(String token, String name, String mobile) {
        // Name and mobile are put into the JSON without escaping, so the callers pass plain text
        // only; OperateType 0 is the value this endpoint is given for a new address here.
        String json = "{\"ReceiveName\":\"" + name + "\",\"Mobile\":\"" + mobile + "\",\"Province\":\"北京市\","
                + "\"City\":\"北京市\",\"Distrinct\":\"东城区\",\"Address\":\"长安街 1 号\",\"OperateType\":0}";
        Host.api(token, "User/EditUserAddress", json);
    }
}
