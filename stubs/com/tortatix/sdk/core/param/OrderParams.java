/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): the order a
 * game pays for.
 */
package com.tortatix.sdk.core.param;

/**
 * The order a game hands to SDKBase.pay.
 */
public class OrderParams {

    private final int price;
    private final String productDesc;
    private final int serverId;
    private final String ext;

    /**
     * @param price       price in fen (1/100 yuan)
     * @param productDesc product description
     * @param serverId    game server id
     * @param ext         game data passed through the payment
     */
    public OrderParams(int price, String productDesc, int serverId, String ext) {
        this.price = price;
        this.productDesc = productDesc;
        this.serverId = serverId;
        this.ext = ext;
    }

    public int getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getServerId() {
        return serverId;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "OrderParams{price=" + price + ", productDesc=" + productDesc + ", serverId=" + serverId
                + ", ext=" + ext + "}";
    }
}
