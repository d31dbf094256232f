/*
 * Base activity holding the full-version billing product ID and a purchase-consumption hook
 * subclasses can override.
 */
package com.solletia.ecotales.forest.presentation;

import android.app.Activity;

import com.android.vending.billing.IInAppBillingService;

public class BaseActivity extends Activity {

    protected static final String BILLING_PRODUCT_FULL_VERSION = "full_version";

    protected void consumePurchase(IInAppBillingService irBillingService) {

    }
}
