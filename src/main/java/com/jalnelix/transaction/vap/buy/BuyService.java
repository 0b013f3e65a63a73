/*
 * Declares the client calls for the buy flow: address lookup and editing, order confirmation,
 * promo codes, order creation and same-city delivery checks. Each method carries a @ThorApi
 * annotation giving the remote API name, scope and version. Every method returns void, so results
 * come back through the ThorCallback, which is typed with the response model. Several models are
 * shared between calls: confirmOrder and reConfirmOrder both yield ConfirmOrderRespProxyDTO, and
 * createOrder and checkRepeatOrder both take CreateOrderReqProxyDTO.
 */
package com.jalnelix.transaction.vap.buy;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.buy.model.AddressAIReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressAIRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRegionReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressSortedRegionRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.BuyerSelectiveUpdateAddressRequest;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.CreateOrderReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.CreateOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.DeleteAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.DiscountCodeInfo;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoReq;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoResp;
import com.jalnelix.transaction.vap.buy.model.LocationReq;
import com.jalnelix.transaction.vap.buy.model.LocationResp;
import com.jalnelix.transaction.vap.buy.model.NewAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ReConfirmOrderReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.RepeatOrderResp;
import com.jalnelix.transaction.vap.buy.model.SupportDeliveryReq;
import com.jalnelix.transaction.vap.buy.model.SupportDeliveryResp;
import com.jalnelix.transaction.vap.buy.model.UpdateAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ValidAddressReqProxyDTO;

import java.util.List;

public interface BuyService {

    /**
     * 获取买家推荐信息
     * @param req
     * @param callback
     */
    @ThorApi(name = "getBuyerRecommendInfo", scope = "address", version = "1.0")
    void getBuyerRecommendInfo(GetBuyerRecommendInfoReq req, ThorCallback<GetBuyerRecommendInfoResp> callback);

    /**
     * 查询地址详情
     * @param buyerGetAddressDetailReqDTO
     * @param callback
     */
    @ThorApi(name = "buyerGetAddressDetail", scope = "address", version = "1.0")
    void getAddressDetail(AddressDetailReqProxyDTO buyerGetAddressDetailReqDTO, ThorCallback<AddressDetailRespProxyDTO> callback);

    /**
     * 获取当前买家地址信息
     */
    @ThorApi(name = "buyerGetAddressList", scope = "address", version = "1.0")
    public void getAddressList(AddressReqProxyDTO buyerGetAddresslistReqDTO, ThorCallback<List<AddressRespProxyDTO>> callback);

    /**
     * 地址区域
     *
     * @param regionReq 地址区域请求
     */
    @ThorApi(name = "baseGetSortedSubAddress", scope = "address", version = "1.0")
    public void addressRegionList(AddressRegionReqProxyDTO regionReq, ThorCallback<AddressSortedRegionRespProxyDTO> callback);

    /**
     * 获取有效的收货地址
     *
     * @param reqProxyDTO
     * @param callback
     */
    @ThorApi(name = "GetValidAddress", scope = "vbuy", version = "1.0")
    public void getValidAddress(ValidAddressReqProxyDTO reqProxyDTO, ThorCallback<AddressRespProxyDTO> callback);


    /**
     * The two updateAddress overloads target different APIs, buyerUpdateAddress here and
     * buyerSelectiveUpdateAddress below. Java picks between them by the static type of the request
     * argument, so the request class alone decides which endpoint is called.
     */
    @ThorApi(name = "buyerUpdateAddress", scope = "address", version = "1.0")
    public void updateAddress(UpdateAddressReqProxyDTO buyerUpdateAddressReqDTO, ThorCallback<Boolean> callback);


    /**
     * This overload has the same Boolean result as the one above, so call sites can tell the two
     * apart only by the request type.
     */
    @ThorApi(name = "buyerSelectiveUpdateAddress", scope = "address", version = "1.0")
    public void updateAddress(BuyerSelectiveUpdateAddressRequest updateAddressRequest, ThorCallback<Boolean> callback);

    /**
     * 删除地址接口
     *
     * @param req 删除地址请求
     */
    @ThorApi(name = "buyerDeleteAddress", scope = "address", version = "1.0")
    public void deleteAddress(DeleteAddressReqProxyDTO req, ThorCallback<Boolean> callback);

    /**
     * Adding an address returns a NewAddressRespProxyDTO, not the Boolean that update and delete
     * return.
     */
    @ThorApi(name = "buyerAddAddress", scope = "address", version = "1.0")
    public void newAddress(NewAddressReqProxyDTO reqProxyDTO, ThorCallback<NewAddressRespProxyDTO> callback);


    /**
     * This call uses the vbuy scope, unlike the address calls above. Its result type is the same
     * one reConfirmOrder delivers, so one handler can process either.
     */
    @ThorApi(name = "ConfirmOrder", scope = "vbuy", version = "1.0")
    public void confirmOrder(ConfirmOrderReqProxyDTO reqProxyDTO, ThorCallback<ConfirmOrderRespProxyDTO> callback);


    @ThorApi(name = "ReConfirmOrder", scope = "vbuy", version = "1.0")
    public void reConfirmOrder(ReConfirmOrderReqProxyDTO reqProxyDTO, ThorCallback<ConfirmOrderRespProxyDTO> callback);


    /**
     * Sends the same ReConfirmOrderReqProxyDTO type as reConfirmOrder, but to ExchangePromoCode,
     * and returns a DiscountCodeInfo instead of a confirmation result.
     */
    @ThorApi(name = "ExchangePromoCode", scope = "vbuy", version = "1.0")
    public void getDiscountCode(ReConfirmOrderReqProxyDTO reqProxyDTO, ThorCallback<DiscountCodeInfo> callback);

    /**
     * checkRepeatOrder accepts this request type too, so one filled request object can be passed
     * to both calls.
     */
    @ThorApi(name = "CreateOrder", scope = "vbuy", version = "1.0")
    public void createOrder(CreateOrderReqProxyDTO req, ThorCallback<CreateOrderRespProxyDTO> callback);

    /**
     * Shares AddressReqProxyDTO with getAddressList but uses the vbuy scope and yields a single
     * AddressRespProxyDTO, the same type getValidAddress returns.
     */
    @ThorApi(name = "GetDefaultAddress", scope = "vbuy", version = "1.0")
    public void getDefaultAddress(AddressReqProxyDTO req, ThorCallback<AddressRespProxyDTO> callback);

    @ThorApi(name = "analysisAddress", scope = "address", version = "1.0")
    public void getAddressAI(AddressAIReqProxyDTO req, ThorCallback<AddressAIRespProxyDTO> callback);

    /**
     * Takes no request object, and the Void type parameter means no response body is modelled.
     */
    @ThorApi(name = "PubCheck", scope = "vbuy", version = "1.0")
    public void pubCheck(ThorCallback<Void> callback);
    
    @ThorApi(name = "cityexpress.location.find", scope = "cityexpress", version = "1.0")
    public void getLocation(LocationReq req, ThorCallback<LocationResp> callback);

    /**
     * Uses the tradeview scope and reuses the order-creation request, answering with a
     * RepeatOrderResp.
     */
    @ThorApi(name = "buyer.checkRepeatOrder", scope = "tradeview", version = "1.0")
    public void checkRepeatOrder(CreateOrderReqProxyDTO req, ThorCallback<RepeatOrderResp> callback);
    
    @ThorApi(name = "expressfee.template.distance", scope = "cityexpress", version = "1.0")
    public void supportDelivery(SupportDeliveryReq req, ThorCallback<SupportDeliveryResp> callback);

}
