/*
 * Immutable set of request paths and response field names for the captcha calls, created only
 * through the nested Builder because the constructor is private. Each Builder setter stores one
 * value and returns the same Builder, so calls chain and build copies whatever was set into a new
 * VConfig. A setter never called leaves its field null, and build does no validation, so any null
 * or empty check belongs to whoever reads the getters.
 */
package cn.com.torromex.verification.config;

/**
 * 配置类，用于构建验证码接口的配置
 */
public class VConfig {
    /**
     * All eight fields are final and set once in the constructor, so a VConfig never changes after
     * build.
     */
    private final String domain;
    private final String async;
    private final String wordAsync;
    private final String check;
    private final String resultOk;
    private final String resultOkField;
    private final String resultMsgField;
    private final String resultBodyField;

    /**
     * Copies every builder field as it stands, nulls included; since Strings are immutable, later
     * builder changes cannot reach this instance.
     */
    private VConfig(Builder builder) {
        this.domain = builder.domain;
        this.async = builder.async;
        this.wordAsync = builder.wordAsync;
        this.check = builder.check;
        this.resultOk = builder.resultOk;
        this.resultOkField = builder.resultOkField;
        this.resultMsgField = builder.resultMsgField;
        this.resultBodyField = builder.resultBodyField;
    }

    /**
     * 创建Builder实例
     * 
     * @return Builder实例
     */
    public static Builder builder() {
        // Each call gives a fresh Builder with every field null, so separately built configs share
        // no state.
        return new Builder();
    }

    /**
     * Builder类，用于构建VConfig
     */
    public static class Builder {
        private String domain;
        private String async;
        private String wordAsync;
        private String check;
        private String resultOk;
        private String resultOkField;
        private String resultMsgField;
        private String resultBodyField;

        /**
         * Private so a Builder can only be obtained through VConfig.builder().
         */
        private Builder() {
        }

        /**
         * 设置域名
         * 
         * @param domain 域名地址
         * @return Builder实例
         */
        public Builder domain(String domain) {
            this.domain = domain;
            // Returning this is what allows chaining, e.g.
            // builder().domain(d).async(a).check(c).build(); the other setters follow the same
            // pattern.
            return this;
        }

        /**
         * 设置滑块验证码获取URL
         * 
         * @param async url
         * @return Builder实例
         */
        public Builder async(String async) {
            this.async = async;
            return this;
        }

        /**
         * 设置文字验证码获取URL
         * 
         * @param wordAsync url
         * @return Builder实例
         */
        public Builder wordAsync(String wordAsync) {
            this.wordAsync = wordAsync;
            return this;
        }

        /**
         * 设置验证检查/提交URL
         * 
         * @param check url
         * @return Builder实例
         */
        public Builder check(String check) {
            this.check = check;
            return this;
        }

        /**
         * 设置成功状态码
         * 
         * @param resultOk 成功状态码
         * @return Builder实例
         */
        public Builder resultOk(String resultOk) {
            this.resultOk = resultOk;
            return this;
        }

        /**
         * 设置结果中表示成功的字段名
         * 
         * @param resultOkField 字段名
         * @return Builder实例
         */
        public Builder resultOkField(String resultOkField) {
            this.resultOkField = resultOkField;
            return this;
        }

        /**
         * 设置结果消息字段名
         * 
         * @param resultMsgField 字段名
         * @return Builder实例
         */
        public Builder resultMsgField(String resultMsgField) {
            this.resultMsgField = resultMsgField;
            return this;
        }

        /**
         * 设置结果主体数据字段名
         * 
         * @param resultBodyField 字段名
         * @return Builder实例
         */
        public Builder resultBodyField(String resultBodyField) {
            this.resultBodyField = resultBodyField;
            return this;
        }

        /**
         * 根据Builder配置构建VConfig实例
         * 
         * @return VConfig实例
         */
        public VConfig build() {
            // May be called repeatedly; each call returns a separate snapshot, and setter calls
            // made afterwards affect only later builds.
            return new VConfig(this);
        }
    }

    /**
     * 获取域名
     * 
     * @return 域名
     */
    public String getDomain() {
        return domain;
    }

    /**
     * 获取滑块验证码获取URL
     * 
     * @return url
     */
    public String getAsync() {
        return async;
    }

    /**
     * 获取文字验证码获取URL
     * 
     * @return url
     */
    public String getWordAsync() {
        return wordAsync;
    }

    /**
     * 获取验证检查/提交URL
     * 
     * @return url
     */
    public String getCheck() {
        return check;
    }

    /**
     * 获取成功状态码
     * 
     * @return 成功状态码
     */
    public String getResultOk() {
        return resultOk;
    }

    /**
     * 获取结果中表示成功的字段名
     * 
     * @return 字段名
     */
    public String getResultOkField() {
        return resultOkField;
    }

    /**
     * 获取结果消息字段名
     * 
     * @return 字段名
     */
    public String getResultMsgField() {
        return resultMsgField;
    }

    /**
     * 获取结果主体数据字段名
     * 
     * @return 字段名
     */
    public String getResultBodyField() {
        return resultBodyField;
    }

    /**
     * String concatenation renders unset fields as the text null, so a missing setter call shows
     * up directly in this output.
     */
    @Override
    public String toString() {
        return "VConfig{" +
                "domain='" + domain + '\'' +
                ", async='" + async + '\'' +
                ", wordAsync='" + wordAsync + '\'' +
                ", check='" + check + '\'' +
                ", resultOk='" + resultOk + '\'' +
                ", resultOkField='" + resultOkField + '\'' +
                ", resultMsgField='" + resultMsgField + '\'' +
                ", resultBodyField='" + resultBodyField + '\'' +
                '}';
    }
}
