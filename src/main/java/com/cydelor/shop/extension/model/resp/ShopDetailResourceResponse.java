package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * The shop server's answer to a detail request: {code, msg, data}; code 200 is success.
 */
public class ShopDetailResourceResponse {
    private int code;
    private ShopResourcePackageV2 data;

    public boolean isConnectSuccessful() {
        return code == 200;
    }

    public ShopResourcePackageV2 getData() {
        return data;
    }
}
