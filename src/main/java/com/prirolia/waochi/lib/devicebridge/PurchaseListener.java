/*
 * Callback for a purchase outcome; purchaseCallback receives one of the int status codes below,
 * where SUCCESS is 0.
 */
package com.prirolia.waochi.lib.devicebridge;

public interface PurchaseListener{
    public int SUCCESS = 0;
    public int ERROR_IAB_INIT = 1;
    public int ERROR_PURCHASING = 3;
    public int ERROR_QUERY_INVENTORY = 1;
    public int ERROR_WHILE_CONSUMING = 2;
    public int ERROR_ALREADY_OWNED = 4;
    public int ERROR_USER_CANCELLED = 5;
    public int ERROR_USER_PENDING = 6;


    public void purchaseCallback(int status);
}
