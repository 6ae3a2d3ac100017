/*
 * Declares Retrofit calls to the remote-command service, each returning an RxJava Flowable of a
 * parsed model. It fetches a vehicle's command dictionary by vin, on the original and v2 paths. It
 * sends a command with token and appId headers and a raw request body, again in two path versions.
 * It also reads the execution status of a sent command by sendId.
 */
package com.nx.kv.remote.http;

import com.nx.kv.remote.model.RemoteCmdListModel;
import com.nx.kv.remote.model.RemoteListModel;
import com.nx.kv.remote.model.RemoteSendModel;
import com.nx.kv.remote.model.RemoteStatusModel;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL it was configured
 * with.
 */
public interface ApiService {
    // 获取远程命令字典
    @GET("remote-service/getCmdDic")
    Flowable<RemoteListModel> getRemoteList(
            @Query("vin") String vin
    );

    // 获取远程命令字典(v2)
    @GET("remote-service/v2/getCmdDic")
    Flowable<RemoteCmdListModel> getRemoteCmdList(
            @Query("vin") String vin
    );

    // 发送远程命令,post请求
    @POST("remote-service/sendCommandApp")
    Flowable<RemoteSendModel> sendRemoteCommend(
            @Header("token") String token,
            @Header("appId") String appId,
            @Body RequestBody body
    );

    // 发送远程命令,post请求
    @POST("remote-service/v2/sendCommandApp")
    Flowable<RemoteSendModel> sendRemoteCommendV2(
            @Header("token") String token,
            @Header("appId") String appId,
            @Body RequestBody body
    );

    // 获取远程命令执行状态
    @GET("remote-service/findSendCommandStatus")
    Flowable<RemoteStatusModel> getRemoteStatus(
            @Query("sendId") String sendId
    );
}
