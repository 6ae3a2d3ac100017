/*
 * Declares the app's HTTP calls as a Retrofit interface, with one method per endpoint across the
 * user-vehicle-lifecycle, maintenance-service, vehicle-center, file-service, message-center,
 * remote-service and vehicle-journey path prefixes. None of these paths starts with a slash, so
 * Retrofit resolves each one against the base URL of whatever Retrofit instance builds this
 * interface. Every method returns an RxJava Flowable, so that instance must have an RxJava call
 * adapter registered, and the request goes out when the Flowable is subscribed. Callers build each
 * RequestBody themselves, so the JSON shape of a POST or PUT body is fixed at the call site and
 * not here.
 */
package com.nx.isuzu.http

import com.nx.isuzu.model.AppealCarModel
import com.nx.isuzu.model.AppealModel
import com.nx.isuzu.model.AuthorizedListModel
import com.nx.isuzu.model.CarInfoModel
import com.nx.isuzu.model.CheckInfo
import com.nx.isuzu.model.CheckVinModel
import com.nx.isuzu.model.DealerListModel
import com.nx.isuzu.model.DealerRangeInfoModel
import com.nx.isuzu.model.FittingDetailModel
import com.nx.isuzu.model.FittingModel
import com.nx.isuzu.model.HandleBookModel
import com.nx.isuzu.model.InfoCenterDetailModel
import com.nx.isuzu.model.InfoListByTypeModel
import com.nx.isuzu.model.InfoReadCountModel
import com.nx.isuzu.model.JourneyDataModel
import com.nx.isuzu.model.MaintainDetailModel
import com.nx.isuzu.model.MaintenanceBookModel
import com.nx.isuzu.model.MaintenanceHistoryListModel
import com.nx.isuzu.model.MaintenanceProcessModel
import com.nx.isuzu.model.MallConfigModel
import com.nx.isuzu.model.MessageInfoListModel
import com.nx.isuzu.model.MessageModel
import com.nx.isuzu.model.MessageUnRead
import com.nx.isuzu.model.OtaCmdResponse
import com.nx.isuzu.model.OtaTaskModel
import com.nx.isuzu.model.PhotoListModel
import com.nx.isuzu.model.SaveUserVehicleModel
import com.nx.isuzu.model.UploadMaintenanceModel
import com.nx.isuzu.model.VehicleCheckHistory
import com.nx.kv.projectstructureutils.base.model.BaseModel

import io.reactivex.Flowable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit produces the implementation at runtime through a proxy, so changing an annotation or a
 * parameter type changes the request on the wire without any other code changing.
 */
interface ApiService {
//   授权
    @POST("user-vehicle-lifecycle/v1/vehilces/authorized")
    fun authrized(@Body requestBody: RequestBody) :Flowable<BaseModel>
    /**
     * Retrofit leaves a nullable query parameter out of the URL when its value is null, so passing
     * only hash sends just ?hash=… with no paging fields.
     */
    @GET("user-vehicle-lifecycle/v1/vehilces/authorized")
    fun getAuthrizes(@Query("hash") hash:String?,@Query("pageIndex") pageIndex:Int?,@Query("pageSize") pageSize:Int?) :Flowable<AuthorizedListModel>

    /**
     * Retrofit rejects a null path value. Both vin and mobile are non-null here, and each fills
     * one path segment of the URL.
     */
    @DELETE("user-vehicle-lifecycle/v1/vehilces/authorized/{vin}/auth/{mobile}")
    fun cancelAuth(@Path("vin") vin :String,@Path("mobile") mobile:String) :Flowable<BaseModel>

    //   上传维修保养信息
    @POST("maintenance-service/v1/subscribeMaintenance")
    fun uploadMaintenanceInfo(@Body requestBody: RequestBody) :Flowable<UploadMaintenanceModel>
    //  手册
    @GET("maintenance-service/v1/handbook")
    fun getHandBook(@Query("status") status:String?,@Query("hash") hash:String?,
                    @Query("pageIndex") pageIndex:String?,@Query("pageSize") pageSize:String?) :Flowable<HandleBookModel>
    //  质保手册
    @GET("maintenance-service/v1/warranty/handbook")
    fun getWarrantyHandBook(@Query("status") status:String?,@Query("hash") hash:String?,
                    @Query("pageIndex") pageIndex:String?,@Query("pageSize") pageSize:String?) :Flowable<HandleBookModel>
    //  校验vin码
    @GET("user-vehicle-lifecycle/v1/vehilces/ownerInfo")
    fun checkVinInfo(@Query("vin") vin:String?,@Query("hash") hash:String?) :Flowable<CheckVinModel>

