/*
 * Static helpers around one shared greenDAO session over the SDK database, plus asset, install and
 * display utilities. initDaoSession must run before any account or anti-addiction method, since
 * those read the session field directly. Accounts are soft-deleted by status, 1 active and 0
 * deleted. Listing queries order by timestamp and then id, newest first.
 */
package com.sp.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AccountDao;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.DaoMaster;
import com.sp.sdk.entity.DaoSession;
import com.sp.sdk.logic.Constant;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 常用工具: 本地账号/防沉迷数据库, assets 配置, 安装包等
 */
public class CommonUtil {

    private static final String DB_NAME = "sp_sdk.db";

    /**
     * Null until initDaoSession runs; replaced only when a different Application context is
     * passed.
     */
    private static DaoSession mDaoSession;
    // 数据库所属的 Application, 换了 Application 才重新打开
    private static Context mDbContext;

    public static int getDip(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 读取 assets 下的 properties 文件, 文件不存在返回 null
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetFile) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(assetFile)) {
            // Read as UTF-8 so non-ASCII values load intact; any open or read error returns null,
            // while an empty file gives an empty map.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            LogUtil.e(Constant.TAG, "asset not found: " + assetFile);
            return null;
        }
        Map<String, String> config = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            config.put(key, properties.getProperty(key));
        }
        return config;
    }

    // ---------------------------------------------------------------- 数据库

    public static synchronized void initDaoSession(Context context) {
        // Comparing application contexts lets calls from different Activities reuse the open
        // session.
        Context app = context.getApplicationContext();
        if (mDaoSession != null && mDbContext == app) {
            return;
        }
        // On first open the helper creates both tables through DaoMaster.OpenHelper.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(app, DB_NAME);
        // 不使用实体缓存: 每次查询都拿到新对象, 调用方改了没保存的对象不会影响之后的读取
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
        mDbContext = app;
    }

    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * 表不存在时抛出 SQLiteException(未检查异常), 没有记录返回 null
     */
    public static AntiAddiction getAntiAddiction(String username) {
        if (username == null) {
            return null;
        }
        // unique() fails if several rows share this username and returns null when none does.
        return mDaoSession.getAntiAddictionDao().queryBuilder()
                .where(AntiAddictionDao.Properties.Username.eq(username))
                .unique();
    }

    /**
     * 按 username 插入或更新
     */
    public static void saveAntiAddiction(AntiAddiction antiAddiction) {
        // Copying the id of the existing row for this username makes insertOrReplace overwrite it
        // instead of adding a second row.
        if (antiAddiction.getId() == null) {
            AntiAddiction old = getAntiAddiction(antiAddiction.getUsername());
            if (old != null) {
                antiAddiction.setId(old.getId());
            }
        }
        mDaoSession.getAntiAddictionDao().insertOrReplace(antiAddiction);
    }

    // ---------------------------------------------------------------- 账号

    public static Account getLoginAccount(String username) {
        if (username == null) {
            return null;
        }
        return mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.UserName.eq(username))
                .unique();
    }

    /**
     * 最近保存的未删除账号
     */
    public static Account getLastLoginAccount() {
        // Id breaks ties between accounts saved in the same millisecond, so the later insert wins.
        List<Account> list = mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.Status.eq(1))
                .orderDesc(AccountDao.Properties.TimesTamp, AccountDao.Properties.Id)
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 最近保存的、有密码的未删除账号
     */
    public static Account getLastEffectiveAccount() {
        // Both conditions are needed because an account may hold either a null or an empty
        // password; both kinds are skipped.
        List<Account> list = mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.Status.eq(1),
                        AccountDao.Properties.Password.isNotNull(),
                        AccountDao.Properties.Password.notEq(""))
                .orderDesc(AccountDao.Properties.TimesTamp, AccountDao.Properties.Id)
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 未删除的账号, 最新的在前
     */
    public static List<Account> getNotDeleteAccounts() {
        return mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.Status.eq(1))
                .orderDesc(AccountDao.Properties.TimesTamp, AccountDao.Properties.Id)
                .list();
    }

    /**
     * 该游戏下已删除的账号
     */
    public static List<Account> getDeletedAccount(int gameId) {
        // Only deleted rows of the given game are listed; accounts deleted under another gameId
        // are left out.
        return mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.Status.eq(0), AccountDao.Properties.GameId.eq(gameId))
                .orderDesc(AccountDao.Properties.TimesTamp, AccountDao.Properties.Id)
                .list();
    }

    /**
     * 标记删除(status 0), 记录保留
     */
    public static void deleteLoginAccount(String username) {
        Account account = getLoginAccount(username);
        if (account != null) {
            // The row stays; saving the same username later sets status back to 1.
            account.setStatus(0);
            mDaoSession.getAccountDao().update(account);
        }
    }

    /**
     * 按账号名插入或更新: status 1, 时间为当前, gameId 为当前游戏
     */
    public static void saveLoginAccount(Context context, String username, String password, String tag) {
        // Looking the name up first reuses its row, so a repeat login updates rather than
        // duplicates the account and moves it to the front of the newest-first lists.
        Account account = getLoginAccount(username);
        if (account == null) {
            account = new Account();
            account.setUserName(username);
        }
        account.setPassword(password);
        account.setStatus(1);
        account.setTimesTamp(System.currentTimeMillis());
        // Each save stamps the current game, overwriting any earlier gameId on the row.
        account.setGameId(currentGameId());
        mDaoSession.getAccountDao().insertOrReplace(account);
        LogUtil.i(Constant.TAG, "saveLoginAccount[" + tag + "]: " + username);
    }

    public static void saveLoginAccount(Account account) {
        saveLoginAccount(account, "");
    }

    /**
     * 按给定内容保存(有 id 更新该行; 同名行被替换)
     */
    public static void saveLoginAccount(Account account, String tag) {
        // Unlike the username overload, this stores the account exactly as given, without touching
        // status, time or gameId.
        mDaoSession.getAccountDao().insertOrReplace(account);
        LogUtil.i(Constant.TAG, "saveLoginAccount[" + tag + "]: " + account.getUserName());
    }

    private static int currentGameId() {
        try {
            // A null or non-numeric game id string falls back to 0, since Integer.parseInt throws
            // NumberFormatException for both.
            return Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- 其他

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isInstallApk(Context context, String packageName) {
        try {
            // Any installed package with this name counts; version and enabled state are not
            // checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 把 assets 文件复制到 destDir(绝对路径), 返回 FileProvider 的 content Uri; 失败返回 null
     */
    public static Uri copyAssetsFile(Context context, String assetName, String destDir) {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File outFile = new File(dir, assetName);
        AssetManager assets = context.getAssets();
        try (InputStream in = assets.open(assetName); OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtil.e(Constant.TAG, "copyAssetsFile failed: " + e.getMessage());
            return null;
        }
        // The authority is the package name plus ".fileprovider", which must match a provider
        // declared for the app, and the file must lie under a path that provider exposes.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outFile);
    }

    public static void installApk(Context context, Uri uri) {
        if (uri == null) {
            LogUtil.e(Constant.TAG, "installApk: no file");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri, and the new-task flag allows
        // starting from a non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the install intent, the failure is only logged.
            LogUtil.e(Constant.TAG, "installApk: no installer");
        }
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // An empty label yields "" rather than null.
        return TextUtils.isEmpty(label) ? "" : label.toString();
    }
}
