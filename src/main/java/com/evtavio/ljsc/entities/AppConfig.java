/*
 * Builds the server addresses the app calls, each by appending a fixed path to RestfulServer,
 * which the constructor reads from the app_url string resource. Session pages append the access
 * token from Preferences as the SessionId query parameter. The token is read on every call, so a
 * changed token shows up in the next url built. The constructor sets RestfulServer only and leaves
 * the other fields null.
 */
package com.evtavio.ljsc.entities;

import android.content.Context;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;

public class AppConfig {
    public String AppName;
    public String AppVersion;
    public String ReleaseDate;
    public String RestfulServer;
    public String RestfuAppKey;

    /**
     * The /API handler addresses carry no query string and no session token.
     */
    public String getAppInformationUrl() {
        return RestfulServer + "/API/SiteHandler.ashx";
    }

    public String getHomeDataUrl() {
        return RestfulServer + "/API/DefaultJson.ashx";
    }

    /**
     * Differs from getUserHandler only in the case of the first letter of the handler name in the
     * path.
     */
    public String getUserInfoUrl() {
        return RestfulServer + "/API/userHandler.ashx";
    }

    public String getCategoriesUrl() {
        return RestfulServer + "/API/CategoryHandler.ashx";
    }

    public String getProducts() {
        return RestfulServer + "/API/ProductsJson.ashx";
    }

    public String getUserHandler() {
        return RestfulServer + "/API/UserHandler.ashx";
    }

    // 编辑个人资料
    public String getUserProfile() {
        return RestfulServer + "/AppShop/UserInfo.aspx?edit=true&SessionId=" + Preferences.getAccessToken();
    }

    // 购物车
    public String getUserCert() {
        return RestfulServer + "/AppShop/ShoppingCart.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 收藏
    public String getUserFavorites() {
        return RestfulServer + "/AppShop/MyFavorites.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 收货地址管理
    public String getUserAddress() {
        return RestfulServer + "/AppShop/EditShippingAddress.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的推荐
    public String getMyReferral() {
        return RestfulServer + "/AppShop/SplittinRule.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的专属钱包
    public String getReturnWallet() {
        // Unlike the session pages above, this address has no SessionId, and neither have the four
        // partnership addresses that follow.
        return RestfulServer + "/AppShop/ReturnWalletProfit.aspx";
    }

    // 同业分销申请：0--分销协议，1-提交审核,2--审核中,3--审核失败
    public String getPartnershipRule(int status) {
        // Status 0 picks the agreement page, while 1 and 3 both pick the same results page. For
        // example, status 3 yields RestfulServer followed by
        // /AppShop/PartnershipRegisterresults.aspx.
        String pageUrl = "";
        switch (status) {
            case 0:
                pageUrl = "PartnershipRegisterAgreement";
                break;
            case 1:
                pageUrl = "PartnershipRegisterresults";
                break;
            case 3:
                pageUrl = "PartnershipRegisterresults";
                break;
        }
        return RestfulServer + "/AppShop/" + pageUrl + ".aspx";
    }

    // 同业分销商转链接
    public String getShareProduct() {
        return RestfulServer + "/AppShop/ShareProduct.aspx";
    }

    // 我的同业分销收益
    public String getPartnershipProfit() {
        return RestfulServer + "/AppShop/PartnershipProfit.aspx";
    }

    // 我的同业分销推荐下级
    public String getPartnershipRetreatList() {
        return RestfulServer + "/appshop/PartnershipRetreatList";
    }

    // 我的奖品
    public String getMyPrize() {
        return RestfulServer + "/AppShop/MyPrize.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的推广员佣金
    public String getMyCommission() {
        return RestfulServer + "/AppShop/Referral.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的推广员列表
    public String getSupplyReferral() {
        return RestfulServer + "/AppShop/ReferralAgreement.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的资金
    public String getMyImprestAccount() {
        return RestfulServer + "/AppShop/MyAccountSummary.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 抽奖记录
    public String getLotteryHistory() {
        return RestfulServer + "/AppShop/DrawingBox.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 商品订单
    public String getUserOrder1() {
        // getUserOrder1 to getUserOrder3 differ only in the status value 1, 2 or 3 passed to
        // MemberOrders.aspx, and getUserOrder leaves the parameter out.
        return RestfulServer + "/AppShop/MemberOrders.aspx?status=1&SessionId=" + Preferences.getAccessToken();
    }

    public String getUserOrder2() {
        return RestfulServer + "/AppShop/MemberOrders.aspx?status=2&SessionId=" + Preferences.getAccessToken();
    }

    public String getUserOrder3() {
        return RestfulServer + "/AppShop/MemberOrders.aspx?status=3&SessionId=" + Preferences.getAccessToken();
    }

    public String getUserOrder() {
        return RestfulServer + "/AppShop/MemberOrders.aspx?SessionId=" + Preferences.getAccessToken();
    }

    public String getMyCashTicket() {
        // usedType is fixed at 1 here, ahead of the session token.
        return RestfulServer + "/AppShop/MemberWeiXinRedEnvelopeCoupons.aspx?usedType=1&SessionId=" + Preferences.getAccessToken();
    }

    public String getBankCardInfo() {
        return RestfulServer + "/AppShop/BankCardInfo.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 订单详情
    public String getProductOrderDetail(String orderId) {
        // The placeholders fill in order: server, then orderId, then token. An orderId of 42
        // therefore gives MemberOrderDetails.aspx?orderId=42&SessionId= followed by the current
        // token.
        return String.format("%s/AppShop/MemberOrderDetails.aspx?orderId=%s&SessionId=%s",
             RestfulServer, orderId, Preferences.getAccessToken()
        );

    }

    // 我的积分商城
    public String getMyPointMall() {
        return RestfulServer + "/AppShop/PointMall.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 修改支付密码
    public String getModifyPwd() {
        return RestfulServer + "/AppShop/SetPassword.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的退货申请单
    public String getMyReturnApply() {
        return RestfulServer + "/AppShop/UserReturns.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的退款申请单
    public String getMyRefundApply() {
        return RestfulServer + "/AppShop/AfterSaleOrders.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的优惠券
    public String getUserCoupons() {
        return RestfulServer + "/AppShop/MemberCoupons.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的咨询
    public String getUserConsultations() {
        return RestfulServer + "/AppShop/MyConsultations.aspx?SessionId=" + Preferences.getAccessToken();
    }

    /**
     * Every path above begins with a slash, so a trailing slash in app_url would produce a double
     * slash in each address.
     */
    public AppConfig(Context ctx) {
        RestfulServer = ctx.getResources().getString(R.string.app_url);
    }
}
