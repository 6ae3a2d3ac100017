package com.nx.kv.thirdpartyutils.download.service;

import com.nx.kv.thirdpartyutils.download.bean.CommonUrlBean;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The file service call of the download helpers; the same endpoint as the user centre's
 * ApiService.getBucketImage.
 */
public interface NetApiService {
    /** The readable address of a private bucket file. */
    @GET("file-service/v1/fileOperation/private")
    Flowable<CommonUrlBean> getBucketImage(@Query("path") String path);
}
