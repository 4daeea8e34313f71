/*
 * Holds one order row that combines order totals, one product line and gift details with flags for
 * which actions apply. The boxed Double and Integer fields stay null until set, whereas the int
 * and boolean fields default to 0 and false. isGift, HasHeader and HasFooter start false.
 */
package com.evtavio.ljsc.entities;

public class OrderVo {
    public String OrderId;
    public Double Amount;
    public Double ProductPrice;
    public Integer ProductAmount;
    public String ShipperName;
    public String StatusText;
    public Integer Status;
    public String ProductId;
    public String SkuId;
    public String ProductName;
    public Integer Quantity;
    public String ProductSkuText;
    public String Image;
    public boolean IsShowCreview;
    public int GiftId;
    public int GiftQuantity;
    public String GiftName;
    public String productStatueText;
    public boolean CanShowLogistics;
    public boolean CanCloseOrder;
    public boolean CanFinishOrder;
    public boolean CanPreviewOrder;
    public boolean CanRefundOrder;
    public boolean CanReturnOrder;
    public boolean CanShowOrderTakeCode;
    public int PromoteType;
    public int AllGiftQuantity ;
    public int SupplierId;
    public double CostPrice;
    public String ProductImage;
    public boolean isGift = false;

    public boolean HasHeader = false;
    public boolean HasFooter = false;
}
