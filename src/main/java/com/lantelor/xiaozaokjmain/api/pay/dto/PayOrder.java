/*
 * Order id and info pair; it is Serializable with no declared serialVersionUID, so changing its
 * fields changes the computed stream id.
 */
package com.lantelor.xiaozaokjmain.api.pay.dto;

import java.io.Serializable;

public class PayOrder implements Serializable {
    private Long orderId;
    private String orderInfo;

    public Long getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
