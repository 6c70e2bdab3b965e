/*
 * Base presenter that holds the view, the model and the current Rx subscription. It supplies a
 * shared error consumer that turns failures into messages on the view. On HTTP 401 it sends the
 * user to face, fingerprint or password login, depending on the saved biometric data. inject must
 * run before a subclass uses mIModel or mIView. onDestroy cancels the tracked subscription,
 * destroys the model and drops all references.
 */
package com.torromex.nurse.mvp.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;

import com.google.gson.JsonParseException;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.mvp.ui.activity.FaceLoginActivity;
import com.torromex.nurse.mvp.ui.activity.FingerLoginActivity;
import com.torromex.nurse.mvp.ui.activity.LoginActivity;
import cn.com.torromex.util.SPUtil;
import com.torromex.nurse.util.UiConfigUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.HttpException;

public abstract class TokenPresenter<V extends IContract.IView, M extends IContract.IModel> implements IPresenter {
  /**
   * Subclasses store their latest subscription here. Only one is tracked at a time, and it is the
   * one onDestroy cancels.
   */
  protected Disposable           mRxDispos;
  protected M                    mIModel;
  protected V                    mIView;
  protected Consumer<Throwable>  mErrorHander = new Consumer<Throwable>() {
    @Override
    public void accept(Throwable throwable) {
      Log.e("error",throwable.toString());
      // The view has already been released by onDestroy, so the error is only logged.
      if(mIView==null){
        return;
      }
      mIView.dissLoading();
      // ApiException text is shown as is, while every other type is shown with a category prefix
      // followed by its toString.
      if (throwable instanceof ApiException) {
        mIView.onError(throwable.getMessage());
      } else if (throwable instanceof ConnectException) {
        mIView.onError("服务器异常:" + throwable.toString());
      } else if (throwable instanceof HttpException) {
        HttpException httpException = (HttpException) throwable;
        if (httpException.code() == 401) {
          mIView.onError("登录已过期,请重新登录");
          try {
            // Face login is chosen over fingerprint when both are possible. Either one needs
            // biometric login enabled, a stored PIN for that method, and a saved nonce with a
            // non-empty nonce and phone. Otherwise the password login screen opens.
            String facePin = SPUtil.get(Config.getFacePin(), String.class);
            String fingerPin = SPUtil.get(Config.getFingerPin(), String.class);
            BiometricNonce biometricNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
            if (UiConfigUtil.isBiometricLogin() && !TextUtils.isEmpty(facePin) && biometricNonce != null && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone())) {
              mIView.getActivity().startActivity(new Intent(mIView.getActivity(), FaceLoginActivity.class));
            } else if (UiConfigUtil.isBiometricLogin() && !TextUtils.isEmpty(fingerPin) && biometricNonce != null && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone())) {
              mIView.getActivity().startActivity(new Intent(mIView.getActivity(), FingerLoginActivity.class));
            } else {
              LoginActivity.start(mIView.getActivity(), "登录已过期,请重新登录");
            }
          } catch (Exception e) {
            // Any failure while reading the saved values or opening a biometric screen falls back
            // to the password login screen.
            LoginActivity.start(mIView.getActivity(), "登录已过期,请重新登录");
          }
        } else if (httpException.code() == 502) {
          mIView.onError("服务器异常:" + throwable.toString());
        } else {
          mIView.onError("HTTP异常:" + throwable.toString());
        }
      } else if(throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException){
        mIView.onError("连接超时:" + throwable.toString());
      } else if(throwable instanceof JsonParseException){
        mIView.onError("解析异常:" + throwable.toString());
      } else {
        mIView.onError("未知异常:" + throwable.toString());
      }
    }
  };

  public void inject(V view, M model) {
    mIView = view;
    mIModel = model;
  }

  @Override
  public void onDestroy() {
    // Disposes only a subscription that is still live, then forgets it.
    if (mRxDispos != null && !mRxDispos.isDisposed()) {
      mRxDispos.dispose();
      mRxDispos = null;
    }

    // The model gets its own onDestroy before it is released.
    if (mIModel != null) {
      mIModel.onDestroy();
      mIModel = null;
    }
    if(mErrorHander!=null){
      mErrorHander=null;
    }
    if(mIView!=null){
      mIView=null;
    }
  }

}
