/*
 * Plain holder for an order's three time strings, each with only a getter and setter; the values
 * are stored as given, without parsing or checks.
 */
package com.sollevex.will.util;

/**
 * 订单实体类: 会员起止时间和付款时间
 */
public class Order {

    private String start_time;
    private String end_time;
    private String pay_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }
}