    /**
     * This is the v2 variant of checkVinInfo. It also takes a header that Retrofit adds only when
     * the value passed is non-null, so passing null sends the same request as v1 apart from the
     * path.
     */
    @GET("user-vehicle-lifecycle/v2/vehilces/ownerInfo")
    fun checkVinInfo2(@Query("vin") vin:String?,@Query("hash") hash:String?,
                      @Header("isuzu-suppress-error-toast") suppressErrorToast:String?,
    ) :Flowable<CheckVinModel>

    //授权上传文件
    @POST("user-vehicle-lifecycle/v1/vehilces/appeal")
    fun appealCar(@Body requestBody: RequestBody): Flowable<AppealCarModel>
    /**
     * appealId is nullable in Kotlin, but Retrofit throws if a path value is null, so callers must
     * supply it.
     */
    @GET("user-vehicle-lifecycle/v1/vehilces/appeal/{appealId}")
    fun getAppealDetail(@Path("appealId") appealId:String?) :Flowable<AppealModel>

    //删除申证
    @DELETE("user-vehicle-lifecycle/v1/vehilces/appeal/{appealId}")
    fun cancelAppealCar(@Path("appealId") appealId: String?): Flowable<BaseModel>

    //   保养详情
    @GET("maintenance-service/v1/getMaintainDetailedInfo/{maintainId}")
    fun getMaintenanceDetail(@Path("maintainId") maintainId: String?): Flowable<MaintainDetailModel>
    /**
     * Passing vin = null together with keyWord = "oil" sends only keyWord, pageIndex and pageSize.
     */
    @GET("maintenance-service/v1/parts/user")
    fun getMaintenanceFitting(@Query("keyWord") keyWord:String?,@Query("pageIndex") pageIndex:Int?,@Query("pageSize") pageSize:Int?,@Query("vin") vin:String?) : Flowable<FittingModel>

    /**
     * The part is chosen by the partsId query parameter and not by a path segment, unlike most
     * detail lookups here.
     */
    @GET("maintenance-service/v1/parts")
    fun getMaintenanceFittingDetail(@Query("partsId") partsId:String?) : Flowable<FittingDetailModel>

    /**
     * latitude and longitude are non-null Doubles, so they are always sent, while every other
     * query field and the header are dropped when null. For example, latitude 31.2 and longitude
     * 121.4 with only pageIndex 1 give ?latitude=31.2&longitude=121.4&pageIndex=1.
     */
    @GET("vehicle-center/v1/dealer")
    fun getDealListInfo(@Query("status") status:String?,@Query("keyWord") keyWord:String?,@Query("dealerType") dealerType:String?,
                        @Query("latitude") latitude:Double,@Query("longitude") longitude:Double,
                        @Query("pageIndex") pageIndex:Int?,@Query("pageSize") pageSize:Int?,@Query("cityName")cityName:String?,
                        @Query("maintainFlag")maintainFlag:String?,
                        @Header("isuzu-suppress-error-toast") suppressErrorToast: String?,
    ) : Flowable<DealerListModel>

    /**
     * Coordinates and distance are passed as Strings here, unlike the Doubles in getDealListInfo,
     * so the caller controls their formatting.
     */
    @GET("vehicle-center/v1/dealer/getDealerByRange")
    fun getDealerRangeInfo(@Query("status") status:String?,@Query("latitude") latitude:String?,@Query("longitude") longitude:String?, @Query("distance") distance:String?,@Query("keyWord") keyWord:String?
                    ,@Query("pageIndex") pageIndex:Int?,@Query("pageSize") pageSize:Int?) : Flowable<DealerRangeInfoModel>

    /**
     * Only hash identifies the request, and a null hash sends the request with no query string at
     * all.
     */
    @GET("maintenance-service/v1/progress")
    fun getMaintenanceProcess(@Query("hash") hash:String?) : Flowable<MaintenanceProcessModel>

//   之前的保养里程
    @GET("maintenance-service/v1/getMaintainInfoList")
    fun getMaintenanceHistoryList(@Query("hash") hash:String?,@Query("status") status:String?,@Query("latelyFlag") latelyFlag:Boolean?,@Query("pageIndex") pageIndex:Int?,@Query("pageSize") pageSize:Int?) : Flowable<MaintenanceHistoryListModel>


