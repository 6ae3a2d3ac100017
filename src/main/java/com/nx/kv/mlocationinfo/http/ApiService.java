/*
 * Retrofit endpoints for vehicle fences and administrative divisions: creating, modifying,
 * deleting and paging fences, and fetching a division list. Each method returns a cold Flowable,
 * so Retrofit sends the request only when it is subscribed. That Flowable emits the parsed
 * response once and completes. Fence create and modify bodies are prebuilt RequestBody objects, so
 * their encoding and fields are set by the caller.
 */
package com.nx.kv.mlocationinfo.http;

import com.nx.kv.mlocationinfo.model.CityListModel;
import com.nx.kv.mlocationinfo.model.CreateFenceModel;
import com.nx.kv.mlocationinfo.model.FenceListModel;
import com.nx.kv.projectstructureutils.base.model.BaseModel;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * 新建围栏
     */
    @POST("fence/api/v1")
    Flowable<CreateFenceModel> createCarFence(
            @Body RequestBody requestBody);

    /**
     * 修改围栏
     */
    @PUT("fence/api/v1/{fenceId}")
    Flowable<BaseModel> modifyCarFence(
            @Path("fenceId") String fenceNo,
            @Body RequestBody requestBody);

    /**
     * 删除围栏
     */
    @DELETE("fence/api/v1/{fenceId}")
    Flowable<BaseModel> deleteCarFence(
            @Path("fenceId") String fenceNo);

    /*获取车辆围栏列表*/
    @GET("fence/api/v1")
    Flowable<FenceListModel> getCarFenceList(@Query("type") String usePageView,//过滤参数
                                             @Query("name") String name,//过滤参数
                                             @Query("pageIndex") int pageIndex,//过滤参数
                                             @Query("pageSize") int pageSize,
                                             @Query("vin") String vin,
                                             @Query("systemType") String systemType,
                                             @Query("hash") String hash);

    /**
     * The query string is fixed in the relative URL, so every call sends parentId=0 and sub=1 and
     * the method takes no arguments to change them.
     */
    @GET("common-data/v1/divisions?parentId=0&sub=1")
    Flowable<CityListModel> getCityList();
}
