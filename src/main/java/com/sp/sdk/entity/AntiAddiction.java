package com.sp.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Unique;

@Entity(
        nameInDb = "ANTI_ADDICTION"
)
public class AntiAddiction {

    @Id
    @Property(nameInDb = "_id")
    private Long id;
    @Unique
    @Property(nameInDb = "USERNAME")
    private String username;

    /**
     * 在线日期
     */
    @Property(nameInDb = "ONLINE_DATE")
    private String online_date;

    /**
     * 用户当前游戏累计在线时长
     */
    @Property(nameInDb = "ONLINE_TIME")
    private Long online_time;

    @Property(nameInDb = "IS_TIP")
    private boolean is_tip;

    @Generated(hash = 270691303)
    public AntiAddiction() {
    }

    @Generated(hash = 1635904582)
    public AntiAddiction(Long id, String username, String online_date,
            Long online_time, boolean is_tip) {
        this.id = id;
        this.username = username;
        this.online_date = online_date;
        this.online_time = online_time;
        this.is_tip = is_tip;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIs_tip() {
        return this.is_tip;
    }

    public void setIs_tip(boolean is_tip) {
        this.is_tip = is_tip;
    }

    public String getOnline_date() {
        return this.online_date;
    }

    public void setOnline_date(String online_date) {
        this.online_date = online_date;
    }

    public Long getOnline_time() {
        return this.online_time;
    }

    public void setOnline_time(Long online_time) {
        this.online_time = online_time;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isIs_tip() {
        return is_tip;
    }
}