    /**
     * The mileage fills a path segment and vin is sent as a query. For example, mileage "5000"
     * with vin "V1" requests …/getHandbookInfo/5000?vin=V1.
     */
    @GET("maintenance-service/v1/maintainProgram/getHandbookInfo/{mileage}")
    fun getMaintenanceBook(@Path("mileage") mileage: String?,@Query("vin") vin:String?): Flowable<MaintenanceBookModel>

    /**
     * Returns vehicle data looked up by vin alone.
     */
    @GET("vehicle-center/v1/vehicle/byParam")
    fun getCarInfo(@Query("vin") vin:String?): Flowable<CarInfoModel>


    //取消保养
    @POST("maintenance-service/v1/maintenanceConfirm/{maintainId}")
    fun cancelMaintenance(@Path("maintainId") maintainId:String?,@Body requestBody: RequestBody): Flowable<BaseModel>
    //保养评论
    @POST("maintenance-service/v1/maintenanceEvaluation/{maintainId}")
    fun commentMaintenance(@Path("maintainId") maintainId:String?,@Body requestBody: RequestBody): Flowable<BaseModel>

    //解绑车辆
    @HTTP(method = "DELETE", path = "user-vehicle-lifecycle/v1/vehilces/saveUserVehicle/{bindId}", hasBody = true)
    fun unBindCar(@Path("bindId") bindId:String?,@Body requestBody: RequestBody): Flowable<BaseModel>

    //绑定车辆
    @POST("user-vehicle-lifecycle/v1/vehilces/saveUserVehicle")
    fun bindCarInfo(@Body requestBody: RequestBody): Flowable<SaveUserVehicleModel>

    /**
     * status is a Boolean, so Retrofit writes it into the query as the text true or false.
     */
    @GET("file-service/v1/carousel")
    fun getPhotoListInfo(@Query("status") status:Boolean?,@Query("pageIndex") pageIndex:Int?,@Query("pageSize") pageSize:Int?) : Flowable<PhotoListModel>

    /**
     * The PUT carries no body. Only the id in the path identifies the carousel entry.
     */
    @PUT("file-service/v1/carousel/click/{carouselId}")
    fun doInLoop(@Path("carouselId") carouselId :String?) :Flowable<BaseModel>

    /**
     * Pairs a path id with a caller-built body, so the body format must match what the server
     * expects for this vehicle.
     */
    @PUT("vehicle-center/v1/vehicle/{vehicleId}")
    fun setLicensePlate(@Path("vehicleId") vehicleId :String?,@Body requestBody: RequestBody) :Flowable<BaseModel>
    //信息中心
    @PUT("message-center/message-center/api/v1/message-requests/is_read/all")
    fun clearUnreadMessages(@Query("hash") hash :String?) :Flowable<BaseModel>

    /**
     * A list query repeats the parameter once per element, so vins ["A", "B"] becomes
     * vins=A&vins=B, and an empty list adds no vins parameter.
     */
    @GET("message-center/message-center/api/v1/message-request/v3")
    fun getMessageListInfo(@Query("hash") hash :String?,@Query("vins") vins :List<String>?,
                               @Query("pageIndex") pageIndex :Int?, @Query("pageSize") pageSize :Int?,
                               @Query("messageType") messageType: String?) :Flowable<MessageInfoListModel>

    // 问题反馈
    @POST("file-service/v1/users/feedback")
    fun submitFeedback(@Body contentBody: RequestBody): Flowable<BaseModel>

    /**
     * Same bodiless PUT pattern as doInLoop, keyed by partsId.
     */
    @PUT("maintenance-service/v1/parts/click/{partsId}")
    fun addPartsClick(@Path("partsId") partsId :String?) :Flowable<BaseModel>

