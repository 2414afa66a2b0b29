package com.elravik.a;

public final class b {
    public static String do_ = "http://pay.elravik.com/v5/Order/getOrderId/";
}
