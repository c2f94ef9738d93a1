/*
 * Holds one saved login account as a greenDAO entity in the ACCOUNT table, each field tied to a
 * named column through @Property. AccountDao reads and writes these fields by column position, so
 * any field change has to match the order used there.
 */
package com.sp.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 本地保存的登录账号。字段名即 Gson 序列化后发给 H5 页面的 JSON key。
 */
@Entity(
        nameInDb = "ACCOUNT"
)
public class Account {

    /**
     * Null until the row is inserted; AccountDao.updateKeyAfterInsert then fills it with the
     * SQLite row id. While it is null, hasKey returns false.
     */
    @Id
    @Property(nameInDb = "_id")
    private Long id;
    /**
     * The column is unique, so SQLite rejects a plain insert of a user name that is already stored
     * instead of adding a duplicate row.
     */
    @Unique
    @Property(nameInDb = "USER_NAME")
    private String userName;

    @Property(nameInDb = "PASSWORD")
    private String password;

    /**
     * "1" 表示该账号已通过 SDK 登录过(跳过实名认证)
     */
    @Property(nameInDb = "TYPE")
    private String type;

    /**
     * 1 正常, 0 已删除
     */
    @Property(nameInDb = "STATUS")
    private int status;

    /**
     * 最近一次保存的时间(毫秒)
     */
    @Property(nameInDb = "TIMES_TAMP")
    private long timesTamp;

    @Property(nameInDb = "GAME_ID")
    private int gameId;

    public Account() {
    }

    /**
     * The argument order matches the column order in which AccountDao.readEntity reads the cursor:
     * id, userName, password, type, status, timesTamp, gameId.
     */
    public Account(Long id, String userName, String password, String type,
            int status, long timesTamp, int gameId) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.type = type;
        this.status = status;
        this.timesTamp = timesTamp;
        this.gameId = gameId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimesTamp() {
        return this.timesTamp;
    }

    public void setTimesTamp(long timesTamp) {
        this.timesTamp = timesTamp;
    }

    public int getGameId() {
        return this.gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
