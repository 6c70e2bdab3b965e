/*
 * Backs the consent list screen by building multipart form parts from the paging and filter
 * arguments, joining proof ids for the batch lookup, sending batch signatures as a JSON body, and
 * downloading voice files directly over HttpURLConnection. Each Retrofit call reads the token
 * stored under TOKEN at call time, and every form part uses the media type field that onDestroy
 * clears.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.ConsentResponse;
import com.torromex.nurse.mvp.contract.IConsentContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ConsentModel implements IConsentContract.IConsentModel{

    MediaType mMediaType = MediaType.parse("multipart/form-data");

    public void onDestroy() {
        this.mMediaType = null;
    }

    @Override
    public Observable<ConsentResponse> getConsentData(int pageNo, String userId, int pageSize, int type,String name,int idcardType) {
        // Each argument is sent as its own text part, with ints converted through String.valueOf,
        // so pageNo 2 becomes the part "2".
        RequestBody cpageNo = RequestBody.create(String.valueOf(pageNo), mMediaType);
        RequestBody cUserId = RequestBody.create(userId, mMediaType);
        RequestBody cpageSize = RequestBody.create(String.valueOf(pageSize), mMediaType);
        RequestBody atype = RequestBody.create(String.valueOf(type), mMediaType);
        RequestBody cname = RequestBody.create(name, mMediaType);
        RequestBody idcard = RequestBody.create(String.valueOf(idcardType), mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getInformData(SPUtil.get("TOKEN", String.class),cpageNo,cUserId,cpageSize,atype,cname,idcard);
    }

    @Override
    public Observable<byte[]> downloadVoice(String path) {
        // The blocking download runs inside map, so it only starts on subscription and runs on the
        // subscriber's scheduler.
        return Observable.just(path).map(this::download);
    }

    @Override
    public Observable<BatchP1Response> getBatchP1Sign(String userId, List<String> proofIds) {
        RequestBody cUserId = RequestBody.create(userId, mMediaType);
        // Every id is followed by a comma, trailing comma included: ["a","b"] becomes "a,b," and
        // an empty list gives an empty part.
        StringBuilder ids=new StringBuilder();
        for (String id:proofIds){
            ids.append(id).append(",");
        }
        RequestBody cids = RequestBody.create(ids.toString(), mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getBatchConsentSign(SPUtil.get("TOKEN", String.class),cUserId , cids);
    }

    @Override
    public Observable<BaseResponse> batchP1Sign(List<BatchP1Response.P1Sign> list) {
        // The list is wrapped in an Original object, which fastjson then serialises as the UTF-8
        // JSON request body instead of form parts.
        BatchP1Response.Original original=new BatchP1Response.Original();
        original.setData(list);
        RequestBody body=RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),JSON.toJSONString(original));
        return RetrofitUtils.getRetrofit().create(Api.class).batchConsentData(SPUtil.get("TOKEN", String.class), body);
    }


    private byte[] download(String path) {
        byte[] data=null;
        try{
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(false); //不缓存
            conn.connect();
            // Only status 200 reads the body. Any other status, or any exception along the way,
            // leaves data null; in the exception case the stack trace is printed before null is
            // returned.
            if(conn.getResponseCode() == 200){
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies the stream in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    out.write(buffer,0,len);
                }
                data=out.toByteArray();
                out.close();
                inputStream.close();
            }
            conn.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }
}
