/*
 * Process-wide record of the current payment, reached through getInstance. startNewPay accepts a
 * new order only when canPay agrees, then stores the order, stamps the start time and sets the
 * status to PAY_INTERFACE; other code moves the status on from there. canPay lets a new order
 * replace one that is finished or that started more than a minute ago.
 */
package com.fensatec.pay;

import android.util.Log;

public class FNOrderResult
{
    /**
     * Milliseconds since the epoch when the current payment began; it is 0 at construction, so the
     * first canPay sees a very large elapsed time.
     */
    private long startTime;
    public FNOrderInfo info = new FNOrderInfo();
    public PayStatus status;
    public String payMethod;
    public String orderid;
    public String payId;

    private static FNOrderResult smInstance;
    private static String Tag = FNOrderResult.class.getSimpleName();

    public boolean startNewPay(FNOrderInfo orderInfo)
    {
        if(!canPay())
        {
            return false;
        }

        info = orderInfo;
        startTime = System.currentTimeMillis();

        status = PayStatus.PAY_INTERFACE;
        orderid = "";
        return true;
    }


    public void Canceled()
    {
        status = PayStatus.CANCELED;
    }

    private void resetData()
    {
        info = new FNOrderInfo();

        status = PayStatus.PAY_INTERFACE;
        orderid = "";
        startTime = 0;
    }

    public static FNOrderResult getInstance()
    {
        // The lock is taken only while no instance exists yet.
        if(smInstance == null)
        {
            synchronized(FNOrderResult.class)
            {
                if(smInstance == null)
                {
                    smInstance = new FNOrderResult();
                }
            }
        }
        return smInstance;
    }


    public boolean isFinished()
    {
        boolean ret = false;

        // A null status, as before the first startNewPay, counts as finished, so the first payment
        // is allowed.
        if(status == null) {
            Log.d(Tag,"isFinished null");
            ret = true;
        }else {

        switch(status)
        {
            case SUCCESS:
                ret = true;
                break;

            case CONFIRM_FAILED:
            case CANCELED:
            case PAY_FAILED:
                ret = true;
                break;

            default:
                break;
        }
        }

        return ret;
    }

    public boolean canPay()
    {
        boolean can = false;
        
        // Example: an order in PAYING that started 30 s ago blocks a new payment; at 61 s the
        // 60*1000 ms window has passed, so a new payment is allowed even though that order is not
        // finished.
        if(isFinished() ||
           System.currentTimeMillis() - startTime > 60*1000)
        {
            can = true;
        }

        //可以发起支付流程
        return can;
    }



    @Override
    public String toString()
    {
        String infostr = "";
        if(info != null)
            infostr = info.toString();
        return String.format("info:%s, status:%s, payMethod:%s, orderid:%s, startTime:%s\n", infostr, status, payMethod, orderid, startTime);
    }

    public void setOrderid(String orderid)
    {
        this.orderid = orderid;
    }

    public void setPayId(String payId)
    {
        this.payId = payId;
    }

    public boolean isSuccess()
    {
        return status == PayStatus.SUCCESS;
    }
}
