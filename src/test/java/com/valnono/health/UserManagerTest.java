/*
 * Checks that a user saved through UserManager comes back on reload. The in-memory user is
 * replaced by an empty one, and loadUser must restore the login, the id and the masked phone.
 * After clearUser, a reload must leave no login.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.valnono.health.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in user is kept through SpUtil and comes back on the next load. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void savedUserLoadsBackAndClearedUserIsGone() {
        User user = new Gson().fromJson("{\"id\":\"7\",\"phone\":\"13800000001\",\"nick_name\":\"张三\"}", User.class);
        UserManager manager = UserManager.getInstance();
        manager.saveUser(user);
        // Blanking the in-memory user makes the asserts below depend only on what loadUser reads
        // back.
        manager.user = new User();
        manager.loadUser(null);
        assertTrue(manager.isLogin());
        assertEquals("7", manager.getUserId());
        assertEquals("138****0001", manager.getMaskedPhone());

        manager.clearUser();
        manager.loadUser(null);
        assertFalse(manager.isLogin());
    }
}
