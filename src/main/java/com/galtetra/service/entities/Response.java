/*
 * Generic Gson-mapped server reply with a type, message, balance, success flag, quantity and an
 * untyped data field. The balance may arrive under either Balance or balance, and getBalance
 * prefers the capitalized key.
 */
package com.galtetra.service.entities;

import com.google.gson.annotations.SerializedName;

public class Response {

    public static final String BALANCE_ERROR = "balance_error";
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;

    @SerializedName("Type")
    private String type;
    @SerializedName("Message")
    private String message;
    @SerializedName("Balance")
    private Integer balance;
    /**
     * Kept as a separate field because this JSON key differs only in case from Balance, and Gson
     * matches keys exactly.
     */
    @SerializedName("balance")
    private Integer userBalance;
    @SerializedName("Success")
    private Integer success;
    @SerializedName("Qty")
    private Integer quantity;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Integer getBalance() {
        // Example: {"balance":5} gives 5; with both keys present, Balance wins; with neither key,
        // the result is null.
        return balance == null ? userBalance : balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public boolean isSuccess() {
        // A missing Success counts as failure, and only the value 1, equal to SUCCESS, counts as
        // success.
        return success != null && success == 1;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public Integer getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(Integer userBalance) {
        this.userBalance = userBalance;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
