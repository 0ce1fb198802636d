/*
 * Covers the app from login to logout against the stub server. It checks that a login fills the
 * main screen with balances and values, and that each drawer entry and button starts the right
 * screen with the right coin_type. It also covers the invite share intent, the logout path, and
 * the balance reload when a sub screen closes. The last two tests watch MainActivity's background
 * charge thread across recreation and teardown, and the spinner count in BaseApplication.
 */
package com.project.coelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.project.coelife.util.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Jobs 1 to 5: log in, the main screen, opening every screen, invite a friend, log out. */
public class MainFlowTest extends WalletTestBase {

    @Test
    public void loginOpensMainScreenWithBalancesFromTheServer() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_id, "alice");
        type(login, R.id.login_et_pin, "1234");
        click(login, R.id.login_btn_login);
        // The login reply arrives through an AsyncTask, so the test waits until onPostExecute has
        // called finish.
        await(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The phone is already stored in BaseApplication by setLoginData before MainActivity is
        // created.
        assertEquals("010-1111-2222", BaseApplication.getInstance().getPhone());

        // MainActivity is created with the exact intent that LoginActivity started.
        MainActivity main = open(MainActivity.class, next);
        // alice in stubs/wallet-data.txt, at the prices there: coe 10, point 1, btc 50000,
        // eth 3000, xrp 0.5.
        assertEquals("500", text(main, R.id.main_tv_coe_balance));
        // Each rate is balance x price: 500 x 10 = 5000, 0.5 x 50000 = 25000, 10 x 3000 = 30000
        // and 2000 x 0.5 = 1000.
        assertEquals("5000", text(main, R.id.main_tv_coe_rate));
        assertEquals("300000", text(main, R.id.main_tv_point_balance));
        assertEquals("300000", text(main, R.id.main_tv_point_rate));
        assertEquals("0.5", text(main, R.id.main_tv_btc_balance));
        assertEquals("25000", text(main, R.id.main_tv_btc_rate));
        assertEquals("10", text(main, R.id.main_tv_eth_balance));
        assertEquals("30000", text(main, R.id.main_tv_eth_rate));
        assertEquals("2000", text(main, R.id.main_tv_xrp_balance));
        assertEquals("1000", text(main, R.id.main_tv_xrp_rate));
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = open(LoginActivity.class);
        // The first three rows are stopped by login_confirm's local checks; the last two reach the
        // server and get codes 104 and 102.
        String[][] cases = {
                {"", "1234", login.getString(R.string.login_id_ex)},
                {"alice", "", login.getString(R.string.check_pin)},
                {"alice", "123", login.getString(R.string.check_pin_small)},
                {"alice", "9999", login.getString(R.string.error_pin)},
                {"nobody", "1234", login.getString(R.string.error_user)},
        };
        for (String[] c : cases) {
            assertEquals(c[2], submit(login, R.id.login_btn_login, new int[]{R.id.login_et_id, R.id.login_et_pin}, c));
        }
        // No refusal reached code 200, so the login screen is still open.
        assertFalse(login.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static void assertOpens(MainActivity main, Object cls, int coinType) {
        // Takes the most recent intent the main screen started, so it must be called once after
        // each click.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(((Class<?>) cls).getName(), intent.getComponent().getClassName());
        // A coinType of -1 marks screens whose intent is not checked for coin_type; for the rest,
        // a missing extra reads as -1 and fails.
        if (coinType >= 0) assertEquals(coinType, intent.getIntExtra("coin_type", -1));
        // Every screen is created with the intent that it was given.
        Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
        // Settling lets each new screen's startup requests finish before the next entry is tried.
        settle();
    }

    @Test
    public void drawerAndButtonsOpenEveryScreen() {
        loginAs("alice");
        MainActivity main = open(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);

        // Each row is menu id, expected screen, and coin_type, or -1 for none.
        Object[][] drawer = {
                {R.id.nav_menu_send, SendActivity.class, 0},
                {R.id.nav_menu_recv, ReceiveActivity.class, 0},
                {R.id.nav_menu_pointswap, PointSwapActivity.class, -1},
                {R.id.nav_menu_point_send, PointSendActivity.class, -1},
                {R.id.nav_menu_coinhistory, CoinHistoryActivity.class, -1},
                {R.id.nav_menu_pointhistory, PointHistoryActivity.class, -1},
                {R.id.nav_menu_coinswap, CoinSwapActivity.class, -1},
                {R.id.nav_menu_info, InfoActivity.class, -1},
        };
        for (Object[] d : drawer) {
            nav.getMenu().performIdentifierAction((Integer) d[0], 0);
            assertOpens(main, d[1], (Integer) d[2]);
        }

        // The coin buttons map coe, btc, eth and xrp to coin_type 0, 1, 2 and 3; the general send
        // and receive buttons use 0.
        Object[][] buttons = {
                {R.id.main_btn_send, SendActivity.class, 0},
                {R.id.main_btn_coe_send, SendActivity.class, 0},
                {R.id.main_btn_btc_send, SendActivity.class, 1},
                {R.id.main_btn_eth_send, SendActivity.class, 2},
                {R.id.main_btn_xrp_send, SendActivity.class, 3},
                {R.id.main_btn_recv, ReceiveActivity.class, 0},
                {R.id.main_btn_coe_recv, ReceiveActivity.class, 0},
                {R.id.main_btn_btc_recv, ReceiveActivity.class, 1},
                {R.id.main_btn_eth_recv, ReceiveActivity.class, 2},
                {R.id.main_btn_xrp_recv, ReceiveActivity.class, 3},
                {R.id.main_btn_pointswap, PointSwapActivity.class, -1},
                {R.id.main_btn_point_swap, PointSwapActivity.class, -1},
                {R.id.main_btn_point_send, PointSendActivity.class, -1},
                {R.id.main_btn_coinhistory, CoinHistoryActivity.class, -1},
                {R.id.main_btn_pointhistory, PointHistoryActivity.class, -1},
                {R.id.main_btn_coinswap, CoinSwapActivity.class, -1},
                {R.id.main_btn_staking, StakingActivity.class, -1},
        };
        for (Object[] b : buttons) {
            click(main, (Integer) b[0]);
            assertOpens(main, b[1], (Integer) b[2]);
        }

        int[] notReady = {R.id.main_btn_store, R.id.main_btn_payment, R.id.main_btn_shop};
        for (int id : notReady) {
            // Clearing the toasts first means the latest toast can only come from this click.
            ShadowToast.reset();
            click(main, id);
            assertEquals(main.getString(R.string.com_ready), ShadowToast.getTextOfLatestToast());
        }
        for (int id : new int[]{R.id.nav_menu_store, R.id.nav_menu_payment}) {
            ShadowToast.reset();
            nav.getMenu().performIdentifierAction(id, 0);
            assertEquals(main.getString(R.string.com_ready), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void inviteAFriendSharesTheUsersIdToKakaoTalk() {
        loginAs("alice");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn_friend);

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent is pinned to one app's package rather than offered through a chooser.
        assertEquals("com.kakao.talk", share.getPackage());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text must carry the app's store id and end with the user's id, here alice.
        assertTrue(text, text.contains("id=com.project.coelife") && text.endsWith(": alice"));
    }

    @Test
    public void logOutOpensLoginAndClosesMain() {
        loginAs("alice");
        MainActivity main = open(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_menu_logout, 0);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out both starts the login screen and finishes main, so Back cannot return to the
        // wallet.
        assertTrue(main.isFinishing());
    }
    @Test
    public void closingASubScreenReloadsTheBalances() {
        loginAs("alice");
        MainActivity main = open(MainActivity.class);
        // The send screen is opened while main stays alive, so main's balance can be read before
        // and after.
        SendActivity send = open(SendActivity.class, new Intent().putExtra("coin_type", 0));
        type(send, R.id.send_et_address, "coe-elsewhere");
        type(send, R.id.send_et_amount, "20");
        type(send, R.id.send_et_pin, "1234");
        click(send, R.id.send_btn_confirm);
        // Sending does not touch main yet; it still shows 500 until the send screen closes.
        assertEquals("500", text(main, R.id.main_tv_coe_balance));

        Toolbar toolbar = send.findViewById(R.id.sub_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's up arrow is its ImageButton child; clicking it sends
            // android.R.id.home, which finishes the screen.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(send.isFinishing());
        // Advancing the main looper 100 ms lets the close and main's resume run before the reload
        // is settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        // 500 - 20 = 480: main reloaded the balance after the send screen closed.
        assertEquals("480", text(main, R.id.main_tv_coe_balance));
    }

    /** The threads that run MainActivity's 2-minute charge loop. */
    private static Set<Thread> chargeThreads() {
        // Every live thread's stack is scanned; a thread counts if any frame is a run method of a
        // class nested in MainActivity. The set keeps each thread once.
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith(MainActivity.class.getName() + "$") && f.getMethodName().equals("run")) {
                    threads.add(t.getKey());
                }
            }
        }
        return threads;
    }

    @Test
    public void recreatingTheMainScreenKeepsOneChargeThread() {
        loginAs("alice");
        // Threads left over from earlier tests are recorded so that only threads started here are
        // counted.
        Set<Thread> before = chargeThreads();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        settle();
        assertEquals("500", text(main.get(), R.id.main_tv_coe_balance));
        // After a create and a recreate, exactly one new charge thread remains, so the first
        // instance's thread does not survive the recreate.
        await(() -> chargeThreads().stream().filter(t -> !before.contains(t)).count() == 1);

        main.pause().stop().destroy();
        // Once the activity is destroyed, every charge thread found is one that existed before
        // this test, so this test's thread has stopped.
        await(() -> before.containsAll(chargeThreads()));
    }

    @Test
    public void twoRequestsAtOnceLeaveNoSpinnerBehind() {
        loginAs("alice");
        MainActivity main = open(MainActivity.class);
        BaseApplication.getInstance().progressON(main);
        BaseApplication.getInstance().progressON(main);
        BaseApplication.getInstance().progressOFF();
        // Two progressON calls followed by one progressOFF must leave no spinner showing.
        assertFalse(spinnerShows());
    }
}
