/*
 * Checks rules of shared library code with no screen flow around them. First, the masking helpers
 * must keep only the ends of phone numbers, ID numbers and names. Second, the presenter's error
 * handler must send an unauthorised reply to the login screens and pass every other failure to the
 * view as text. Third, both JSON converter factories must read only a whole JSON document, refuse
 * anything else with code 700, and write bodies back as UTF-8 JSON.
 */
package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.mvp.IContract;
import cn.com.torromex.util.ScriptUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.mvp.model.ServerModel;
import com.torromex.nurse.mvp.ui.activity.LoginActivity;
import com.torromex.nurse.mvp.ui.activity.LoginBridgeActivity;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit2.Converter;

/** Rules of the shared classes that jobs rest on. */
public class RulesTest extends AppRunner {

    @Test
    public void maskingKeepsOnlyTheEnds() {
        // An 11-digit phone keeps its first 3 and last 4 digits and masks the 4 between; the
        // 18-character ID below keeps 3 and 4 and masks 11.
        assertEquals("138****0001", ScriptUtil.phoneNumberD("13800000001"));
        assertEquals("110***********1234", ScriptUtil.idNumberD("110101199001011234"));
        // A two-character name keeps only its first character. Longer names keep the first and
        // last and mask one character per middle one. A single character comes back unchanged.
        assertEquals("张*", ScriptUtil.realNameD("张华"));
        assertEquals("欧*锋", ScriptUtil.realNameD("欧阳锋"));
        assertEquals("欧**锋", ScriptUtil.realNameD("欧阳小锋"));
        assertEquals("王", ScriptUtil.realNameD("王"));
    }

    /** A view that records what the presenter's error handler tells it. */
    private static class View implements IContract.IView {
        /**
         * setup() takes the activity through create, start and resume, so isFinishing() can later
         * show whether the error handler closed it.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> errors = new ArrayList<>();

        public void showLoading(boolean loading, String msg) {
        }

        public void dissLoading() {
        }

        public void onError(String msg) {
            errors.add(msg);
        }

        public Activity getActivity() {
            return activity;
        }

        public boolean isViewAttached() {
            return true;
        }
    }

    private static class Presenter extends BasePresenter<View, IContract.IModel> {
        /**
         * Exposes the base presenter's protected error consumer, so a test can feed it any
         * Throwable directly instead of through a failing request.
         */
        void fail(Throwable t) throws Throwable {
            mErrorHander.accept(t);
        }
    }

    @Test
    public void unknownTokenOpensLoginAndOtherErrorsReachTheView() throws Throwable {
        useStandIns();
        HospitalResponse.Hospital hospital = new ServerModel().getHospital().blockingFirst().getBody().get(0);
        // Retrofit refuses a base URL that does not end in "/", so the slash is added only when
        // the hospital's nurse server address lacks it.
        RetrofitUtils.changeDomain(hospital.getNurseServer().endsWith("/") ? hospital.getNurseServer() : hospital.getNurseServer() + "/");
        Throwable unauthorised = null;
        // The request with an unknown token is expected to fail; its Throwable is kept as the real
        // unauthorised error the handler must recognise.
        try {
            RetrofitUtils.getRetrofit().create(Api.class).getUserInfo("no-such-token", "N1001", "").blockingFirst();
        } catch (Throwable t) {
            unauthorised = t;
        }
        View view = new View();
        Presenter presenter = new Presenter();
        presenter.inject(view, null);
        presenter.fail(unauthorised);
        // For this error the handler finishes the current activity and starts the bridge screen,
        // then login, and reports nothing through onError.
        assertTrue(view.activity.isFinishing());
        assertEquals(LoginBridgeActivity.class, next().getClass());
        assertEquals(LoginActivity.class, next().getClass());
        assertTrue(view.errors.isEmpty());

        // An ApiException reaches the view with its own message. A connection failure reaches it
        // with a prefix, for example "refused" becomes "服务器异常:refused".
        presenter.fail(new ApiException(6122, "验证码错误"));
        presenter.fail(new java.net.ConnectException("refused"));
        assertEquals(List.of("验证码错误", "服务器异常:refused"), view.errors);
    }

    @Test
    public void convertersParseWholeJsonAndRefuseTheRest() throws Exception {
        // The library's factory and the app's own factory are held to the same rules, so the loop
        // runs every assertion against each.
        List<Converter.Factory> factories = List.of(cn.com.torromex.http.factory.ResultConverter.create(),
                com.torromex.nurse.http.factory.ResultConverter.create());
        for (Converter.Factory factory : factories) {
            @SuppressWarnings("unchecked")
            Converter<ResponseBody, BaseResponse> in = (Converter<ResponseBody, BaseResponse>)
                    factory.responseBodyConverter(BaseResponse.class, new Annotation[0], null);
            BaseResponse ok = in.convert(json("{\"result_code\":6122,\"result_msg\":\"验证码错误\",\"success\":false}"));
            assertEquals(6122, ok.getResult_code());
            assertEquals("验证码错误", ok.getResult_msg());
            // Three inputs each factory must refuse: truncated JSON, two documents back to back
            // (trailing data after a whole one), and an HTML error page.
            for (String bad : new String[]{"{\"result_code\":", "{\"result_code\":0} {\"result_code\":1}", "<html>502</html>"}) {
                try {
                    in.convert(json(bad));
                    // fail() throws an AssertionError, not an ApiException, so the catch below
                    // cannot swallow an input that was wrongly accepted.
                    fail("accepted " + bad);
                } catch (ApiException e) {
                    assertEquals(700, e.getCode());
                }
            }
            @SuppressWarnings("unchecked")
            Converter<BaseResponse, RequestBody> out = (Converter<BaseResponse, RequestBody>)
                    factory.requestBodyConverter(BaseResponse.class, new Annotation[0], new Annotation[0], null);
            Buffer sent = new Buffer();
            RequestBody body = out.convert(ok);
            body.writeTo(sent);
            assertEquals("application/json; charset=UTF-8", body.contentType().toString());
            assertTrue(sent.readUtf8().contains("\"result_msg\":\"验证码错误\""));
        }
    }

    /**
     * Wraps text as a response body with the same JSON media type the converters produce, as a
     * server reply would arrive.
     */
    private static ResponseBody json(String text) {
        return ResponseBody.create(text, MediaType.get("application/json; charset=UTF-8"));
    }
}
