/*
 * Holds a list of Fence records as the response body. Each Fence carries scalar fields plus a
 * Circle object and a Polygon object, either of which may be null. All three nested types are
 * Serializable holders whose setters and getters store and return references unchanged. They do no
 * parsing: points, radius and times stay Strings. The toString methods chain downward: the
 * response prints the list, the list prints each Fence, and each Fence prints its Circle and
 * Polygon.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 获取电子围栏接口
 */
public class FenceResponse extends BaseResponse {


    /**
     * Both members are Strings, so any numeric meaning of radius or point is left to the caller to
     * parse; nothing here checks or converts them.
     */
    public static class Circle implements Serializable {
        private String radius;
        private String point;

        @Override
        public String toString() {
            // Unset members print as null, for example "FenceResponse.Circle(radius=null,
            // point=null)" for a freshly built Circle.
            return "FenceResponse.Circle(radius=" + this.getRadius() + ", point=" + this.getPoint() + ")";
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public void setRadius(String radius) {
            this.radius = radius;
        }

        public String getRadius() {
            return this.radius;
        }

        public String getPoint() {
            return this.point;
        }
    }


    /**
     * Holds at most four points, each in its own fixed String field; any point that is never set
     * stays null.
     */
    public static class Polygon implements Serializable {
        private String point1;
        private String point2;
        private String point3;
        private String point4;

        @Override
        public String toString() {
            // Prints the four points in order, point1 through point4, each as its raw String or as
            // null.
            return "FenceResponse.Polygon(point1=" + this.getPoint1() + ", point2=" + this.getPoint2() + ", point3=" + this.getPoint3() + ", point4=" + this.getPoint4() + ")";
        }

        public void setPoint1(String point1) {
            this.point1 = point1;
        }

        public void setPoint2(String point2) {
            this.point2 = point2;
        }

        public void setPoint3(String point3) {
            this.point3 = point3;
        }

        public void setPoint4(String point4) {
            this.point4 = point4;
        }

        public String getPoint1() {
            return this.point1;
        }

        public String getPoint2() {
            return this.point2;
        }

        public String getPoint3() {
            return this.point3;
        }

        public String getPoint4() {
            return this.point4;
        }
    }

    /**
     * Mixes types: fenceType and fenceRange are Integer, so they can be null when unset, while the
     * other scalars, deleted included, are Strings.
     */
    public static class Fence implements Serializable {
        private String id;
        private String fenceName;
        private Integer fenceType;
        private String fenceProvinceCity;
        private Integer fenceRange;
        private String fenceStatus;
        private String createTime;
        private String updateTime;
        private String deleted;
        private String fenceId;
        private String fencePoint;
        private String district;
        /**
         * circle and polygon are independent fields. No code here ties either one to fenceType or
         * checks that only one is set, so both may be null or both may be present.
         */
        private Circle circle;
        private Polygon polygon;

        @Override
        public String toString() {
            // Nested circle and polygon print through their own toString, giving for example
            // circle=FenceResponse.Circle(radius=..., point=...); an absent one prints as null.
            return "FenceResponse.Fence(id=" + this.getId() + ", fenceName=" + this.getFenceName() + ", fenceType=" + this.getFenceType() + ", fenceProvinceCity=" + this.getFenceProvinceCity() + ", fenceRange=" + this.getFenceRange() + ", fenceStatus=" + this.getFenceStatus() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", deleted=" + this.getDeleted() + ", fenceId=" + this.getFenceId() + ", fencePoint=" + this.getFencePoint() + ", district=" + this.getDistrict() + ", circle=" + this.getCircle() + ", polygon=" + this.getPolygon() + ")";
        }

        public void setCircle(Circle circle) {
            this.circle = circle;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setFenceId(String fenceId) {
            this.fenceId = fenceId;
        }

        public void setFenceName(String fenceName) {
            this.fenceName = fenceName;
        }

        public void setFencePoint(String fencePoint) {
            this.fencePoint = fencePoint;
        }

        public void setFenceProvinceCity(String fenceProvinceCity) {
            this.fenceProvinceCity = fenceProvinceCity;
        }

        /**
         * Accepts null because fenceRange is an Integer. A caller that unboxes getFenceRange()
         * into an int while it is null gets a NullPointerException.
         */
        public void setFenceRange(Integer fenceRange) {
            this.fenceRange = fenceRange;
        }

        public void setFenceStatus(String fenceStatus) {
            this.fenceStatus = fenceStatus;
        }

        /**
         * Stores the code as given; no range or set of allowed values is enforced here.
         */
        public void setFenceType(Integer fenceType) {
            this.fenceType = fenceType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPolygon(Polygon polygon) {
            this.polygon = polygon;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getId() {
            return this.id;
        }

        public String getFenceName() {
            return this.fenceName;
        }

        public Integer getFenceType() {
            return this.fenceType;
        }

        public String getFenceProvinceCity() {
            return this.fenceProvinceCity;
        }

        public Integer getFenceRange() {
            return this.fenceRange;
        }

        public String getFenceStatus() {
            return this.fenceStatus;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public String getDeleted() {
            return this.deleted;
        }

        public String getFenceId() {
            return this.fenceId;
        }

        public String getFencePoint() {
            return this.fencePoint;
        }

        public String getDistrict() {
            return this.district;
        }

        public Circle getCircle() {
            return this.circle;
        }

        public Polygon getPolygon() {
            return this.polygon;
        }
    }

    /**
     * The list is kept by reference, so adding to or removing from the list returned by getBody()
     * changes this response's body directly.
     */
    private List<Fence> body;

    @Override
    public String toString() {
        // Relies on the list's own toString for the element text, which in turn calls each Fence's
        // toString; prints body=null when no list was set.
        return "FenceResponse(body=" + this.getBody() + ")";
    }

    public void setBody(List<Fence> body) {
        this.body = body;
    }

    public List<Fence> getBody() {
        return this.body;
    }
}
