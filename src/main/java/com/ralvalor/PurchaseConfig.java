/*
 * Loads the products.json asset once, at construction, and parses it with Gson into a ProductInfo.
 * It then answers lookups from that object: the Play subscription id, and the Play base plan for
 * an internal plan name. isAvailable tells callers whether loading succeeded and at least one plan
 * exists.
 */
package com.ralvalor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class PurchaseConfig {
    private ProductInfo product;

    private boolean isInitialised = false;


    public PurchaseConfig(Context context) {
        try {
            InputStream is = context.getAssets().open("products.json");
            // The buffer is sized by available(), and a single read fills it with the asset's
            // bytes.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(ProductInfo.class, new ProductInfoInstanceCreator())
                    .registerTypeAdapter(SubscriptionPlanInfo.class, new SubscriptionPlanInfoInstanceCreator())
                    .create();

            Type productInfoType = new TypeToken<ProductInfo>() {
            }.getType();
            product = gson.fromJson(json, productInfoType);

            isInitialised = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public ProductInfo getProduct() {
        return product;
    }

    public String getGooglePlaySubscriptionPlanName(String internalSubscriptionName) {

        // Returns the first plan whose internal name matches exactly, or null when none does; with
        // plans "monthly" and "yearly", asking for "weekly" gives null.
        for (SubscriptionPlanInfo item : product.getGooglePlaySubscriptionPlans()) {

            if (item.getInternalSubscriptionName().equals(internalSubscriptionName)) {
                return item.getGooglePlaySubscriptionPlanName();
            }
        }

        return null;
    }

    public String getGooglePlaySubscriptionName() {
        return product.getGooglePlaySubscriptionName();
    }

    public boolean isAvailable() {
        // The checks run left to right, so product is dereferenced only after the null test
        // passes.
        return isInitialised && product != null && product.getGooglePlaySubscriptionPlans().length > 0;
    }
}
