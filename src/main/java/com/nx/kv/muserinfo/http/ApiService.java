/*
 * Retrofit endpoints for user and vehicle features: SMS and third-party login, profile and phone
 * changes, security codes, vehicle binding, journey and location data, bluetooth keys, certificate
 * signing, car messages and push binding. Each method returns a cold Flowable, so Retrofit sends
 * the request only on subscription and emits one parsed response. POST and PUT bodies are prebuilt
 * RequestBody objects, so callers choose the encoding and fields. Most paths resolve against the
 * configured base URL; three use absolute URLs to outside services, and the bluetooth paths start
 * with a slash.
 */
package com.nx.kv.muserinfo.http;

import com.nx.kv.muserinfo.model.BleBeanModel;
import com.nx.kv.muserinfo.model.BlueAgreementModel;
import com.nx.kv.muserinfo.model.CarCurrentLocationModel;
import com.nx.kv.muserinfo.model.CarJoneralList;
import com.nx.kv.muserinfo.model.CarJourneySwitch;
import com.nx.kv.muserinfo.model.CarModelConfig;
import com.nx.kv.muserinfo.model.CarRealTimeModel;
import com.nx.kv.muserinfo.model.CarRemindConfig;
import com.nx.kv.muserinfo.model.CarsModel;
import com.nx.kv.muserinfo.model.CheckExistCode;
import com.nx.kv.muserinfo.model.CurrentCarsModel;
import com.nx.kv.muserinfo.model.EngineStartTimeModel;
import com.nx.kv.muserinfo.model.EngineTimeModel;
import com.nx.kv.muserinfo.model.HideBean;
import com.nx.kv.muserinfo.model.LoginBean;
import com.nx.kv.muserinfo.model.NewCertificate;
import com.nx.kv.muserinfo.model.OnlineStatusModel;
import com.nx.kv.muserinfo.model.QqInfoItem;
import com.nx.kv.muserinfo.model.RealnameModel;
import com.nx.kv.muserinfo.model.RealnameSwitch;
import com.nx.kv.muserinfo.model.SinaInfoItem;
import com.nx.kv.muserinfo.model.TrajectoryDataModel;
import com.nx.kv.muserinfo.model.UploadImg;
import com.nx.kv.muserinfo.model.UserInfoBean;
import com.nx.kv.muserinfo.model.WxInfoItem;
import com.nx.kv.projectstructureutils.base.model.BaseModel;
import com.nx.kv.thirdpartyutils.download.bean.CommonUrlBean;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null type sends the request
     * with the phone number alone.
     */
    @GET("verify-service/v1/code")
    Flowable<BaseModel> getVerify(@Query("phoneNumber") String phoneNumber, @Query("type") String type);

    /**
     * The body is passed through unchanged, so the fields the check needs must already be in the
     * caller's RequestBody.
     */
    @POST("verify-service/v1/check")
    Flowable<BaseModel> checkVerify(@Body RequestBody requestBody);

    /**
     * Writes the start time posted in the body; getStartTime below reads it back by user id.
     */
    @POST("user-center/v1/engineStartTime")
    Flowable<BaseModel> engineStartTime(@Body RequestBody requestBody);

    /**
     * Retrofit throws on a null path value, so userId must be set before this call is built.
     */
    @GET("user-center/v1/engineStartTime/{userId}")
    Flowable<EngineStartTimeModel> getStartTime(@Path("userId") String userId);

    /*手机号短信验证码登录*/
    @POST("user-center/v1/login/sms")
    Flowable<LoginBean> goPhoneLogin(@Body RequestBody requestBody);

    /**
     * Either filter may be null; Retrofit then drops that parameter instead of sending an empty
     * value.
     */
    @GET("user-center/v1/getOnlineStatus")
    Flowable<OnlineStatusModel> getOnlineStatus(@Query("vin") String vin, @Query("loginFrom") String loginFrom);

    /**
     * Takes no arguments, so the response depends only on the base URL and any headers added by
     * the client.
     */
    @GET("user-center/v1/login/hide_for_app")
    Flowable<HideBean> hideStatus();

    /**
     * Logout is a POST with a body rather than a bare call, so the caller must build the body even
     * when nothing else is needed.
     */
    @POST("user-center/v1/logout")
    Flowable<BaseModel> exitLogin(@Body RequestBody requestBody);

    /*第三方登录使用*/
    @POST("user-center/v1/login/third")
    Flowable<LoginBean> uploadThirdData(@Body RequestBody requestBody);

    /**
     * The full URL in the annotation replaces the configured base URL, so this request goes
     * straight to the outside service with its token as a query parameter.
     */
    @GET("https://api.weibo.com/2/users/show.json")
    Flowable<SinaInfoItem> getSinaData(@Query("access_token") String access_token, @Query("uid") String uid);

    /**
     * Also uses an absolute URL, so it bypasses the base URL; the token and openid are query
     * parameters.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Flowable<WxInfoItem> getWXData(@Query("access_token") String access_token, @Query("openid") String openid);

    /**
     * Three query parameters are needed here, the consumer key among them, and the absolute URL
     * overrides the base URL.
     */
    @GET("https://graph.qq.com/user/get_user_info")
    Flowable<QqInfoItem> getQQData(@Query("access_token") String access_token, @Query("oauth_consumer_key") String oauth_consumer_key, @Query("openid") String openid);

    /**
     * Returns a LoginBean like the login calls, so binding a third-party account yields the same
     * model as logging in.
     */
    @POST("user-center/v1/users/third_bind")
    Flowable<LoginBean> bindThirdData(@Body RequestBody requestBody);


    /*查询当前的车辆状态*/
    @GET("vehicle/condition/getRealtimeData/{vin}")
    Flowable<CurrentCarsModel> getCurrentCarInfo(@Path("vin") String vin);

    /*得到当前用户的所有车辆*/
    @GET("user-vehicle-lifecycle/v2/vehilces/user_vehicle")
    Flowable<CarsModel> getUserCars(@Query("hash") String hash, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /*设置默认的车辆*/
    @POST("user-vehicle-lifecycle/v1/vehilces/user_vehicle/set_default")
    Flowable<BaseModel> setDefaultCar(@Body RequestBody requestBody);

    /*取消车辆的绑定*/
    @DELETE("user-vehicle-lifecycle/v1/vehilces/saveUserVehicle/{bindId}")
    Flowable<BaseModel> unBindCar(@Path("bindId") String bindId);

    /*拿到用户的具体信息*/
    @GET("user-center/v1/users/{hash}")
    Flowable<UserInfoBean> getUserInfo(@Path("hash") String hash);

    /*修改用户信息*/
    @PUT("user-center/v1/users/{hash}")
    Flowable<BaseModel> modifyUserInfo(@Path("hash") String hash, @Body RequestBody requestBody);

    /*修改用户手机号码*/
    @POST("user-center/v1/users/userName/{hash}")
    Flowable<BaseModel> modifyUserPhone(@Path("hash") String userHash, @Body RequestBody requestBody);

    /*检测当前是否设置了安全码*/
    @GET("user-center/v1/security_code/{hash}")
    Flowable<CheckExistCode> checkExitstCode(@Path("hash") String hash);

    /*保存设置安全码*/
    @POST("user-center/v1/security_code")
    Flowable<BaseModel> setSaveCode(@Body RequestBody requestBody);

    /*验证安全码是否符合输入的规则*/
    @POST("user-center/v1/security_code/check")
    Flowable<BaseModel> checkSaveCode(@Header("appid") String appid, @Body RequestBody requestBody);

    /*获取车辆车型的所有配置信息*/
    @GET("vehicle-center/v1/model/mall_config")
    Flowable<CarModelConfig> getVehicleModelConfig(@Query("modelCode") String modelId);

    /**
     * Retrofit URL-encodes the path value, so slashes and spaces in it reach the server as a
     * single query value.
     */
    @GET("file-service/v1/fileOperation/private")
    Flowable<CommonUrlBean> getBucketImage(@Query("path") String path);

    /*意见反馈*/
    @POST("user-center/v1/users/feedback")
    Flowable<BaseModel> feedback(@Body RequestBody requestBody);

    /*上传图片的接口*/
    @Multipart
    @POST("file-service/v1/fileOperation/upload")
    Flowable<UploadImg> uploadFile(@Part List<MultipartBody.Part> part);

    /**
     * The vin is the only filter; a null vin is dropped from the query.
     */
    @GET("user-vehicle-lifecycle/v2/realname/queryRealNameStatus")
    Flowable<RealnameModel> queryVehicleIsRealName(@Query("vin") String vin);

    /**
     * Takes no arguments and returns the switch state as a RealnameSwitch.
     */
    @GET("user-vehicle-lifecycle/v1/realname/switch")
    Flowable<RealnameSwitch> queryRealNameSwitch();

    /*车辆实时状态的url*/
    @GET("vehicle-journey/v1/vehicle/condition/getRealtimeData/inspection/{vin}")
    Flowable<CarRealTimeModel> getCarRealTimeData(@Path("vin") String vin);

    /*查询车辆的所有行程段信息的url*/
    @GET("vehicle-journey/v1/vehicle/journey/getJourneyDataV2")
    Flowable<CarJoneralList> getCarJourneyList(@Query("energyType") String energyType, @Query("vin") String vin, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /*查询车辆的轨迹信息*/
    @GET("vehicle-journey/v1/vehicle/location/getTrajectoryData/{vin}")
    Flowable<TrajectoryDataModel> getTrajectoryData(@Path("vin") String vin, @Query("startTime") String startTime, @Query("endTime") String endTime);

    /*获取车辆的GPS位置信息*/
    @GET("vehicle-journey/v1/vehicle/location/getRealtimeLocation{vin}")
    Flowable<CarCurrentLocationModel> getCarCurrentLocation(@Path("vin") String vin);

    /**
     * No leading slash, so this path is appended to the base URL like most others here.
     */
    @GET("remote-service/engine/stayTime")
    Flowable<EngineTimeModel> stayTime(@Query("vin") String vin);

    /**
     * 蓝牙
     */
    @POST("/vehicle-center/v1/bluetooth/active")
    Flowable<BaseModel> activeBle(@Body RequestBody requestBody);


    /**
     * 授权书
     */
    @GET("/vehicle-center/v1/bluetooth/agreement")
    Flowable<BlueAgreementModel> getBlueAgreement(
            @Query("vin") String vin,
            @Query("userHash") String userHash
    );

    /**
     * Uses the same path as getBlueAgreement, told apart only by the HTTP method.
     */
    @POST("/vehicle-center/v1/bluetooth/agreement")
    Flowable<BaseModel> commitBlueAgreement(
            @Body RequestBody requestBody
    );


    /**
     * The parameter named hash is sent under the query name vehicleId. A leading slash makes
     * Retrofit resolve the path from the host root, dropping any path in the base URL.
     */
    @GET("/vehicle-center/v1/bluetooth/getByVehicle")
    Flowable<BleBeanModel> getByVehicle(@Query("vin") String vin,
                                        @Query("vehicleId") String hash
    );

    /**
     * Query and apply below both return NewCertificate, so callers read one model for either call.
     */
    @POST("certificate-service/v1/certification/query")
    Flowable<NewCertificate> queryPkiInfo(@Body RequestBody requestBody);


    /**
     * The string to sign goes as a GET query value, which Retrofit URL-encodes, so it appears in
     * the request URL.
     */
    @GET("certificate-service/v1/sign/sign")
    Flowable<BaseModel> pkiSign(@Query("certId") String certId,
                                @Query("oriStr") String oriStr);


    /**
     * Verification takes its inputs in a posted body instead of query parameters.
     */
    @POST("certificate-service/v1/sign/verify")
    Flowable<BaseModel> pkiVerify(@Body RequestBody requestBody);

    /**
     * Applying for a certificate returns the same NewCertificate model as the query call above.
     */
    @POST("certificate-service/v1/certification/apply")
    Flowable<NewCertificate> applyNewCertificate(@Body RequestBody requestBody);

    /**
     * The path has message-center twice; it is sent exactly as written.
     */
    @POST("message-center/message-center/api/v1/car-message")
    Flowable<BaseModel> sendToCar(@Body RequestBody requestBody);

    /**
     * Reads the reminder config for a hash; putCarLastKilometerConfig below uses the same path.
     */
    @GET("vehicle-center/v1/vehicle/sendToCar/config")
    Flowable<CarRemindConfig> getCarLastKilometerConfig(
            @Query("hash") String hash
    );

    /**
     * Sends only the hash query with PUT and no body, yet returns the config model.
     */
    @PUT("vehicle-center/v1/vehicle/sendToCar/config")
    Flowable<CarRemindConfig> putCarLastKilometerConfig(
            @Query("hash") String hash
    );

    /**
     * Both values are queries; getCarJourneyList also takes energyType and vin together.
     */
    @GET("vehicle-journey/v1/vehicle/journey/getJourneySwitch")
    Flowable<CarJourneySwitch> getCarJourneySwitch(@Query("energyType") String energyType, @Query("vin") String vin);

    /**
     * Writes the switch state read by getCarJourneySwitch, with the new values in the posted body.
     */
    @POST("vehicle-journey/v1/vehicle/journey/updateJourneySwitch")
    Flowable<BaseModel> configJourneySwitch(@Body RequestBody requestBody);

    /**
     * Authorization details are taken wholly from the caller's body.
     */
    @POST("user-vehicle-lifecycle/v1/vehilces/authorized")
    Flowable<BaseModel> authorized(@Body RequestBody requestBody);

    /**
     * Push binding data goes in the body; only a BaseModel comes back.
     */
    @POST("message-push/bind")
    Flowable<BaseModel> bindPush(@Body RequestBody requestBody);

    /*扫码登录车机*/
    @POST("user-center/v1/login/QRcode")
    Flowable<BaseModel> vehicleLogin(@Body RequestBody requestBody);
}
