/*
 * Holds a parsed configuration record as a flat set of private fields, each with a getter and
 * setter, plus one nested VersionControl record. The Gson @SerializedName import shows the class
 * is meant for Gson, which by default binds each JSON key to the field of the same name. So the
 * snake_case field names are the key names, and renaming a field changes which key it reads unless
 * an annotation is added. No method reads another field or checks a value: getters return exactly
 * what parsing or a setter stored, and toString renders the whole record as one string.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Only the implicit no-argument constructor exists. A freshly created or parsed instance therefore
 * leaves each field that is missing from the input at its Java default: null for String, Object
 * and VersionControl fields, 0 for int fields and false for channel_callback. Because of this,
 * callers cannot tell an absent int key from one sent as 0.
 */
public class ConfigInfo {

    private String examining;
    private String buoy;
    /**
     * This and the other int fields accept only whole JSON numbers. A value with a fraction, such
     * as 1.5, makes Gson reject the whole parse rather than truncate it.
     */
    private int update_switch;
    private int channel_offline;
    private int sensitive_area;
    private int oauth_login_switch;
    private String sdk_url;
    private String register_method;
    private String login_expression;
    private String enter_url;
    private String download_url;
    private String update_url;
    private String update_content;
    private String update_imei;
    private String gm_url;
    private String gm_qq;
    private String gm_qq_group;
    private String gm_qq_group_key;
    private String gm_phone;
    /**
     * Typed as Object so that any JSON shape is accepted. Gson stores a string as String, a number
     * as Double, an object as a map and an array as a list, so a reader must check the runtime
     * type before casting. For example, an input of 1 comes back as 1.0.
     */
    private Object wechat_mp;
    /**
     * native is a reserved word in Java, so the field is named nativeX and this annotation binds
     * it to the JSON key native. Without the annotation, Gson would look for a key named nativeX
     * and leave the field null.
     */
    @SerializedName("native")
    private String nativeX;
    private String notice;
    private String secret_key;
    private String jrtt_app_name;
    private String jrtt_appid;
    private String jrtt_channel;
    private String adult_verify;
    private int anti_addiction;
    private String bind_cellphone;
    private int login_swift;
    private String backup_app_url;
    /**
     * Held as an int, unlike VersionControl.latest_version, which is a String, so the two cannot
     * be compared without converting one of them.
     */
    private int version_code;
    private String site;
    private String mobile_site;
    private int buoy_distance;
    private String buoy_location;
    private int adult_verify_skip;
    private int login_time_limit;
    private int buoy_kefu;
    private int buoy_gift;
    /**
     * Follows the same Object rules as wechat_mp: the runtime type depends on the JSON shape that
     * was received.
     */
    private Object wechat_mp_img;
    private String user_action_set_id;
    /**
     * The only boolean field of the outer class. Its getter uses the is prefix rather than get,
     * and the field reads false when the key is absent.
     */
    private boolean channel_callback;
    /**
     * Stays null when the input has no version_control key, so callers must check for null before
     * reading the nested values.
     */
    private VersionControl version_control;

    /**
     * Returns the value bound from the JSON key native, not from a key named nativeX.
     */
    public String getNativeX() {
        return nativeX;
    }

    public void setNativeX(String nativeX) {
        this.nativeX = nativeX;
    }

    public int getAdult_verify_skip() {
        return adult_verify_skip;
    }

    public void setAdult_verify_skip(int adult_verify_skip) {
        this.adult_verify_skip = adult_verify_skip;
    }

    public int getLogin_time_limit() {
        return login_time_limit;
    }

    public void setLogin_time_limit(int login_time_limit) {
        this.login_time_limit = login_time_limit;
    }

    public String getBuoy_location() {
        return buoy_location;
    }

    public void setBuoy_location(String buoy_location) {
        this.buoy_location = buoy_location;
    }

    public int getBuoy_distance() {
        return buoy_distance;
    }

    public void setBuoy_distance(int buoy_distance) {
        this.buoy_distance = buoy_distance;
    }

    public String getExamining() {
        return examining;
    }

    public void setExamining(String examining) {
        this.examining = examining;
    }

    public String getBuoy() {
        return buoy;
    }

    public void setBuoy(String buoy) {
        this.buoy = buoy;
    }

    public int getUpdate_switch() {
        return update_switch;
    }

    public void setUpdate_switch(int update_switch) {
        this.update_switch = update_switch;
    }

