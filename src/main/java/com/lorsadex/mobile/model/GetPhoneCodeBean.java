/*
 * Describes a request for a phone verification code: a URI plus a nested CodeBean of form values.
 * Unlike the other shown models, it does not extend BaseBean.
 */
package com.lorsadex.mobile.model;

public class GetPhoneCodeBean {

    private String uri;
    /**
     * The field name _POST differs from its accessors getCodeBean and setCodeBean; a field-based
     * mapper such as Gson would use the key "_POST".
     */
    private CodeBean _POST;

    public CodeBean getCodeBean() {
        return _POST;
    }

    public void setCodeBean(CodeBean codeBean) {
        this._POST = codeBean;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public static class CodeBean {
        /**
         * send_captcha and json are ints that stay 0 until set.
         */
        private int send_captcha;
        private int json;
        private String username;

        public int getSend_captcha() {
            return send_captcha;
        }

        public void setSend_captcha(int send_captcha) {
            this.send_captcha = send_captcha;
        }

        public int getJson() {
            return json;
        }

        public void setJson(int json) {
            this.json = json;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
