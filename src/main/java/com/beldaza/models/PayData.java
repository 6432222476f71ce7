/*
 * Holds one order. SdkCommonObject reads the order id, product id and name, real price and ex map
 * for pay results and reports. Description, count, ideal price and submit time are only set, never
 * read here. ex starts as an empty HashMap.
 */
package com.beldaza.models;

import java.util.HashMap;
import java.util.Map;

/**
 * An order the game pays for; prices are in fen.
 */
public class PayData {
    private String myOrderId;
    private String description;
    private int productCount;
    private String productId;
    private int productIdealPrice;
    /**
     * The real price is the one that results and reports carry, converted to a string such as
     * "600"; the ideal price is only stored.
     */
    private int productRealPrice;
    private String productName;
    private String submitTime;
    private Map<String, String> ex = new HashMap<String, String>();

    public String getMyOrderId() {
        return myOrderId;
    }

    public void setMyOrderId(String myOrderId) {
        this.myOrderId = myOrderId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductIdealPrice(int productIdealPrice) {
        this.productIdealPrice = productIdealPrice;
    }

    public int getProductRealPrice() {
        return productRealPrice;
    }

    public void setProductRealPrice(int productRealPrice) {
        this.productRealPrice = productRealPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * The extra fields; never null.
     */
    public Map<String, String> getEx() {
        return ex;
    }

    public void setEx(Map<String, String> ex) {
        // A null map is swapped for a new empty one. A non-null map is kept as it is, not copied,
        // so later changes by the caller show through.
        this.ex = ex == null ? new HashMap<String, String>() : ex;
    }
}
