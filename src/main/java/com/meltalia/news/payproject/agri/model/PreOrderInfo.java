package com.meltalia.news.payproject.agri.model;

import java.io.Serializable;

/**
 * An order on its way to payment (extras "order" / "orderDetail") and a row of the order lists.
 * The cart, the price pages, the message box and the order lists write it under their names;
 * OrderConfirmActivity, CashPayActivity and CashResultActivity read it under theirs. Each group
 * below is one field:
 * orderNo = orderNum = showPayId = EPayId (the order number shown);
 * orderId = prePayId = payId (the id the pre-pay and pay requests take);
 * amount = payMoney = totalPrice = price = countMoney;
 * orderName = products = pros = orderItem (the products, joined with "、");
 * type = orderTypeName ("trial" / "formal"); orderType is the server's raw type.
 */
public class PreOrderInfo implements Serializable {

    private String orderNo;
    private String orderId;
    private String amount;
    private String orderName;
    private String orderType;
    private String type;
    private String payType;
    private String addTime;
    private String effectiveDate;
    private String canPay;
    private String days;
    private String startDate;
    private String endDate;
    private String completeDate;

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderNum() {
        return orderNo;
    }

    public void setShowPayId(String showPayId) {
        this.orderNo = showPayId;
    }

    public String getEPayId() {
        return orderNo;
    }

    public void setEPayId(String EPayId) {
        this.orderNo = EPayId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPrePayId(String prePayId) {
        this.orderId = prePayId;
    }

    public String getPayId() {
        return orderId;
    }

    public void setPayId(String payId) {
        this.orderId = payId;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayMoney() {
        return amount;
    }

    public void setTotalPrice(String totalPrice) {
        this.amount = totalPrice;
    }

    public String getPrice() {
        return amount;
    }

    public void setPrice(String price) {
        this.amount = price;
    }

    public String getCountMoney() {
        return amount;
    }

    public void setCountMoney(String countMoney) {
        this.amount = countMoney;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getProducts() {
        return orderName;
    }

    public void setProducts(String products) {
        this.orderName = products;
    }

    public String getPros() {
        return orderName;
    }

    public void setPros(String pros) {
        this.orderName = pros;
    }

    public String getOrderItem() {
        return orderName;
    }

    public void setOrderItem(String orderItem) {
        this.orderName = orderItem;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrderTypeName(String orderTypeName) {
        this.type = orderTypeName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getCanPay() {
        return canPay;
    }

    public void setCanPay(String canPay) {
        this.canPay = canPay;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }
}
