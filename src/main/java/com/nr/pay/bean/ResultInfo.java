package com.nr.pay.bean;

/**
 * One billing result: code 0 (the store's OK) for success, else the failure code and its message.
 * data is the purchase of an order result, or the product list of a SKU check; null when there is none.
 */
public class ResultInfo<T> {
    public int code;
    public String msg;
    public T data;
}
