/*
 * Holds the parsed products.json: one Play subscription id and its plans. Gson sets the fields
 * directly, after ProductInfoInstanceCreator supplies an empty instance. toString renders the
 * object back as JSON-like text.
 */
package com.ralvalor;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    private String googlePlaySubscriptionName;

    private SubscriptionPlanInfo[] googlePlaySubscriptionPlans;

    public ProductInfo() {
    }

    public ProductInfo(String googlePlaySubscriptionName, SubscriptionPlanInfo[] googlePlaySubscriptionPlans) {
        this.googlePlaySubscriptionName = googlePlaySubscriptionName;
        this.googlePlaySubscriptionPlans = googlePlaySubscriptionPlans;
    }

    public String getGooglePlaySubscriptionName() {
        return googlePlaySubscriptionName;
    }

    public void setGooglePlaySubscriptionName(String googlePlaySubscriptionName) {
        this.googlePlaySubscriptionName = googlePlaySubscriptionName;
    }

    public SubscriptionPlanInfo[] getGooglePlaySubscriptionPlans() {
        return googlePlaySubscriptionPlans;
    }

    public void setGooglePlaySubscriptionPlans(SubscriptionPlanInfo[] googlePlaySubscriptionPlans) {
        this.googlePlaySubscriptionPlans = googlePlaySubscriptionPlans;
    }

    @Override
    public String toString() {
        String result = "{" +
                "\"googlePlaySubscriptionName\":\"" + googlePlaySubscriptionName + "\"," +
                "\"googlePlaySubscriptionPlans\":[";

        // Appends each plan followed by a comma; with two plans the text ends "[{...},{...},"
        // before the trim below.
        for (SubscriptionPlanInfo item : googlePlaySubscriptionPlans) {
            result = result + item.toString() + ",";
        }

        // Cuts only the final comma; with an empty plan array the text ends with "[", so nothing
        // is cut and the output closes as "[]".
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }

        return result + "]}";
    }
}
