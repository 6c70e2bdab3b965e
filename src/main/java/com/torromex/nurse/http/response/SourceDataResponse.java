/*
 * Holds a paged list of source-data records that arrives under body, with paging values and every
 * record field kept as strings. Each SourceData record derives its sign-button title, background
 * drawable and text color from processStatus, plus whether the current user signs next. All four
 * derived methods use the same test: processStatus is "1" or "3". A change to that status rule
 * must be made in all four so they stay consistent.
 */
package com.torromex.nurse.http.response;

import android.graphics.Color;

import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.R;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 原始数据
 */
@Getter
@Setter
@ToString
public class SourceDataResponse extends BaseResponse {

    private Body body;

    @Getter
    @Setter
    @ToString
    public static class Body implements Serializable {
        /**
         * Paging values are strings here, so callers must parse them before doing arithmetic.
         */
        private String pageAt;
        private String pageSize;
        private String totalPage;
        private String totalRow;
        private List<SourceData> list;
    }

    @Getter
    @Setter
    @ToString
    public static class SourceData implements Serializable {
        private String id;
        private String nurseNo;
        private String docTypeId;
        private String docTypeName;
        private String createTime;
        private String hash;
        private String patientName;
        private String patientAge;
        private String patientSex;
        private String patientCardNo;
        private String date;
        private String status;
        private String appId;
        private String dataType;
        private String nurseName;
        private String docTypeCode;
        /**
         * Lombok drops the is prefix for boolean fields, so the accessors are isChecked and
         * setChecked.
         */
        private boolean isChecked;
        private String p1;
        private String processStatus;

        /**
         * When processStatus is "1" or "3" it returns "待他签署"; any other value returns "待我签署". Null
         * also gives "待我签署", because the constant is the receiver of equals.
         */
        public String getSignTitleName() {
            if ("1".equals(processStatus)|| "3".equals(processStatus)){
                return "待他签署";
            }else {
                return "待我签署";
            }
        }

        /**
         * This uses the same status test as getSignTitleName. Status "3" picks the gray drawable,
         * and status "2" or null picks the submit drawable.
         */
        public int getSignBackDrawableId() {
            if ("1".equals(processStatus)|| "3".equals(processStatus)){
                return R.drawable.selector_corner_gray;
            }else {
                return R.drawable.selector_login_sumbit;
            }
        }
        /**
         * Color.parseColor runs on every call: gray #5E5E5E for status "1" or "3", white
         * otherwise.
         */
        public int getSignTextColor(){
            if ("1".equals(processStatus)|| "3".equals(processStatus)){
                return  Color.parseColor("#5E5E5E");
            }else {
                return  Color.parseColor("#FFFFFF");
            }
        }

        /**
         * This is the negation of the shared test, so it is true for null and for any status other
         * than "1" or "3".
         */
        public boolean isMeSign(){
            return !("1".equals(processStatus)|| "3".equals(processStatus));
        }
    }
}
