/*
 * Drives PointSendActivity and PointSwapActivity through the shared helpers against the stub
 * server's balances and prices. Each screen first gets a successful transfer whose balances are
 * traced on both sides. Its refusals are then fed in check order, each followed by a check that
 * the balance did not move. A user whose balance never loaded is refused on the balance check.
 */
package com.project.coelife;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 9 and 10: send points, swap coe with points. */
public class PointTest extends WalletTestBase {

    /**
     * Fills receiver, amount and PIN in that order and returns what the submit helper reports.
     */
    private static String fill(PointSendActivity send, String to, String qty, String pin) {
        return submit(send, R.id.point_send_btn_confirm,
                new int[]{R.id.point_send_et_address, R.id.point_send_et_amount, R.id.point_send_et_pin}, to, qty, pin);
    }

    @Test
    public void sendPointsPaysTheReceiverLessTheFee() {
        loginAs("alice");
        PointSendActivity send = open(PointSendActivity.class);
        // alice starts with 300000 points and bob with 50000.
        assertEquals("300000", text(send, R.id.point_send_tv_balance));
        type(send, R.id.point_send_et_amount, "5000");
        // The preview shows what the receiver gets: 5000 - 1000 fee = 4000, compared with %.8f
        // formatting.
        assertEquals(String.format("%.8f", 4000.0), text(send, R.id.point_send_tv_funds));

        assertEquals(send.getString(R.string.point_send_succ), fill(send, "bob", "5000", "1234"));
        assertEquals("295000", text(send, R.id.point_send_tv_balance));
        // A successful send clears the receiver field.
        assertEquals("", text(send, R.id.point_send_et_address));

        loginAs("bob");
        // bob's 50000 + 4000 received = 54000, so the fee is not paid to the receiver.
        assertEquals("54000", text(open(PointSendActivity.class), R.id.point_send_tv_balance));
    }

    @Test
    public void sendPointsRefusalsInOrder() {
        loginAs("bob");
        PointSendActivity send = open(PointSendActivity.class);
        // Each row fails one check, reached only because every earlier check passes; 50000, bob's
        // whole balance, is refused as over balance.
        String[][] cases = {
                {"", "6000", "5678", send.getString(R.string.point_send_address_ex)},
                {"alice", "", "5678", send.getString(R.string.point_send_quantity_ex)},
                {"alice", ".", "5678", send.getString(R.string.point_send_quantity_ex)},
                {"alice", "6000", "", send.getString(R.string.check_pin)},
                {"alice", "6000", "567", send.getString(R.string.check_pin_small)},
                {"alice", "50000", "5678", send.getString(R.string.error_balance)},
                {"alice", "6000", "0000", send.getString(R.string.error_pin)},
                {"nobody", "6000", "5678", send.getString(R.string.point_send_error)},
                {"alice", "4000", "5678", send.getString(R.string.error_minimum)},
        };
        for (String[] c : cases) {
            assertEquals(c[3], fill(send, c[0], c[1], c[2]));
        }
        // The balance is still 50000, so no refused row sent anything.
        assertEquals("50000", text(send, R.id.point_send_tv_balance));

        loginAs("nobody");
        PointSendActivity unloaded = open(PointSendActivity.class);
        pressOk();
        // The refusal expected here is error_balance; the swap screens use check_balance for the
        // same case.
        assertEquals(send.getString(R.string.error_balance), fill(unloaded, "alice", "6000", "5678"));
    }

    /**
     * Fills quantity and PIN and returns what the submit helper reports.
     */
    private static String swap(PointSwapActivity swap, String qty, String pin) {
        return submit(swap, R.id.pointswap_btn_submit, new int[]{R.id.pointswap_et_qty, R.id.pointswap_et_pin}, qty, pin);
    }

    @Test
    public void swapBothWaysAtTheStubsPrices() {
        loginAs("alice");
        PointSwapActivity swap = open(PointSwapActivity.class);
        // coe 10, point 1.
        type(swap, R.id.pointswap_et_qty, "2");
        // 2 coe x 10 / 1 = 20 points in the preview.
        assertEquals(String.format("%.8f", 20.0), text(swap, R.id.pointswap_tv_funds_amount));

        assertEquals(swap.getString(R.string.swap_succ), swap(swap, "10", "1234"));
        // 500 - 10 = 490 coe, and the point side gains 10 x 10 = 100, giving 300100.
        assertEquals("490", text(swap, R.id.pointswap_tv_balance));
        click(swap, R.id.pointswap_check_point);
        assertEquals("300100", text(swap, R.id.pointswap_tv_balance));

        // With the point box checked, the quantity is in points.
        assertEquals(swap.getString(R.string.swap_succ), swap(swap, "5000", "1234"));
        // 300100 - 5000 = 295100 points.
        assertEquals("295100", text(swap, R.id.pointswap_tv_balance));
        click(swap, R.id.pointswap_check_coin);
        // 5000 points / 10 = 500 coe, and 490 + 500 = 990.
        assertEquals("990", text(swap, R.id.pointswap_tv_balance));
    }

    @Test
    public void swapRefusals() {
        loginAs("bob");
        PointSwapActivity swap = open(PointSwapActivity.class);
        String[][] cases = {
                {"", "5678", swap.getString(R.string.pointswap_quantity_ex)},
                {".", "5678", swap.getString(R.string.pointswap_quantity_ex)},
                {"20", "", swap.getString(R.string.check_pin)},
                {"20", "567", swap.getString(R.string.check_pin_small)},
                {"101", "5678", swap.getString(R.string.check_balance)},
                {"20", "0000", swap.getString(R.string.error_pin)},
                {"5", "5678", swap.getString(R.string.error_minimum)},
        };
        for (String[] c : cases) {
            assertEquals(c[2], swap(swap, c[0], c[1]));
        }
        // bob's coe balance is unchanged at 100 after all refusals.
        assertEquals("100", text(swap, R.id.pointswap_tv_balance));
        click(swap, R.id.pointswap_check_point);
        // The quantity check also runs with the point side selected.
        assertEquals(swap.getString(R.string.pointswap_quantity_ex), swap(swap, ".", "5678"));

        loginAs("nobody");
        PointSwapActivity unloaded = open(PointSwapActivity.class);
        pressOk();
        assertEquals(swap.getString(R.string.check_balance), swap(unloaded, "20", "5678"));
    }
}
