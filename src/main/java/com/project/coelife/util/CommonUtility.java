package com.project.coelife.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting and the one-button alert that every screen shows.
 */
public class CommonUtility {

    /**
     * Rounds half up to the given number of decimals and returns plain text without trailing
     * zeros, for example 3000.0 at 0 gives "3000" and 1.5 at 4 gives "1.5".
     */
    public String MathRound(double value, int digits) {
        // valueOf goes through Double.toString, so 2.675 at 2 gives "2.68". Negative digits round
        // left of the point: 1234 at -2 gives "1200", never "1.2E+3". NaN or infinity throws.
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * Tells whether the text reads as a number; an empty field or a lone "." does not.
     */
    public boolean isNumber(String text) {
        try {
            // parseDouble trims spaces and accepts "NaN", "Infinity" and "1e3". A null text throws
            // NullPointerException, which is not caught here.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Shows the message with one OK button. When finish is true, OK sets resultCode as the
     * activity's result and closes it.
     */
    public void funcAlert(final Activity activity, String message, final boolean finish, final int resultCode) {
        // Not cancelable, so Back cannot close it and skip the finish step; only OK does.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.setResult(resultCode);
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
