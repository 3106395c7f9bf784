package com.dorbeza.paywall.network.response;

/**
 * The account API's error answer.
 */
public class ErrorResponse {
    public String errMsg;
}
