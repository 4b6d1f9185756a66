package com.dortatro.ningyou.pay;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One shop entry. id is the SDK product id (the name pay() takes), payId the store's product id,
 * price in cents as text.
 */
public class NYIPayInfo {
    public String id;
    public String payId;
    public String productName;
    public String price;

    /**
     * shopData: {"<SDK product id>": {"payId": "..", "productName": "..", "price": "199"}, ...}.
     * Entries whose value is not an object are skipped.
     */
    public static Map<String, NYIPayInfo> Parse(JSONObject shopData) {
        Map<String, NYIPayInfo> infos = new LinkedHashMap<>();
        for (Iterator<String> keys = shopData.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = shopData.optJSONObject(key);
            if (item == null) continue;
            NYIPayInfo info = new NYIPayInfo();
            info.id = key;
            info.payId = item.optString("payId");
            info.productName = item.optString("productName");
            info.price = item.optString("price");
            infos.put(key, info);
        }
        return infos;
    }
}
