/*
 * Puts history rows on the stub server with direct POSTs made as alice, then opens the history
 * screens and reads list cells tab by tab. A transfer from alice to bob appears on bob's receive
 * tab and on alice's send tab. A coin swap appears on the swap tab, and the point swaps appear
 * under the tab for the side they were paid from.
 */
package com.project.coelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.project.coelife.network.RequestHttpConnection;

import org.junit.Test;

/** Jobs 12 and 13: coin history and point history. */
public class HistoryTest extends WalletTestBase {

    /** A call made by alice straight to the stub server. */
    private static void post(String call, String... fields) {
        // Each call carries alice's id, deId and PIN, so no login is needed before posting.
        ContentValues values = new ContentValues();
        values.put("id", "alice");
        values.put("deId", "dev-alice");
        values.put("pin", "1234");
        // The extra fields are read as key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < fields.length; i += 2) values.put(fields[i], fields[i + 1]);
        String reply = new RequestHttpConnection().request("https://wallet.example/web/" + call, values);
        // The reply is checked for the quoted code "200", and the reply text becomes the failure
        // message.
        assertTrue(reply, reply.contains("\"200\""));
    }

    /**
     * Selects the tab, then settles, so the list for that tab has loaded before any cell is read.
     */
    private static void tab(Activity a, int tabs, int index) {
        ((TabLayout) a.findViewById(tabs)).getTabAt(index).select();
        settle();
    }

    @Test
    public void eachCoinHistoryTabListsItsRows() {
        loginAs("bob");
        // bob's coe address is read from his receive screen with coin_type 0, so the withdraw goes
        // to an address the server knows as his.
        String bobCoe = text(open(ReceiveActivity.class, new Intent().putExtra("coin_type", 0)), R.id.recv_tv_address);
        post("withdraw_ok.php", "type", "coe", "address", bobCoe, "qty", "12.34567");
        post("swapcoin_ok.php", "mtype", "coe", "stype", "eth", "qty", "31");

        Activity bob = open(CoinHistoryActivity.class);
        assertEquals("coe", cell(bob, R.id.coinhs_lv_recv, 2));
        // bob receives one less than sent: 12.34567 - 1 = 11.34567, shown to four decimals as
        // 11.3457.
        assertEquals("11.3457", cell(bob, R.id.coinhs_lv_recv, 3));

        loginAs("alice");
        Activity alice = open(CoinHistoryActivity.class);
        // alice has no received rows, so the first tab shows the no-data text.
        assertEquals(View.VISIBLE, alice.findViewById(R.id.coinhs_tv_nodata).getVisibility());
        tab(alice, R.id.coinhs_tl_tabs, 1);
        assertEquals("12.3457", cell(alice, R.id.coinhs_lv_send, 3));
        assertEquals(bobCoe, cell(alice, R.id.coinhs_lv_send, 4));
        tab(alice, R.id.coinhs_tl_tabs, 2);
        assertEquals("31 COE", cell(alice, R.id.coinhs_lv_swap, 2));
        // (31 - 1) x 10 / 3000 = 0.1 ETH, the same result as the swap in CoinSwapTest.
        assertEquals("0.1 ETH", cell(alice, R.id.coinhs_lv_swap, 3));
    }

    @Test
    public void pointHistoryTabsListSwapsFromPointsAndFromCoe() {
        post("swappoint_ok.php", "mtype", "point", "stype", "coe", "qty", "5000");
        post("swappoint_ok.php", "mtype", "coe", "stype", "point", "qty", "10");

        loginAs("alice");
        Activity alice = open(PointHistoryActivity.class);
        assertEquals("5000 POINT", cell(alice, R.id.poinths_lv_point, 2));
        // 5000 points at price 1 over coe price 10 gives 500 COE.
        assertEquals("500 COE", cell(alice, R.id.poinths_lv_point, 3));
        tab(alice, R.id.poinths_tl_tabs, 1);
        assertEquals("10 COE", cell(alice, R.id.poinths_lv_coin, 2));
        // 10 COE x 10 / 1 = 100 POINT.
        assertEquals("100 POINT", cell(alice, R.id.poinths_lv_coin, 3));
        tab(alice, R.id.poinths_tl_tabs, 2);
        // No other kind of point history was posted, so the third tab is empty.
        assertEquals(View.VISIBLE, alice.findViewById(R.id.poinths_tv_nodata).getVisibility());
    }
}