    public int getChannel_offline() {
        return channel_offline;
    }

    public void setChannel_offline(int channel_offline) {
        this.channel_offline = channel_offline;
    }

    public int getSensitive_area() {
        return sensitive_area;
    }

    public void setSensitive_area(int sensitive_area) {
        this.sensitive_area = sensitive_area;
    }

    public int getOauth_login_switch() {
        return oauth_login_switch;
    }

    public void setOauth_login_switch(int oauth_login_switch) {
        this.oauth_login_switch = oauth_login_switch;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public void setSdk_url(String sdk_url) {
        this.sdk_url = sdk_url;
    }

    public String getRegister_method() {
        return register_method;
    }

    public void setRegister_method(String register_method) {
        this.register_method = register_method;
    }

    public String getLogin_expression() {
        return login_expression;
    }

    public void setLogin_expression(String login_expression) {
        this.login_expression = login_expression;
    }

    public String getEnter_url() {
        return enter_url;
    }

    public void setEnter_url(String enter_url) {
        this.enter_url = enter_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public String getUpdate_imei() {
        return update_imei;
    }

    public void setUpdate_imei(String update_imei) {
        this.update_imei = update_imei;
    }

    public String getGm_url() {
        return gm_url;
    }

    public void setGm_url(String gm_url) {
        this.gm_url = gm_url;
    }

    public String getGm_qq() {
        return gm_qq;
    }

    public void setGm_qq(String gm_qq) {
        this.gm_qq = gm_qq;
    }

    public String getGm_qq_group() {
        return gm_qq_group;
    }

    public void setGm_qq_group(String gm_qq_group) {
        this.gm_qq_group = gm_qq_group;
    }

    public String getGm_qq_group_key() {
        return gm_qq_group_key;
    }

    public void setGm_qq_group_key(String gm_qq_group_key) {
        this.gm_qq_group_key = gm_qq_group_key;
    }

    public String getGm_phone() {
        return gm_phone;
    }

    public void setGm_phone(String gm_phone) {
        this.gm_phone = gm_phone;
    }

    /**
     * Returns the raw parsed value with no conversion, so the caller has to handle String, Double,
     * map or list results.
     */
    public Object getWechat_mp() {
        return wechat_mp;
    }

    public void setWechat_mp(Object wechat_mp) {
        this.wechat_mp = wechat_mp;
    }

    public Object getWechat_mp_img() {
        return wechat_mp_img;
    }

    public void setWechat_mp_img(Object wechat_mp_img) {
        this.wechat_mp_img = wechat_mp_img;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getUser_action_set_id() {
        return user_action_set_id;
    }

    public void setUser_action_set_id(String user_action_set_id) {
        this.user_action_set_id = user_action_set_id;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getJrtt_appid() {
        return jrtt_appid;
    }

    public void setJrtt_appid(String jrtt_appid) {
        this.jrtt_appid = jrtt_appid;
    }

    public String getJrtt_channel() {
        return jrtt_channel;
    }

    public void setJrtt_channel(String jrtt_channel) {
        this.jrtt_channel = jrtt_channel;
    }

    public String getJrtt_app_name() {
        return jrtt_app_name;
    }

    public void setJrtt_app_name(String jrtt_app_name) {
        this.jrtt_app_name = jrtt_app_name;
    }


    public String getAdult_verify() {
        return adult_verify;
    }

    public void setAdult_verify(String adult_verify) {
        this.adult_verify = adult_verify;
    }

    public int getAnti_addiction() {
        return anti_addiction;
    }

    public void setAnti_addiction(int anti_addiction) {
        this.anti_addiction = anti_addiction;
    }

    public String getBind_cellphone() {
        return bind_cellphone;
    }

    public void setBind_cellphone(String bind_cellphone) {
        this.bind_cellphone = bind_cellphone;
    }

    public int getLogin_swift() {
        return login_swift;
    }

    public void setLogin_swift(int login_swift) {
        this.login_swift = login_swift;
    }

    public String getBackup_app_url() {
        return backup_app_url;
    }

    public void setBackup_app_url(String backup_app_url) {
        this.backup_app_url = backup_app_url;
    }


    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getMobile_site() {
        return mobile_site;
    }

    public void setMobile_site(String mobile_site) {
        this.mobile_site = mobile_site;
    }

    public int getBuoy_gift() {
        return buoy_gift;
    }

    public void setBuoy_gift(int buoy_gift) {
        this.buoy_gift = buoy_gift;
    }

    public int getBuoy_kefu() {
        return buoy_kefu;
    }

    public void setBuoy_kefu(int buoy_kefu) {
        this.buoy_kefu = buoy_kefu;
    }

    /**
     * Returns false both when the value was sent as false and when the key was missing.
     */
    public boolean isChannel_callback() {
        return channel_callback;
    }

    public void setChannel_callback(boolean channel_callback) {
        this.channel_callback = channel_callback;
    }

    /**
     * Returns the held instance itself, not a copy, so changes made through its setters are seen
     * by every holder of this ConfigInfo.
     */
    public VersionControl getVersion_control() {
        return version_control;
    }

    public void setVersion_control(VersionControl version_control) {
        this.version_control = version_control;
    }

    /**
     * A non-static inner class: each instance carries a hidden reference to an enclosing
     * ConfigInfo. Code outside this class can therefore only create one through an existing
     * object, as in config.new VersionControl().
     */
    public class VersionControl {
        private String download_url;
        /**
         * Defaults to false, so a missing force_update key reads the same as an explicit false.
         */
        private boolean force_update;
        private String latest_version;

        /**
         * The empty constructor takes no values of its own. download_url and latest_version start
         * null and force_update starts false until they are set or parsed.
         */
        public VersionControl() {
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public boolean isForce_update() {
            return force_update;
        }

        public void setForce_update(boolean force_update) {
            this.force_update = force_update;
        }

        public String getLatest_version() {
            return latest_version;
        }

        public void setLatest_version(String latest_version) {
            this.latest_version = latest_version;
        }
    }

    /**
     * Concatenates every field in a fixed order that differs from the declaration order; for
     * example, nativeX is printed after jrtt_app_name. String fields are wrapped in single quotes,
     * while ints, the boolean and the Object fields are not. A null String therefore prints as
     * 'null', as in examining='null', update_switch=0.
     */
    @Override
    public String toString() {
        // VersionControl has no toString of its own, so version_control prints as the default
        // class name with hash code, or as null, never as its three values.
        return "ConfigInfo{" +
                "examining='" + examining + '\'' +
                ", buoy='" + buoy + '\'' +
                ", update_switch=" + update_switch +
                ", channel_offline=" + channel_offline +
                ", sensitive_area=" + sensitive_area +
                ", oauth_login_switch=" + oauth_login_switch +
                ", sdk_url='" + sdk_url + '\'' +
                ", register_method='" + register_method + '\'' +
                ", login_expression='" + login_expression + '\'' +
                ", enter_url='" + enter_url + '\'' +
                ", download_url='" + download_url + '\'' +
                ", update_url='" + update_url + '\'' +
                ", update_content='" + update_content + '\'' +
                ", update_imei='" + update_imei + '\'' +
                ", gm_url='" + gm_url + '\'' +
                ", gm_qq='" + gm_qq + '\'' +
                ", gm_qq_group='" + gm_qq_group + '\'' +
                ", gm_qq_group_key='" + gm_qq_group_key + '\'' +
                ", gm_phone='" + gm_phone + '\'' +
                ", wechat_mp=" + wechat_mp +
                ", wechat_mp_img=" + wechat_mp_img +
                ", notice='" + notice + '\'' +
                ", user_action_set_id='" + user_action_set_id + '\'' +
                ", secret_key='" + secret_key + '\'' +
                ", jrtt_appid='" + jrtt_appid + '\'' +
                ", jrtt_channel='" + jrtt_channel + '\'' +
                ", jrtt_app_name='" + jrtt_app_name + '\'' +
                ", nativeX='" + nativeX + '\'' +
                ", adult_verify='" + adult_verify + '\'' +
                ", anti_addiction=" + anti_addiction +
                ", bind_cellphone='" + bind_cellphone + '\'' +
                ", login_swift=" + login_swift +
                ", backup_app_url='" + backup_app_url + '\'' +
                ", version_code=" + version_code +
                ", site='" + site + '\'' +
                ", mobile_site='" + mobile_site + '\'' +
                ", buoy_distance=" + buoy_distance +
                ", buoy_location='" + buoy_location + '\'' +
                ", adult_verify_skip=" + adult_verify_skip +
                ", login_time_limit=" + login_time_limit +
                ", buoy_gift=" + buoy_gift +
                ", buoy_kefu=" + buoy_kefu +
                ", channel_callback=" + channel_callback +
                ", version_control=" + version_control +
                '}';
    }
}
