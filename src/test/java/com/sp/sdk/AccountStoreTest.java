/*
 * Robolectric tests of CommonUtil's local store: accounts, with insert-or-update by name,
 * newest-first listing, last and effective account and soft delete per game, and anti-addiction
 * rows keyed by username. Before each test the game id is set to 1001 and the DAO session is
 * opened.
 */
package com.sp.sdk;

import android.content.Context;
import android.os.SystemClock;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private Context app;

    @Before
    public void openStore() {
        app = RuntimeEnvironment.getApplication();
        GameParams params = new GameParams();
        params.setGameId("1001");
        // The game id is set before the session opens; saved accounts take it, which is why
        // getGameId reads 1001 later.
        MasterAPI.getInstance().setGameParams(params);
        CommonUtil.initDaoSession(app);
    }

    /**
     * Waits until the clock passes the saved timestamp, so the next save gets a strictly larger
     * one and the newest-first order is fixed.
     */
    private void save(String name, String password) {
        CommonUtil.saveLoginAccount(app, name, password, "test");
        long saved = CommonUtil.getLoginAccount(name).getTimesTamp();
        while (System.currentTimeMillis() <= saved) {
            SystemClock.sleep(1);
        }
    }

    private static List<String> names(List<Account> accounts) {
        List<String> out = new ArrayList<>();
        for (Account a : accounts) {
            // Each entry reads "name:status". Status 1 is active and 0 is deleted, as the later
            // assertions show.
            out.add(a.getUserName() + ":" + a.getStatus());
        }
        return out;
    }

    /** Account rules: insert-or-update by name, last/effective account, newest first, delete keeps the row. */
    @Test
    public void accountsAreSavedListedAndSoftDeleted() {
        save("a", "p1");
        save("b", "p2");
        // Saving "a" again updates its row, with password p3. Being the newest, it moves ahead of
        // b.
        save("a", "p3");
        assertEquals("p3", CommonUtil.getLoginAccount("a").getPassword());
        assertEquals(1001, CommonUtil.getLoginAccount("a").getGameId());
        assertEquals("[a:1, b:1]", names(CommonUtil.getNotDeleteAccounts()).toString());
        // c, saved with an empty password, becomes the last login but not the last effective
        // account, which stays a.
        save("c", "");
        assertEquals("c", CommonUtil.getLastLoginAccount().getUserName());
        assertEquals("a", CommonUtil.getLastEffectiveAccount().getUserName());

        // Deleting keeps the row with status 0. It leaves the main list, appears under game 1001
        // only, and the effective account moves to b.
        CommonUtil.deleteLoginAccount("a");
        assertEquals("[c:1, b:1]", names(CommonUtil.getNotDeleteAccounts()).toString());
        assertEquals("[a:0]", names(CommonUtil.getDeletedAccount(1001)).toString());
        assertTrue(CommonUtil.getDeletedAccount(1002).isEmpty());
        assertEquals("b", CommonUtil.getLastEffectiveAccount().getUserName());
        // Saving a deleted name again brings it back with status 1 at the front.
        save("a", "p4");
        assertEquals("[a:1, c:1, b:1]", names(CommonUtil.getNotDeleteAccounts()).toString());
    }

    /** Anti-addiction rule: save inserts or updates the row of that username. */
    @Test
    public void antiAddictionIsInsertedOrUpdatedByUsername() {
        assertNull(CommonUtil.getAntiAddiction("u"));
        CommonUtil.saveAntiAddiction(new AntiAddiction(null, "u", "2024-01-01", 60L, false));
        CommonUtil.saveAntiAddiction(new AntiAddiction(null, "v", "2024-01-01", 5L, false));
        // A second save for "u" overwrites the first row, so there are two rows in total, not
        // three.
        CommonUtil.saveAntiAddiction(new AntiAddiction(null, "u", "2024-01-02", 120L, true));
        AntiAddiction u = CommonUtil.getAntiAddiction("u");
        assertEquals("2024-01-02", u.getOnline_date());
        assertEquals(120L, (long) u.getOnline_time());
        assertTrue(u.getIs_tip());
        assertEquals(5L, (long) CommonUtil.getAntiAddiction("v").getOnline_time());
        assertEquals(2, CommonUtil.getDaoSession().getAntiAddictionDao().count());
    }
}
