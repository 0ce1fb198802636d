/*
 * Checks CommonUtility.MathRound and JsonParser directly, with no server or screen involved.
 * MathRound rounds half up and strips trailing zeros. The parsers read fields from the first
 * elements of a JSON array, and give null or a partial result when keys are missing.
 */
package com.project.coelife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rounding and JSON rules that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final CommonUtility util = new CommonUtility();
    private final JsonParser parser = new JsonParser();

    @Test
    public void mathRoundRoundsHalfUpWithoutTrailingZeros() {
        assertEquals("3000", util.MathRound(3000.0, 0));
        assertEquals("1.2346", util.MathRound(1.23456, 4));
        assertEquals("1.5", util.MathRound(1.5, 4));
        // A half rounds up, so 2.5 becomes 3, not the even 2.
        assertEquals("3", util.MathRound(2.5, 0));
        // A value that rounds away entirely reads "0", not "0.0000".
        assertEquals("0", util.MathRound(0.00004, 4));
        assertEquals("-1.5", util.MathRound(-1.5, 1));
    }

    @Test
    public void resultIsReadFromTheFirstElement() {
        // Only the first element's result is read, so 700 is returned and 800 is ignored.
        assertEquals("700", parser.jsonParsing_Result("[{\"result\":\"700\"},{\"result\":\"800\"}]"));
        // A numeric result comes back as its string form, "200".
        assertEquals("200", parser.jsonParsing_Result("[{\"result\":200}]"));
        assertNull(parser.jsonParsing_Result("[{\"code\":\"200\"}]"));
        assertNull(parser.jsonParsing_Result("not json"));
    }

    @Test
    public void missingKeysGiveNullOrPartialResults() {
        // Parsing stops at the first missing key: phone is absent, so deId stays null as well,
        // even though it is present.
        assertArrayEquals(new String[]{"alice", null, null},
                parser.jsonParsing_login("[{\"result\":\"200\",\"id\":\"alice\",\"deId\":\"d\"}]"));
        assertArrayEquals(new String[]{null, null, null}, parser.jsonParsing_login("[]"));
        // One of the 27 keys missing: no CoinData at all.
        assertNull(parser.jsonParsing_userBalance("[{\"result\":\"700\",\"coe_balance\":\"1\"}]"));
        // A list stops at the first row that lacks a key and keeps the rows before it.
        assertEquals(1, parser.jsonParsing_CoinSend_HS("[{\"result\":\"400\",\"type\":\"coe\",\"sdate\":\"d\","
                + "\"qty\":\"1\",\"addr\":\"a\",\"state\":\"done\"},{\"result\":\"400\"}]").size());
        // A first row that lacks keys gives an empty list, not null.
        assertTrue(parser.jsonParsing_CoinSwap_HS("[{\"result\":\"500\"}]").isEmpty());
        // The missing atotal leaves only its own slot null, and ptotal is still read.
        assertArrayEquals(new String[]{"5", null}, parser.jsonParsing_Staking_total("[{\"result\":\"300\",\"ptotal\":\"5\"}]"));
    }
}
