/*
 * Turns JSON text from the server into strings, arrays and item objects for the app. Every method
 * expects the top level to be a JSON array: the single-record methods read only element 0, while
 * the history methods walk every element into a list of item objects. Each method catches
 * JSONException and prints its trace instead of throwing. A failure therefore shows up as a null
 * return, as an array whose later slots are null, or as a list holding only the elements parsed
 * before the bad one. The class keeps no fields, so one instance can serve any number of calls.
 */
package com.project.coelife.util;

import android.util.Log;

import com.project.coelife.listitem.CoinData;
import com.project.coelife.listitem.CoinRecvHsJsonData;
import com.project.coelife.listitem.CoinSendHsJsonData;
import com.project.coelife.listitem.CoinSwapHsJsonData;
import com.project.coelife.listitem.PointSwapHsJsonData;
import com.project.coelife.listitem.StakingJsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    //JsonResult 파싱
    public String jsonParsing_Result(String jsonResult) {
        // Logs the raw response at error level before parsing, so it appears in logcat even when
        // parsing fails.
        Log.e("Json Result",jsonResult);

        // Stays null if the text is not an array, if the array is empty (getJSONObject(0) throws
        // JSONException), or if "result" is missing.
        String result = null;

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            JSONObject jsonObject = jsonarray.getJSONObject(0);
            // getString turns a non-string value into text, so {"result":1} gives "1".
            result = jsonObject.getString("result");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    //JsonSms 파싱
    public String jsonParsing_sms(String jsonResult) {

        // Null is returned under the same conditions as jsonParsing_Result, here for a missing
        // "sms" key.
        String sms = null;

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            JSONObject jsonObject = jsonarray.getJSONObject(0);
            sms = jsonObject.getString("sms");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sms;
    }

    //JsonLogin 파싱
    public String[] jsonParsing_login(String jsonResult) {
        // Slot 0 holds "id", 1 holds "phone" and 2 holds "deId". The array is always returned, and
        // a failure leaves the slots after it null: a record without "deId" gives [id, phone,
        // null].
        String[] loginArr = new String[3];

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            JSONObject jsonObject = jsonarray.getJSONObject(0);
            loginArr[0] = jsonObject.getString("id");
            loginArr[1] = jsonObject.getString("phone");
            loginArr[2] = jsonObject.getString("deId");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginArr;
    }

    //JsonBalance 파싱
    public CoinData jsonParsing_userBalance(String jsonCoinData) {

        // All 27 keys must be present, because any missing key throws before the constructor runs;
        // the result is then null rather than a partly filled object.
        CoinData coinData = null;

        try {
            JSONArray jsonarray = new JSONArray(jsonCoinData);

            JSONObject jsonObject = jsonarray.getJSONObject(0);

            // Values come in groups of six per coin (coe, btc, eth, xrp: balance, send fee, swap
            // fee, price, address, limit) followed by three point values. The constructor call
            // below relies on exactly this argument order.
            String coe_balance = jsonObject.getString("coe_balance");
            String coe_send_fee = jsonObject.getString("coe_send_fee");
            String coe_swap_fee = jsonObject.getString("coe_swap_fee");
            String coe_price = jsonObject.getString("coe_price");
            String coe_address = jsonObject.getString("coe_addr");
            String coe_limit = jsonObject.getString("coe_limit");

            String btc_balance = jsonObject.getString("btc_balance");
            String btc_send_fee = jsonObject.getString("btc_send_fee");
            String btc_swap_fee = jsonObject.getString("btc_swap_fee");
            String btc_price = jsonObject.getString("btc_price");
            String btc_address = jsonObject.getString("btc_addr");
            String btc_limit = jsonObject.getString("btc_limit");

            String eth_balance = jsonObject.getString("eth_balance");
            String eth_send_fee = jsonObject.getString("eth_send_fee");
            String eth_swap_fee = jsonObject.getString("eth_swap_fee");
            String eth_price = jsonObject.getString("eth_price");
            String eth_address = jsonObject.getString("eth_addr");
            String eth_limit = jsonObject.getString("eth_limit");

            String xrp_balance = jsonObject.getString("xrp_balance");
            String xrp_send_fee = jsonObject.getString("xrp_send_fee");
            String xrp_swap_fee = jsonObject.getString("xrp_swap_fee");
            String xrp_price = jsonObject.getString("xrp_price");
            String xrp_address = jsonObject.getString("xrp_addr");
            String xrp_limit = jsonObject.getString("xrp_limit");

            String point_balance = jsonObject.getString("point_balance");
            String point_price = jsonObject.getString("point_price");
            String point_limit = jsonObject.getString("point_limit");


            coinData = new CoinData(coe_balance, coe_send_fee, coe_swap_fee, coe_price, coe_address, coe_limit,
                    btc_balance, btc_send_fee, btc_swap_fee, btc_price, btc_address, btc_limit,
                    eth_balance, eth_send_fee, eth_swap_fee, eth_price, eth_address, eth_limit,
                    xrp_balance, xrp_send_fee, xrp_swap_fee, xrp_price, xrp_address, xrp_limit,
                    point_balance, point_price, point_limit);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coinData;
    }

    //JsonStakingTotal 파싱
    public String[] jsonParsing_Staking_total(String jsonResult) {
        Log.e("Json Staking Total",jsonResult);
        // Index 0 takes "ptotal" and index 1 takes "atotal"; if "atotal" is missing, index 1 stays
        // null.
        String[] stakingTotal = new String[2];

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            JSONObject jsonObject = jsonarray.getJSONObject(0);
            stakingTotal[0] = jsonObject.getString("ptotal");
            stakingTotal[1] = jsonObject.getString("atotal");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stakingTotal;
    }

    //JsonStakingHS 파싱
    public List<StakingJsonData> jsonParsing_Staking_HS(String jsonResult) {
        Log.e("Json Staking_HS",jsonResult);
        // Input "[]" gives an empty list. If the third element lacks "qty", the loop stops there
        // and the list keeps only the first two entries.
        List<StakingJsonData> stakingList = new ArrayList<>();

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject jsonObject = jsonarray.getJSONObject(i);

                // The "title" value is stored in the variable named type and passed as the first
                // constructor argument.
                String type = jsonObject.getString("title");
                String date = jsonObject.getString("date");
                String qty = jsonObject.getString("qty");
                String day = jsonObject.getString("day");

                StakingJsonData stakingData = new StakingJsonData(type, date, qty, day);
                stakingList.add(stakingData);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stakingList;
    }

    //JsonCReceiveHS 파싱
    public List<CoinRecvHsJsonData> jsonParsing_CoinRecv_HS(String jsonResult) {
        Log.e("Json CRecvHS", jsonResult);

        List<CoinRecvHsJsonData> recvDataList = new ArrayList<>();

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject jsonObject = jsonarray.getJSONObject(i);

                String type = jsonObject.getString("type");
                // The date key differs for each history kind: "rdate" here, "sdate" for send,
                // "pdate" for coin swap and "date" for point swap.
                String date = jsonObject.getString("rdate");
                String qty = jsonObject.getString("qty");
                String state = jsonObject.getString("state");

                CoinRecvHsJsonData coinRecvHsJsonData = new CoinRecvHsJsonData(type, date, qty, state);
                recvDataList.add(coinRecvHsJsonData);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recvDataList;
    }

    //JsonCSendHS 파싱
    public List<CoinSendHsJsonData> jsonParsing_CoinSend_HS(String jsonResult) {
        Log.e("Json CSendHS", jsonResult);

        // Empty input and failures behave as in jsonParsing_Staking_HS: the list keeps the entries
        // built before the failing element.
        List<CoinSendHsJsonData> sendDataList = new ArrayList<>();

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject jsonObject = jsonarray.getJSONObject(i);

                String type = jsonObject.getString("type");
                String date = jsonObject.getString("sdate");
                String qty = jsonObject.getString("qty");
                String addr = jsonObject.getString("addr");
                String state = jsonObject.getString("state");

                // The constructor takes addr before qty, which is not the order in which the keys
                // are read above.
                CoinSendHsJsonData coinSendHsJsonData = new CoinSendHsJsonData(type, date, addr, qty, state);
                sendDataList.add(coinSendHsJsonData);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendDataList;
    }

        //JsonCSwapHS 파싱
        public List<CoinSwapHsJsonData> jsonParsing_CoinSwap_HS(String jsonResult) {
            Log.e("Json CSwapHS", jsonResult);

            // Each element needs all six keys; a missing one ends the loop and leaves only the
            // earlier entries in the list.
            List<CoinSwapHsJsonData> swapDataList = new ArrayList<>();

            try {
                JSONArray jsonarray = new JSONArray(jsonResult);

                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    String type = jsonObject.getString("type");
                    String date = jsonObject.getString("pdate");
                    // The "m" pair (mtype, mqty) and the "s" pair (stype, sqty) are passed
                    // together as the constructor's last four arguments.
                    String mtype = jsonObject.getString("mtype");
                    String mqty = jsonObject.getString("mqty");
                    String stype = jsonObject.getString("stype");
                    String sqty = jsonObject.getString("sqty");


                    CoinSwapHsJsonData coinSwapHsJsonData = new CoinSwapHsJsonData(type, date, mtype, mqty, stype, sqty);
                    swapDataList.add(coinSwapHsJsonData);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return swapDataList;
        }

    //JsonPSwapHS 파싱
    public List<PointSwapHsJsonData> jsonParsing_PointSwap_HS(String jsonResult) {
        // This uses the same log tag as jsonParsing_CoinSwap_HS, so filtering logcat by that tag
        // shows both responses.
        Log.e("Json CSwapHS", jsonResult);

        List<PointSwapHsJsonData> swapDataList = new ArrayList<>();

        try {
            JSONArray jsonarray = new JSONArray(jsonResult);

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject jsonObject = jsonarray.getJSONObject(i);

                // Point swap elements carry no "type" key, so each needs only these five keys:
                // date, mtype, mqty, stype and sqty.
                String date = jsonObject.getString("date");
                String mtype = jsonObject.getString("mtype");
                String mqty = jsonObject.getString("mqty");
                String stype = jsonObject.getString("stype");
                String sqty = jsonObject.getString("sqty");


                PointSwapHsJsonData pointSwapHsJsonData = new PointSwapHsJsonData(date, mtype, mqty, stype, sqty);
                swapDataList.add(pointSwapHsJsonData);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is never null: it is empty when the text is not an array or when the first
        // element already fails.
        return swapDataList;
    }
}
