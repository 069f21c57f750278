/*
 * Holds the proxy and order id of one payment, plus a PayResult record of order, return, payment,
 * delivery and balance values; the callback method has an empty body.
 */
package com.evmeren.rxjh;

public class PayCallback {
    static class PayResult{
        public String mOrderId;   /*订单号*/
        public int mRetCode;      /*返回码*/
        public int mPayState;     /*支付状态*/
        public int mProvideState; /*发货状态*/
        public int mRealSaveNum;  /*余额个数*/
    }

    private MsdkProxy mProxy;
    private String mOrderId;

    public PayCallback(MsdkProxy proxy, String strOrder)
    {
        mProxy = proxy;
        mOrderId = strOrder;
    }

    public void PayGameServiceCallBack(int retCode){
    }

}
