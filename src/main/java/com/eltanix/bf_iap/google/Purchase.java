/*
 * Holds one purchase record: the raw JSON, its signature and its item type, plus the token
 * extracted from that JSON.
 */
package com.eltanix.bf_iap.google;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String m_itemType;
    String m_originalJson;
    String m_signature;
    String m_token;
    
    public Purchase() {
    }
    
    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        m_itemType = itemType;
        m_originalJson = originalJson;
        JSONObject o = new JSONObject(m_originalJson);
        // Reads the "token" key and falls back to "purchaseToken". If neither is present, the
        // token is an empty string.
        m_token = o.optString("token", o.optString("purchaseToken"));
        m_signature = signature;
    }

    public String getOriginalJson() { return m_originalJson; }
    public String getSignature() { return m_signature; }
    public String getToken() { return m_token; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + m_itemType + "):" + m_originalJson; }
}
