/*
 * Stand-in for the Play Store's billing service. It answers unpaid: nothing owned, no product
 * details, and a purchase that cannot complete. Only a test's own call (addPurchase, setPrice)
 * gives it an owned item or a price.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final ArrayList<String> ownedSkus = new ArrayList<>();
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final HashMap<String, String> skuDetails = new HashMap<>();

    /** Records an owned item with the developer payload it was bought with. */
    public void addPurchase(String sku, String developerPayload) throws JSONException {
        ownedSkus.add(sku);
        purchaseData.add(new JSONObject().put("productId", sku).put("developerPayload", developerPayload).toString());
    }

    /** Records the price of an item, in micros of the currency. */
    public void setPrice(String sku, String currencyCode, long amountMicros) throws JSONException {
        skuDetails.put(sku, new JSONObject().put("productId", sku).put("price_currency_code", currencyCode)
                .put("price_amount_micros", String.valueOf(amountMicros)).toString());
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (String sku : asked) {
            if (skuDetails.containsKey(sku)) {
                details.add(skuDetails.get(sku));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
        return result;
    }
}
