/*
 * Exercises the staking screen: buying a package under a sponsor, the ways a buy is refused, and
 * the empty history tabs. Balances and totals arrive asynchronously, so the tests wait on the
 * expected text rather than reading it straight after opening. Each buy goes through submit, which
 * returns the alert's message and presses OK so the next alert can be told apart. The purchase is
 * then checked from both sides: the buyer's history tab and the sponsor's bonus tab.
 */
package com.project.coelife;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

/** Job 14: staking. */
public class StakingTest extends WalletTestBase {

    /**
     * Waits until the balance shows the expected value, and fails after the ten-second limit in
     * await if it never does.
     */
    private static StakingActivity openStaking(String balance) {
        StakingActivity staking = open(StakingActivity.class);
        await(() -> text(staking, R.id.staking_tv_balance).equals(balance));
        return staking;
    }

    private static String buy(StakingActivity staking, String sponsor, String pin) {
        return submit(staking, R.id.staking_btn_buy, new int[]{R.id.staking_et_sponsor, R.id.staking_et_pin}, sponsor, pin);
    }

    /**
     * The tests use tab 1 for the buy history and tab 2 for the bonus history.
     */
    private static void tab(StakingActivity staking, int index) {
        ((TabLayout) staking.findViewById(R.id.staking_tl_tabs)).getTabAt(index).select();
        settle();
    }

    private static int shown(StakingActivity staking, int id) {
        return staking.findViewById(id).getVisibility();
    }

    @Test
    public void buyingAPackageSetsTheSponsorAndPaysItsBonus() {
        loginAs("alice");
        // The package price is not typed in: the buy drops alice from 300000 to 200000, so the
        // default level costs 100000.
        StakingActivity staking = openStaking("300000");
        assertEquals(View.VISIBLE, shown(staking, R.id.staking_ll_sponsor));

        assertEquals(staking.getString(R.string.staking_succ), buy(staking, "bob", "1234"));
        await(() -> text(staking, R.id.staking_tv_balance).equals("200000"));
        // Once a purchase has set alice's sponsor, the sponsor field is hidden.
        assertEquals(View.GONE, shown(staking, R.id.staking_ll_sponsor));

        tab(staking, 1);
        await(() -> text(staking, R.id.staking_tv_buy_total).equals("100000"));
        assertEquals("100000", cell(staking, R.id.staking_lv_buy_hs, 2));
        assertEquals("100", cell(staking, R.id.staking_lv_buy_hs, 3));

        loginAs("bob");
        StakingActivity sponsor = openStaking("50000");
        tab(sponsor, 2);
        // The stub's bonus rate is 0.1.
        await(() -> text(sponsor, R.id.staking_tv_bonus_total).equals("10000"));
        // The sponsor's bonus row names the buyer and holds 100000 × 0.1 = 10000.
        assertEquals("alice", cell(sponsor, R.id.staking_lv_bonus_hs, 2));
        assertEquals("10000", cell(sponsor, R.id.staking_lv_bonus_hs, 3));
    }

    @Test
    public void buyRefusals() {
        loginAs("alice");
        StakingActivity staking = openStaking("300000");
        assertEquals(staking.getString(R.string.check_sponsor), buy(staking, "", "1234"));
        // On this screen a three-digit pin gives check_pin, while the send screen gives
        // check_pin_small for the same pin.
        assertEquals(staking.getString(R.string.check_pin), buy(staking, "bob", "123"));
        assertEquals(staking.getString(R.string.error_pin), buy(staking, "bob", "0000"));
        // A wrong pin clears only the pin field. An unknown sponsor then clears the sponsor field.
        assertEquals("", text(staking, R.id.staking_et_pin));
        assertEquals(staking.getString(R.string.error_sponsor), buy(staking, "nobody", "1234"));
        assertEquals("", text(staking, R.id.staking_et_sponsor));
        // Level 2 costs more than alice's 300000, so the buy is refused and the balance stays
        // unchanged.
        click(staking, R.id.staking_check_level2);
        assertEquals(staking.getString(R.string.error_balance), buy(staking, "bob", "1234"));
        assertEquals("300000", text(staking, R.id.staking_tv_balance));
    }

    @Test
    public void noPurchasesShowBothEmptyViews() {
        loginAs("bob");
        StakingActivity staking = openStaking("50000");
        // Bob's sponsor row is hidden from the start, as alice's is after her purchase.
        assertEquals(View.GONE, shown(staking, R.id.staking_ll_sponsor));
        tab(staking, 1);
        assertEquals(View.VISIBLE, shown(staking, R.id.staking_tv_buy_nodata));
        assertEquals(View.GONE, shown(staking, R.id.staking_lv_buy_hs));
        tab(staking, 2);
        assertEquals(View.VISIBLE, shown(staking, R.id.staking_tv_bonus_nodata));
        assertEquals(View.GONE, shown(staking, R.id.staking_lv_bonus_hs));
    }
}
