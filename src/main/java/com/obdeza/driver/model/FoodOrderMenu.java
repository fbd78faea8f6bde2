/*
 * Holds one menu line's prices, quantity and ids as independent fields filled through setters. The
 * class does no arithmetic, so every total it returns is whatever the caller stored.
 */
package com.obdeza.driver.model;

/** One menu line of a food order. */
public class FoodOrderMenu {
    private String note;
    /**
     * menuImage is a String, unlike MenuList's int icon, so it is carried as text rather than as a
     * resource id.
     */
    private String menuName, menuImage;
    /**
     * These are ints, so fractional amounts can't be held. displayPrice, realPrice and
     * discountPrice sit side by side, and nothing here checks that they agree with each other or
     * with quantity.
     */
    private int displayPrice, realPrice, totalPrice, discountPrice, quantity;
    /**
     * totalPriceAfterDisc is stored, not computed from totalPrice and discountPrice, so a caller
     * that changes a price must set it again itself.
     */
    private int foodOrderId, foodOrderMenuId, totalPriceAfterDisc, statusNa;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuImage() {
        return menuImage;
    }

    public void setMenuImage(String menuImage) {
        this.menuImage = menuImage;
    }

    public int getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(int displayPrice) {
        this.displayPrice = displayPrice;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setFoodOrderId(int foodOrderId) {
        this.foodOrderId = foodOrderId;
    }

    public int getFoodOrderMenuId() {
        return foodOrderMenuId;
    }

    public void setFoodOrderMenuId(int foodOrderMenuId) {
        this.foodOrderMenuId = foodOrderMenuId;
    }

    public int getTotalPriceAfterDisc() {
        return totalPriceAfterDisc;
    }

    public void setTotalPriceAfterDisc(int totalPriceAfterDisc) {
        this.totalPriceAfterDisc = totalPriceAfterDisc;
    }

    public int getStatusNa() {
        return statusNa;
    }

    public void setStatusNa(int statusNa) {
        this.statusNa = statusNa;
    }

    public String getNote() {
        return note;
    }
}
