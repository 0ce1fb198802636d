/*
 * Drives CoinSwapActivity through the shared test helpers against the stub server's balances and
 * prices. One test swaps coe out to eth and swaps xrp in to coe, checking each wallet's balance
 * after the coin check box changes. The other feeds refusals in the order the screen checks them
 * and confirms that none of them moved funds.
 */
package com.project.coelife;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** Job 11: swap coins. */
public class CoinSwapTest extends WalletTestBase {

    /**
     * Fills the quantity and PIN fields in that order, presses submit, and returns the text that
     * the submit helper reports.
     */
    private static String submit(CoinSwapActivity swap, String qty, String pin) {
        return submit(swap, R.id.coinswap_btn_submit, new int[]{R.id.coinswap_et_qty, R.id.coinswap_et_pin}, qty, pin);
    }

    @Test
    public void swapCoeToEthAndXrpToCoeAtTheStubsPricesAndFees() {
        // alice starts with 500 coe, 10 eth and 2000 xrp.
        loginAs("alice");
        CoinSwapActivity swap = open(CoinSwapActivity.class);
        // coinswap_ll_coin1 is checked as visible on opening; coinswap_ll_coin only after the xrp
        // check box is pressed.
        assertEquals(View.VISIBLE, swap.findViewById(R.id.coinswap_ll_coin1).getVisibility());
        click(swap, R.id.coinswap_check_seth);
        // (31 - coe swap fee 1) x coe price 10 / eth price 3000.
        type(swap, R.id.coinswap_et_qty, "31");
        // The preview is compared with %.8f formatting of 0.1, so it holds eight decimals in the
        // default locale.
        assertEquals(String.format("%.8f", 0.1), text(swap, R.id.coinswap_tv_funds_amount));

        assertEquals(swap.getString(R.string.swap_succ), submit(swap, "31", "1234"));
        // 500 - 31 = 469: the full quantity leaves the coe balance, fee included.
        assertEquals("469", text(swap, R.id.coinswap_tv_balance));
        click(swap, R.id.coinswap_check_meth);
        // 10 + 0.1 = 10.1, so the eth balance shows the preview amount after the swap.
        assertEquals("10.1", text(swap, R.id.coinswap_tv_balance));

        click(swap, R.id.coinswap_check_mxrp);
        assertEquals(View.VISIBLE, swap.findViewById(R.id.coinswap_ll_coin).getVisibility());
        // (101 - xrp swap fee 0.5) x xrp price 0.5 / coe price 10 = 5.025 coe.
        assertEquals(swap.getString(R.string.swap_succ), submit(swap, "101", "1234"));
        // 2000 - 101 = 1899 xrp.
        assertEquals("1899", text(swap, R.id.coinswap_tv_balance));
        click(swap, R.id.coinswap_check_mcoe);
        // 469 + 5.025 = 474.025 coe, which also shows the coe balance from the first swap has
        // persisted.
        assertEquals("474.025", text(swap, R.id.coinswap_tv_balance));
    }

    @Test
    public void swapRefusals() {
        // bob holds 100 coe, so a quantity of 101 is over his balance.
        loginAs("bob");
        CoinSwapActivity swap = open(CoinSwapActivity.class);
        // Each row gives quantity, PIN and expected alert. A row trips only its own check because
        // every earlier check in the screen's order passes.
        String[][] cases = {
                {"", "5678", swap.getString(R.string.coinswap_quantity_ex)},
                {".", "5678", swap.getString(R.string.coinswap_quantity_ex)},
                {"20", "", swap.getString(R.string.check_pin)},
                {"20", "567", swap.getString(R.string.check_pin_small)},
                {"101", "5678", swap.getString(R.string.check_balance)},
                {"20", "0000", swap.getString(R.string.error_pin)},
                {"5", "5678", swap.getString(R.string.error_minimum)},
        };
        for (String[] c : cases) {
            assertEquals(c[2], submit(swap, c[0], c[1]));
        }
        // The balance is still 100, so no refused row reached a swap.
        assertEquals("100", text(swap, R.id.coinswap_tv_balance));

        // The balance never arrived (an unknown user): the swap is refused, not read from "".
        loginAs("nobody");
        CoinSwapActivity unloaded = open(CoinSwapActivity.class);
        // The alert raised while opening is dismissed first, so the submit result is the refusal's
        // own message.
        pressOk();
        assertEquals(swap.getString(R.string.check_balance), submit(unloaded, "20", "5678"));
    }
}
