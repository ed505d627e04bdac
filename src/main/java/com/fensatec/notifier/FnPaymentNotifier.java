/*
 * Payment outcome callbacks: the order on success or failure, cancel without one.
 */
package com.fensatec.notifier;

import com.fensatec.pay.FNOrderResult;

public interface FnPaymentNotifier {
    void onSuccess(FNOrderResult order);

    void onCancel();

    void onFailed(FNOrderResult order, String msg);
}
