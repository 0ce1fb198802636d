/*
 * Checks the info screen's fields and its link to CpinActivity, then changes alice's PIN and
 * proves the change through real logins. Refused changes are run in the screen's check order and
 * must leave the old PIN working.
 */
package com.project.coelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Jobs 15 and 16: info and changing the PIN. */
public class InfoPinTest extends WalletTestBase {

    /**
     * Fills the old, new and confirm fields in that order and returns what the submit helper
     * reports.
     */
    private static String change(CpinActivity cpin, String old, String pin, String once) {
        return submit(cpin, R.id.cpin_btn_confirm, new int[]{R.id.cpin_et_old, R.id.cpin_et_new, R.id.cpin_et_once}, old, pin, once);
    }

    /**
     * A finishing login screen means the server answered 200. Otherwise the shown alert text is
     * returned.
     */
    private static String login(String pin) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_id, "alice");
        type(login, R.id.login_et_pin, pin);
        click(login, R.id.login_btn_login);
        return login.isFinishing() ? "in" : alert();
    }

    @Test
    public void infoShowsTheUserAndOpensThePinChange() {
        loginAs("alice");
        InfoActivity info = open(InfoActivity.class);
        assertEquals("alice", text(info, R.id.info_tv_id));
        assertEquals("010-1111-2222", text(info, R.id.info_tv_phone));
        // Matches BuildConfig.VERSION_NAME, which InfoActivity displays as is.
        assertEquals("1.0.7", text(info, R.id.info_tv_version));

        click(info, R.id.info_btn_cpin);
        // Only the intent is inspected; the PIN screen itself is not created here.
        assertEquals(CpinActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedPinIsTheOneThatLogsIn() {
        loginAs("alice");
        CpinActivity cpin = open(CpinActivity.class);
        // A successful change also closes the PIN screen, as the next assertion checks.
        assertEquals(cpin.getString(R.string.change_pin_succ), change(cpin, "1234", "4321", "4321"));
        assertTrue(cpin.isFinishing());

        assertEquals("in", login("4321"));
        // The old PIN now gets result code 104, shown as error_pin.
        assertEquals(cpin.getString(R.string.error_pin), login("1234"));
    }

    @Test
    public void pinChangeRefusalsInOrder() {
        loginAs("alice");
        CpinActivity cpin = open(CpinActivity.class);
        // Old PIN, new PIN, confirmation and expected alert per row; each row fails exactly one
        // check, reached only if the earlier ones pass.
        String[][] cases = {
                {"", "4321", "4321", cpin.getString(R.string.change_pin_old_ex)},
                {"1234", "", "4321", cpin.getString(R.string.change_pin_new_ex)},
                {"1234", "432", "432", cpin.getString(R.string.check_pin_small)},
                {"1234", "4321", "", cpin.getString(R.string.change_pin_once_ex)},
                {"1234", "4321", "4322", cpin.getString(R.string.check_pin_equal)},
                {"9999", "4321", "4321", cpin.getString(R.string.change_pin_old_error)},
        };
        for (String[] c : cases) {
            assertEquals(c[3], change(cpin, c[0], c[1], c[2]));
        }
        // After all refusals, 1234 still logs in, so none of them changed the PIN.
        assertEquals("in", login("1234"));
    }
}
