/*
 * Declares the server's endpoints as a Retrofit interface; every method is a POST and returns a
 * Call that the caller executes or enqueues, with paths resolved against the Retrofit instance's
 * base URL. Requests come in two styles: form-encoded methods send one field named "data" holding
 * a string, and @Body methods hand an object to the Retrofit converter. The Java method name and
 * the server path often differ, and the server only ever sees the path.
 */
package ru.dalnedor.otf.core.listener;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import ru.dalnedor.otf.core.model.AddressListResponse;
import ru.dalnedor.otf.core.model.AppColorResponse;
import ru.dalnedor.otf.core.model.AuthRequest;
import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.CitiesResponse;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.LaunchScreenResponse;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.LoginRequest;
import ru.dalnedor.otf.core.model.LoginResponse;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.core.model.UserInformationRequest;
import ru.dalnedor.otf.core.model.UserRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.core.webService.result.AvailableTimeResult;
import ru.dalnedor.otf.core.webService.result.CommonResult;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.core.webService.result.GetControlSettingItemsResult;
import ru.dalnedor.otf.core.webService.result.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.ModGroupListResult;
import ru.dalnedor.otf.core.webService.result.ModItemListResult;
import ru.dalnedor.otf.core.webService.result.PointsSelfDeliveryResult;
import ru.dalnedor.otf.core.webService.result.PromoItemsResult;
import ru.dalnedor.otf.core.webService.result.RegionsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;

public interface API {

    /**
     * The JSONObject body goes to whatever converter the Retrofit instance was built with; its
     * type only fixes what callers pass.
     */
    @POST("getCityList")
    Call<CitiesResponse> getCityList(@Body JSONObject jsonObject);

    /**
     * Sent as application/x-www-form-urlencoded with the value URL-encoded by Retrofit, so a data
     * string {"a":1} travels as data=%7B%22a%22%3A1%7D.
     */
    @FormUrlEncoded
    @POST("getRegionsItems")
    Call<RegionsResult> getRegionsItems(@Field("data") String data);

    /**
     * Called getDeliveryTimeList in code but posts to getAvailableTime.
     */
    @FormUrlEncoded
    @POST("getAvailableTime")
    Call<AvailableTimeResult> getDeliveryTimeList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getMenuItems")
    Call<ListResult<Category>> getMenuItems(@Field("data") String data);

    @FormUrlEncoded
    @POST("getConstructorItems")
    Call<ListResult<ConstructorItem>> getConstructorItems(@Field("data") String data);

    @FormUrlEncoded
    @POST("getPromoItems")
    Call<PromoItemsResult> getPromoItems(@Field("data") String data);

    /**
     * Called getBonusProducts in code but posts to getBonusesProductList.
     */
    @FormUrlEncoded
    @POST("getBonusesProductList")
    Call<ListResult<ProductItem>> getBonusProducts(@Field("data") String data);

    @FormUrlEncoded
    @POST("getStockItems")
    Call<GetStockItemsResult> getStockItems(@Field("data") String data);

    @POST("getUserInformation")
    Call<UserResponse> getUserInformation(@Body UserRequest body);

    @POST("setUserInformation")
    Call<CommonResult> setUserInformation(@Body UserInformationRequest body);

    @POST("getDeliveryAddress")
    Call<AddressListResponse> getDeliveryAddress(@Body UserRequest body);

    @POST("setDeliveryAddress")
    Call<CommonResult> setDeliveryAddress(@Body SetDeliveryAddressRequest body);

    /**
     * The path string must stay spelled exactly as the server expects, whatever the method is
     * named; the response is read as GetNavigationMenuItemsResult, the same type
     * getNavigationMenuItems uses.
     */
    @POST("chargeOffBalanse")
    Call<GetNavigationMenuItemsResult> chargeOffBalance(@Body JSONObject body);

    /**
     * One of two methods named updateBasket on the same path; Java picks by the argument's static
     * type, so a BasketObject yields a BasketResult and a JSONObject an UpdateBasketResult.
     */
    @POST("updateBasket")
    Call<BasketResult> updateBasket(@Body BasketObject body);

    /**
     * Called getOrders in code but posts to getPurchasesItems.
     */
    @FormUrlEncoded
    @POST("getPurchasesItems")
    Call<ListResult<OrderInfo>> getOrders(@Field("data") String data);

    @FormUrlEncoded
    @POST("getControlSettingItems")
    Call<GetControlSettingItemsResult> getControlSettingItems(@Field("data") String data);

    @FormUrlEncoded
    @POST("getPointSelfDelivery")
    Call<PointsSelfDeliveryResult> getPointSelfDelivery(@Field("data") String data);

    @FormUrlEncoded
    @POST("performOrder")
    Call<CreateOrderResult> performOrder(@Field("data") String data);

    @POST("getNavigationMenuItems")
    Call<GetNavigationMenuItemsResult> getNavigationMenuItems(@Body JSONObject body);

    @POST("getModList")
    Call<ModItemListResult> getModList(@Body JSONObject body);

    /**
     * Called getModGroupsList in code but posts to getModGroupList.
     */
    @POST("getModGroupList")
    Call<ModGroupListResult> getModGroupsList(@Body JSONObject body);

    @POST("getLaunchScreenImage")
    Call<LaunchScreenResponse> getLaunchScreenImage(@Body JSONObject body);

    @POST("getAppColor")
    Call<AppColorResponse> getAppColor(@Body JSONObject body);

    /**
     * Called login in code but posts to checkSmsCode, while auth below posts to userAuthorization.
     */
    @POST("checkSmsCode")
    Call<LoginResponse> login(@Body LoginRequest body);

    @POST("userAuthorization")
    Call<CommonResult> auth(@Body AuthRequest body);

    /**
     * Overloads the updateBasket above, so a bare null argument does not compile without a cast
     * picking one of the two.
     */
    @POST("updateBasket")
    Call<UpdateBasketResult> updateBasket(@Body JSONObject body);
}
