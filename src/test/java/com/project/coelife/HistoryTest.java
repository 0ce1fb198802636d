package com.project.coelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.project.coelife.network.RequestHttpConnection;

import org.junit.Test;

/** Jobs 12 and 13: coin history and point history. */
public class HistoryTest extends WalletTestBase {

    /** A call made by alice straight to the stub server. */
    private static void post(String call, String... fields) {
        ContentValues values = new ContentValues();
        values.put("id", "alice");
        values.put("deId", "dev-alice");
        values.put("pin", "1234");
        for (int i = 0; i < fields.length; i += 2) values.put(fields[i], fields[i + 1]);
        String reply = new RequestHttpConnection().request("https://wallet.example/web/" + call, values);
        assertTrue(reply, reply.contains("\"200\""));
    }

    /** The text in one column of a list's first row; the list must show. */
    private static String row(Activity a, int list, int column) {
        ListView lv = a.findViewById(list);
        assertTrue(lv.isShown());
        View item = lv.getAdapter().getView(0, null, lv);
        int[] ids = {R.id.li_tv_line1_data, R.id.li_tv_line2_data, R.id.li_tv_line3_data, R.id.li_tv_line4_data};
        return ((TextView) item.findViewById(ids[column])).getText().toString();
    }

    private static void tab(Activity a, int tabs, int index) {
        ((TabLayout) a.findViewById(tabs)).getTabAt(index).select();
        settle();
    }

    @Test
    public void eachCoinHistoryTabListsItsRows() {
        loginAs("bob");
        String bobCoe = text(open(ReceiveActivity.class, new Intent().putExtra("coin_type", 0)), R.id.recv_tv_address);
        post("withdraw_ok.php", "type", "coe", "address", bobCoe, "qty", "12.34567");
        post("swapcoin_ok.php", "mtype", "coe", "stype", "eth", "qty", "31");

        Activity bob = open(CoinHistoryActivity.class);
        assertEquals("coe", row(bob, R.id.coinhs_lv_recv, 1));
        assertEquals("11.3457", row(bob, R.id.coinhs_lv_recv, 2));

        loginAs("alice");
        Activity alice = open(CoinHistoryActivity.class);
        assertEquals(View.VISIBLE, alice.findViewById(R.id.coinhs_tv_nodata).getVisibility());
        tab(alice, R.id.coinhs_tl_tabs, 1);
        assertEquals("12.3457", row(alice, R.id.coinhs_lv_send, 2));
        assertEquals(bobCoe, row(alice, R.id.coinhs_lv_send, 3));
        tab(alice, R.id.coinhs_tl_tabs, 2);
        assertEquals("31 COE", row(alice, R.id.coinhs_lv_swap, 1));
        assertEquals("0.1 ETH", row(alice, R.id.coinhs_lv_swap, 2));
    }

    @Test
    public void pointHistoryTabsListSwapsFromPointsAndFromCoe() {
        post("swappoint_ok.php", "mtype", "point", "stype", "coe", "qty", "5000");
        post("swappoint_ok.php", "mtype", "coe", "stype", "point", "qty", "10");

        loginAs("alice");
        Activity alice = open(PointHistoryActivity.class);
        assertEquals("5000 POINT", row(alice, R.id.poinths_lv_point, 1));
        assertEquals("500 COE", row(alice, R.id.poinths_lv_point, 2));
        tab(alice, R.id.poinths_tl_tabs, 1);
        assertEquals("10 COE", row(alice, R.id.poinths_lv_coin, 1));
        assertEquals("100 POINT", row(alice, R.id.poinths_lv_coin, 2));
        tab(alice, R.id.poinths_tl_tabs, 2);
        assertEquals(View.VISIBLE, alice.findViewById(R.id.poinths_tv_nodata).getVisibility());
    }
}
