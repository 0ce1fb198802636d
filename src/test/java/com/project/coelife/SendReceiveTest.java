/*
 * Drives the send, scan and receive screens under Robolectric against the local wallet server that
 * WalletTestBase starts for each test, and checks what each screen shows, alerts or toasts. Each
 * screen acts for whoever loginAs named last, so a test logs in again before opening a screen for
 * another account. The UI helpers settle the main looper, so server replies have landed before
 * each assert. A send is followed end to end: the sender's balance drops at once, while the
 * receiver's balance only rises after its main screen has reloaded its data.
 */
package com.project.coelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7 and 8: send a coin, scan an address, receive. */
public class SendReceiveTest extends WalletTestBase {

    /**
     * Builds the extra that picks which coin a screen works on; these tests pass 0 where they want
     * a coe address and 1 where they want btc.
     */
    private static Intent coin(int type) {
        return new Intent().putExtra("coin_type", type);
    }

    /**
     * Switches the login to id as a side effect, so the caller must log in again before acting as
     * anyone else. The address is read off the receive screen, so the test uses whatever the
     * server reports for that account.
     */
    private static String address(String id, int type) {
        loginAs(id);
        return text(open(ReceiveActivity.class, coin(type)), R.id.recv_tv_address);
    }

    @Test
    public void sendReachesTheOtherAccountAfterItsCharge() {
        String bobCoe = address("bob", 0);

        loginAs("alice");
        SendActivity send = open(SendActivity.class, coin(0));
        assertEquals("500", text(send, R.id.send_tv_balance));
        type(send, R.id.send_et_address, bobCoe);
        type(send, R.id.send_et_amount, "100");
        // The funds line shows the amount less the send fee: 100 - 1 = 99, formatted to eight
        // places in the default locale.
        assertEquals(String.format("%.8f", 99.0), text(send, R.id.send_tv_funds));
        type(send, R.id.send_et_pin, "1234");
        click(send, R.id.send_btn_confirm);

        assertEquals(send.getString(R.string.send_succ), alert());
        assertEquals("", text(send, R.id.send_et_address));
        // The sender pays the full 100 (500 - 100 = 400), while the fee comes out of what the
        // receiver gets.
        assertEquals("400", text(send, R.id.send_tv_balance));

        // bob's main screen charges its pending receive: 100 less the coe send fee of 1.
        loginAs("bob");
        MainActivity main = open(MainActivity.class);
        // Polls up to 50 rounds, reloading and settling each time, because the charge arrives
        // asynchronously. The expected 199 is bob's starting 100 plus the 99 net of the send.
        for (int i = 0; i < 50 && !text(main, R.id.main_tv_coe_balance).equals("199"); i++) {
            main.getData();
            settle();
        }
        assertEquals("199", text(main, R.id.main_tv_coe_balance));
    }

    @Test
    public void sendRefusalsInOrder() {
        String bobBtc = address("bob", 1);
        loginAs("alice");
        SendActivity send = open(SendActivity.class, coin(1));
        // Each row holds address, amount, pin and the expected alert. Each row breaks one more
        // rule than the one below it, so the table also fixes which check the screen makes first.
        String[][] cases = {
                {"", "0.1", "1234", send.getString(R.string.send_address_ex)},
                {bobBtc, "", "1234", send.getString(R.string.send_quantity_ex)},
                {bobBtc, ".", "1234", send.getString(R.string.send_quantity_ex)},
                {bobBtc, "0.1", "", send.getString(R.string.check_pin)},
                {bobBtc, "0.1", "123", send.getString(R.string.check_pin_small)},
                {bobBtc, "0.5", "1234", send.getString(R.string.error_balance)},
                {bobBtc, "0.1", "9999", send.getString(R.string.error_pin)},
                {bobBtc, "0.0001", "1234", send.getString(R.string.error_minimum)},
        };
        for (String[] c : cases) {
            assertEquals(c[3], submit(send, R.id.send_btn_confirm,
                    new int[]{R.id.send_et_address, R.id.send_et_amount, R.id.send_et_pin}, c));
        }
        // None of the refused sends moved funds, so alice's btc balance still reads 0.5.
        assertEquals("0.5", text(send, R.id.send_tv_balance));
    }

    @Test
    public void scanFillsTheAddressAndCancelSaysSo() {
        loginAs("alice");
        SendActivity send = open(SendActivity.class, coin(0));
        ShadowActivity shadow = shadowOf(send);

        click(send, R.id.send_btn_qrcode);
        // The scan button must start the scanner for a result; a plain start would leave nothing
        // to hand the answer back to.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The camera is a device: the scanner's answer is handed back here.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "coe-scanned"));
        assertEquals("coe-scanned", text(send, R.id.send_et_address));
        // The toast is the qrcode_scan text with the scanned value appended directly after it.
        assertEquals(send.getString(R.string.qrcode_scan) + "coe-scanned", ShadowToast.getTextOfLatestToast());

        click(send, R.id.send_btn_qrcode);
        // A cancelled scan comes back with null data, and the screen must answer with the cancel
        // toast rather than read an address.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(send.getString(R.string.qrcode_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiveShowsEachCoinsAddressAsQrAndCopiesIt() {
        loginAs("alice");
        ReceiveActivity recv = open(ReceiveActivity.class, coin(0));
        String coe = text(recv, R.id.recv_tv_address);
        // Picking eth reloads the address field. The coe and eth prefixes match how the server
        // builds addresses: the coin name followed by a hex hash of id and coin.
        click(recv, R.id.recv_check_eth);
        String eth = text(recv, R.id.recv_tv_address);
        assertTrue(coe.startsWith("coe") && eth.startsWith("eth"));
        assertNotEquals(coe, eth);
        // The QR code is drawn into the image view as a bitmap.
        assertTrue(((ImageView) recv.findViewById(R.id.recv_iv_qrcode)).getDrawable() instanceof BitmapDrawable);

        click(recv, R.id.recv_btn_copy);
        ClipboardManager clipboard = (ClipboardManager) recv.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy takes the address showing now (eth), not the coe one the screen opened with.
        assertEquals(eth, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(recv.getString(R.string.recv_copy_succ), alert());

        // An address that can't be encoded leaves no other coin's QR code on screen.
        recv.setQRcode("");
        assertNull(((ImageView) recv.findViewById(R.id.recv_iv_qrcode)).getDrawable());
    }
}
