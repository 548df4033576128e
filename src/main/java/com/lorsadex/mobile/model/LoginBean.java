/*
 * Holds a login reply: session id, timestamp, location and an age-check flag at the top level,
 * plus one nested UserBean with account, payment, age-check and socket fields. Every field is a
 * String and every method a plain getter or setter, so the only logic is the default values and
 * UserBean.toString. The top-level session_id and timestamp are separate fields from the ones
 * inside UserBean, and setting one pair leaves the other unchanged.
 */
package com.lorsadex.mobile.model;

public class LoginBean extends BaseBean {
    private UserBean user;
    private String session_id;
    private String timestamp;
    private String location;
    /**
     * Starts as the empty string rather than null, so getAdultVerify returns "" until a value is
     * set; setting null afterwards still yields null.
     */
    private String adult_verify = "";


    /**
     * The getter and setter use a camel-case name while the field is snake_case, whereas
     * getSession_id and getTimestamp below keep the field's own spelling.
     */
    public String getAdultVerify() {
        return adult_verify;
    }

    public void setAdultVerify(String adult_verify) {
        this.adult_verify = adult_verify;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }


    /**
     * Static nested class, so an instance can be built without a LoginBean; one instance is held
     * in the user field.
     */
    public static class UserBean {
        private String username;
        private String openid;
        private String password;
        private String register_time;
        private String last_login_time;
        private String bind_phone;
        private String email;
        private String phone;
        private String id_card;
        private String name;
        /**
         * token and timestamp start as the empty string; every other UserBean field starts as
         * null.
         */
        private String token = "";
        private String adult;
        private String adult_verify;
        private String uid;
        /**
         * Distinct from LoginBean.session_id; nothing in either class copies one value to the
         * other.
         */
        private String session_id;
        private String timestamp = "";
        private String game_id;
        /**
         * Kept as text with no parsing here, and toString prints both without quotes.
         */
        private String pay_times;
        private String pay_amount;
        private String ws_host;
        private String ws_port;
        private String birthday_age;

        public String getAdult() {
            return adult;
        }

        public void setAdult(String adult) {
            this.adult = adult;
        }

        public String getAdultVerify() {
            return adult_verify;
        }

        public void setAdultVerify(String adult_verify) {
            this.adult_verify = adult_verify;
        }

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        /**
         * The getter is getPayAmount while the setter is setPay_amount; pay_times and session_id
         * have the same split, so the two halves of each pair don't share one property name.
         */
        public String getPayAmount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getPayTimes() {
            return pay_times;
        }

        public void setPay_times(String pay_times) {
            this.pay_times = pay_times;
        }

        public String getWs_host() {
            return ws_host;
        }

        public void setWs_host(String ws_host) {
            this.ws_host = ws_host;
        }

        public String getWs_port() {
            return ws_port;
        }

        public void setWs_port(String ws_port) {
            this.ws_port = ws_port;
        }

        public String getBirthday_age() {
            return birthday_age;
        }

        public void setBirthday_age(String birthday_age) {
            this.birthday_age = birthday_age;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getSessionId() {
            return session_id;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRegister_time() {
            return register_time;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public String getBind_phone() {
            return bind_phone;
        }

        public void setBind_phone(String bind_phone) {
            this.bind_phone = bind_phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getId_card() {
            return id_card;
        }

        public void setId_card(String id_card) {
            this.id_card = id_card;
        }

        /**
         * Prints fourteen fields in a fixed order and leaves out password, name, adult,
         * adult_verify, uid, session_id, timestamp and birthday_age. A null field prints as the
         * word null, for example username='null'.
         */
        @Override
        public String toString() {
            return "{" +
                    "username='" + username + '\'' +
                    ", openid='" + openid + '\'' +
                    ", register_time='" + register_time + '\'' +
                    ", last_login_time='" + last_login_time + '\'' +
                    ", bind_phone='" + bind_phone + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", id_card='" + id_card + '\'' +
                    ", token='" + token + '\'' +
                    ", game_id='" + game_id + '\'' +
                    ", pay_amount=" + pay_amount +
                    ", pay_times=" + pay_times +
                    ", ws_host='" + ws_host + '\'' +
                    ", ws_port='" + ws_port + '\'' +
                    '}';
        }
    }
}
