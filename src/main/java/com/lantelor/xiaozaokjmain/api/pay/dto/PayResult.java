/*
 * Payment status reply; orderId and status are boxed, so both are null when absent and must be
 * checked before unboxing.
 */
package com.lantelor.xiaozaokjmain.api.pay.dto;

public class PayResult {

    /**
     * message : string
     * status : 0
     */

    private String message;
    private Long orderId;
    private Integer status;

    public String getMessage() {
        return message;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Integer getStatus() {
        return status;
    }

}
