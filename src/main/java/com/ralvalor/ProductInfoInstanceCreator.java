/*
 * Gives Gson a fresh empty ProductInfo for each object it parses, and Gson then sets its fields
 * from the JSON.
 */
package com.ralvalor;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class ProductInfoInstanceCreator implements InstanceCreator<ProductInfo> {
    @Override
    public ProductInfo createInstance(Type type) {
        return new ProductInfo();
    }
}
