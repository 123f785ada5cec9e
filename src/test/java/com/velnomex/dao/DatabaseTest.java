package com.velnomex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnomex.lockscreen.ParentalTestBase;
import com.velnomex.lockscreen.model.GameTimeBean;
import com.velnomex.login.model.ChildBean;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 27: children_table, user_table and game_time_table through their DAOs. */
public class DatabaseTest extends ParentalTestBase {

    private static ChildBean child(int id, String name) {
        ChildBean child = new ChildBean();
        child.childId = id;
        child.name = name;
        return child;
    }

    @Test
    public void childrenAreReplacedByTheServersListAndEarnStars() {
        ChildDao children = new ChildDao(app);
        children.replaceChildren(Arrays.asList(child(1, "a"), child(2, "b")));
        children.replaceChildren(Arrays.asList(child(2, "b2"), child(3, "c")));
        List<ChildBean> stored = children.queryAllChildren();
        assertEquals(2, stored.size());
        assertFalse(children.hasChild(1));
        assertEquals("b2", children.queryChildById(2).name);

        children.addPoints(3, 5);
        children.addPoints(3, 2);
        assertEquals(7, children.queryChildById(3).stars);
        children.replaceChildren(Collections.<ChildBean>emptyList());
        assertEquals(2, children.queryAllChildren().size());
    }

    @Test
    public void signInSavesTheUserWhichARestartReadsBack() throws Exception {
        String phone = "13900000027";
        signIn(phone);
        UserDao users = new UserDao(app);
        int id = app.getCurrentUseId();
        assertTrue(users.hasUser(id));

        post("dist/parent_password", "phone", phone, "password", "123456");
        server.setVip(phone, true);
        signIn(phone);
        assertEquals(1, users.queryAllUsers().size());
        assertEquals("123456", users.queryUserById(id).password);

        // A process restart: prefs and database stay, the application's memory is gone.
        ReflectionHelpers.setField(app, "userBean", null);
        ReflectionHelpers.setField(app, "vip", false);
        assertEquals(id, app.getUserBean().userId);
        assertTrue(app.isVip());
    }

    @Test
    public void gameTimesAreFoundByPaperAndGame() {
        GameTimeDao gameTimes = new GameTimeDao(app);
        for (String game : new String[] {"com.example.a", "com.example.b"}) {
            GameTimeBean row = new GameTimeBean();
            row.setPaperId(7);
            row.setPackageName(game);
            gameTimes.insertGameTime(row);
        }
        List<GameTimeBean> today = gameTimes.queryByPaperId(7);
        assertEquals(2, today.size());
        assertTrue(gameTimes.queryByPaperId(8).isEmpty());
        GameTimeBean b = gameTimes.findRecord(7, "com.example.b", today);
        b.setUseTime(5000);
        gameTimes.updateGameTime(b);
        assertEquals(5000, gameTimes.findRecord(7, "com.example.b", gameTimes.queryAllGameTimes()).getUseTime());
        assertNull(gameTimes.findRecord(0, "com.example.b", today));

        gameTimes.clearGameTimes();
        assertTrue(gameTimes.queryAllGameTimes().isEmpty());
    }
}
