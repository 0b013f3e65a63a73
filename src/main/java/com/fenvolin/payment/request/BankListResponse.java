package com.fenvolin.payment.request;

import com.fenvolin.payment.model.BankInfo;
import com.fenvolin.payment.model.CardType;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The banks that take card binding (getSupportBanks.do), grouped by card type.
 */
public class BankListResponse {

    public static class BankListData {
        public HashMap<CardType, ArrayList<BankInfo>> banks;
    }

    /**
     * Reads result.cardTypes: each {code, text, banks: [{name, code, payMode, payDesc}]}. A reply
     * without card types gives null banks.
     */
    public static BankListData parse(JSONObject object) {
        BankListData data = new BankListData();
        JSONArray types = JsonUtils2.getJSONArray(JsonUtils2.getJSONObject(object, "result"), "cardTypes");
        if (types.length() == 0) {
            return data;
        }
        data.banks = new HashMap<>();
        for (int i = 0; i < types.length(); i++) {
            JSONObject typeObj = types.optJSONObject(i);
            if (typeObj == null) {
                continue;
            }
            CardType type = new CardType(JsonUtils2.getString(typeObj, "code"), JsonUtils2.getString(typeObj, "text"));
            ArrayList<BankInfo> banks = new ArrayList<>();
            JSONArray bankArray = JsonUtils2.getJSONArray(typeObj, "banks");
            for (int j = 0; j < bankArray.length(); j++) {
                JSONObject bankObj = bankArray.optJSONObject(j);
                if (bankObj == null) {
                    continue;
                }
                BankInfo bank = new BankInfo();
                bank.name = JsonUtils2.getString(bankObj, "name");
                bank.code = JsonUtils2.getString(bankObj, "code");
                bank.payMode = JsonUtils2.getString(bankObj, "payMode");
                bank.payDesc = JsonUtils2.getString(bankObj, "payDesc");
                banks.add(bank);
            }
            data.banks.put(type, banks);
        }
        return data;
    }
}