    /**
     * A single message is looked up by path id plus hash and receiverId queries.
     */
    @GET("message-center/message-center/api/v1/message-request/{messageRequestId}")
    fun getMessageDetailInfo(@Path("messageRequestId") messageRequestId :String?,@Query("hash") hash :String?,@Query("receiverId") receiverId :String?): Flowable<InfoCenterDetailModel>
    /**
     * Both parameters are non-null Strings, so vin and taskId are always present in the query.
     */
    @GET("remote-service/vehiclehealth")
    fun getVehicleHealthData(@Query("vin") vin :String,@Query("taskId") taskId :String): Flowable<VehicleCheckHistory>
    /**
     * The request is a GET even though the path names a send action, so no body can be attached.
     */
    @GET("remote-service/vehiclehealth/sendVehicleHealth/{vin}")
    fun sendVehicleHealth(@Path("vin")vin:String) :Flowable<CheckInfo>
    /**
     * vin is nullable here, but Retrofit throws on a null path value before any request is made.
     */
    @GET("remote-service/ota-api/{vin}")
    fun checkNewOtaVersion(@Path("vin")vin:String?) :Flowable<OtaTaskModel>

    @Multipart
    @POST("file-service/v1/fileOperation/upload")
    fun uploadLogFile(@Part parts: List<MultipartBody.Part>): Flowable<BaseModel>

    /**
     * The body is passed through as built by the caller, and the response is parsed as
     * OtaCmdResponse instead of BaseModel.
     */
    @POST("remote-service/ota-api/upgrade/exec")
    fun sendOtaUpgradeCmd(@Body cmdBody: RequestBody): Flowable<OtaCmdResponse>

    /**
     * startTime and endTime are sent as opaque strings, and either one is omitted when null.
     */
    @GET("vehicle-journey/v1/vehicle/journey/getJourneyData/{vin}")
    fun getJourneyData(@Path("vin") vin: String?, @Query("startTime")startTime : String?,
                       @Query("endTime") endTime : String?): Flowable<JourneyDataModel>

//      删除message
    @DELETE("message-center/message-center/api/v1/message-request/{messageRequestId}/delete")
    fun deleteMessage(@Path("messageRequestId") messageRequestId :String?,@Query("hash") hash :String?,@Query("receiverId") receiverId :String?): Flowable<BaseModel>

    /**
     * modelCode is the only selector for the mall configuration.
     */
    @GET("vehicle-center/v1/model/mall_config")
    fun getMallConfig(@Query("modelCode")modelCode :String?): Flowable<MallConfigModel>

    /**
     * This is the v2 unread count, keyed by hash, while the v3 variant below is keyed by vin.
     */
    @GET("message-center/message-center/api/v1/message-requests/is_read/count/v2")
    fun getReadCount(@Query("hash")hash :String?): Flowable<InfoReadCountModel>

    /**
     * Takes no parameters, so the response depends only on the request itself and any headers the
     * Retrofit client adds.
     */
    @GET("message-center/message-center/api/v1/message-requests/messageType")
    fun getMessageListByType(): Flowable<InfoListByTypeModel>

    /**
     * vin is non-null, so the query always carries it.
     */
    @GET("message-center/message-center/api/v1/message-requests/is_read/count/v3")
    fun getUnReadMessageCount(@Query("vin")vin :String): Flowable<MessageUnRead>

    /**
     * Shares its path with getMessageListInfo, but all of its parameters are non-null, so each one
     * is always sent. messageType is an Int here instead of a String.
     */
    @GET("message-center/message-center/api/v1/message-request/v3")
    fun getMessageListInfoV3(@Query("messageType") messageType: Int,
                             @Query("pageIndex") pageIndex :Int, @Query("pageSize") pageSize :Int,
                             @Query("hash") hash :String): Flowable<MessageModel>

    /**
     * Same endpoint as deleteMessage, but the ids are Long. Retrofit converts the path value with
     * toString, so 42L becomes the segment 42.
     */
    @DELETE("message-center/message-center/api/v1/message-request/{messageRequestId}/delete")
    fun deleteMessageV3(@Path("messageRequestId") messageRequestId :Long?,@Query("hash") hash :String?,@Query("receiverId") receiverId :Long?): Flowable<BaseModel>

    /**
     * Same endpoint as getMessageDetailInfo, but the response is parsed only as BaseModel, so any
     * fields outside BaseModel are not read.
     */
    @GET("message-center/message-center/api/v1/message-request/{messageRequestId}")
    fun getMessageDetailInfoV3(@Path("messageRequestId") messageRequestId :Long?,@Query("hash") hash :String?,@Query("receiverId") receiverId :Long?): Flowable<BaseModel>
}
