/*
 * States of a payment; the channel test waits for PAYING before WeChat answers.
 */
package com.fensatec.pay;

public enum PayStatus {
    PAY_INTERFACE,
    PAYING,
    SUCCESS,
    CONFIRM_FAILED,
    CANCELED,
    PAY_FAILED
}
