/*
 * Holds the order-id endpoint read by RequestQueue.sendOrderRequest, in a non-final static field.
 */
package com.elravik.a;

public final class PayUrls {
    public static String orderIdUrl = "http://pay.elravik.com/v5/Order/getOrderId/";
}
