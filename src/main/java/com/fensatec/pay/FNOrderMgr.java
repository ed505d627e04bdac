/*
 * Moves the shared FNOrderResult through the payment stages and reports each change. OrderStatus
 * records whether the order was placed, PayResult records the payment outcome, and Cancel marks
 * the order canceled. Each one sets the status first, then tells the lifecycle broadcaster, and
 * then tells the payment listener if one is registered.
 */
package com.fensatec.pay;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;

public class FNOrderMgr
{
    public static void OrderStatus(boolean success)
    {
        if(success)
        {
            FNOrderResult.getInstance().status = PayStatus.PAYING;
            FNLifecycleBroadcast.getInstance().onOrder(FNOrderResult.getInstance());
        }
        else
        {
            // A failed order placement reports failure with an empty message, through the same
            // callback that PayResult uses.
            FNOrderResult.getInstance().status = PayStatus.PAY_FAILED;
            FNLifecycleBroadcast.getInstance().onPayFail(FNOrderResult.getInstance());

            FnPaymentNotifier noti = FNNotifierMgr.getPayNoti();
            if(noti != null)
            {
                noti.onFailed(FNOrderResult.getInstance(),"");
            }
        }
    }


    public static void PayResult(boolean success, String msg)
    {
        FnPaymentNotifier noti = FNNotifierMgr.getPayNoti();
        if(success)
        {
            FNOrderResult.getInstance().status = PayStatus.SUCCESS;
            FNLifecycleBroadcast.getInstance().onSettle(FNOrderResult.getInstance());

            if(noti != null)
            {
                noti.onSuccess(FNOrderResult.getInstance());
            }
        }
        else
        {
            FNOrderResult.getInstance().status = PayStatus.PAY_FAILED;
            FNLifecycleBroadcast.getInstance().onPayFail(FNOrderResult.getInstance());

            if(noti != null)
            {
                noti.onFailed(FNOrderResult.getInstance(), msg);
            }
        }
    }

    public static void Cancel()
    {
        // Unlike the other paths, cancellation sends no lifecycle event.
        FNOrderResult.getInstance().status = PayStatus.CANCELED;
        FnPaymentNotifier noti = FNNotifierMgr.getPayNoti();
        if(noti != null)
        {
            noti.onCancel();
        }
    }

}
