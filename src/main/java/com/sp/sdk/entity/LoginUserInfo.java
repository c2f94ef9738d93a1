/*
 * Holds a login response made of a status, a message, a session id, a timestamp, a location and a
 * nested user record. Both classes are plain holders: each getter returns what the matching setter
 * stored, with no checks or conversions. Unlike LoginResult, nothing here implements Parcelable.
 */
package com.sp.sdk.entity;

/**
 * Only the implicit no-argument constructor exists, so status and timestamp start at 0 and every
 * reference, including user, starts null.
 */
public class LoginUserInfo {

    private int status;
    /**
     * Null until it is set, so callers must check it before reading any user value through it.
     */
    private UserInfo user;
    private long timestamp;
    private String session_id;
    private String location;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A static nested class, so it can be created on its own with new LoginUserInfo.UserInfo().
     * Unlike ConfigInfo.VersionControl, it needs no enclosing instance.
     */
    public static class UserInfo {

        private String uid;
        /**
         * openid and bind_phone are typed Object, so they accept any value and callers must check
         * the runtime type before casting.
         */
        private Object openid;
        private String username;
        private String game_id;
        private String name;
        private String id_card;
        private String phone;
        private Object bind_phone;
        private String token;
        private String email;
        /**
         * Login and register times are kept as Strings in whatever form they were set, and nothing
         * here parses them.
         */
        private String last_login_time;
        private String register_time;
        /**
         * Amounts, counts and the port are stored as Strings, so a caller that needs numbers must
         * convert them. For example, Integer.parseInt on ws_port throws NumberFormatException for
         * null or for non-numeric text such as an empty string.
         */
        private String pay_amount;
        private String pay_times;
        private String ws_host;
        private String ws_port;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public Object getOpenid() {
            return openid;
        }

        public void setOpenid(Object openid) {
            this.openid = openid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId_card() {
            return id_card;
        }

        public void setId_card(String id_card) {
            this.id_card = id_card;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Returns the stored object unchanged, and its runtime type depends on what was set.
         */
        public Object getBind_phone() {
            return bind_phone;
        }

        public void setBind_phone(Object bind_phone) {
            this.bind_phone = bind_phone;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public String getRegister_time() {
            return register_time;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getPay_times() {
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

        /**
         * Accepts any String, including null or text that is not a port number, because the setter
         * does no validation.
         */
        public void setWs_port(String ws_port) {
            this.ws_port = ws_port;
        }
    }
}
