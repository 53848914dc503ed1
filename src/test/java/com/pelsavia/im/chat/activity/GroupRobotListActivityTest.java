/*
 * Drives the group robot list screen under Robolectric: it writes two robots into a group's server
 * record, opens the screen for that group through its "id" extra, waits for the adapter to fill
 * and compares the row texts, then opens a second group without robots to check the empty view.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupRobotListActivityTest extends GroupFixture {
    /**
     * Setup takes the activity to the resumed state before it is returned.
     */
    private static GroupRobotListActivity open(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupRobotListActivity.class).putExtra("id", groupId);
        return Robolectric.buildActivity(GroupRobotListActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheGroupsRobotsOrShowsTheEmptyView() throws Exception {
        signInAsAlice();
        String groupId = newGroup("10002", new String[0], ME);
        JsonArray robots = new JsonArray();
        for (String name : new String[] {"Greeter", "Poller"}) {
            JsonObject robot = new JsonObject();
            robot.addProperty("robotId", name.toLowerCase());
            robot.addProperty("name", name);
            robot.addProperty("description", name + " bot");
            robots.add(robot);
        }
        group(groupId).add("robots", robots);
        GroupRobotListActivity screen = open(groupId);
        // The robots load asynchronously, so the test polls until both arrive before reading the
        // rows.
        await(() -> screen.robotAdapter.getData().size() == 2);
        assertEquals(List.of("Greeter", "Greeter bot", "Poller", "Poller bot"), texts(screen.mBinding.rv));

        // A fresh group from newGroup has no "robots" entry, so the list shows only its empty
        // text.
        GroupRobotListActivity empty = open(newGroup("10002", new String[0], ME));
        await(() -> texts(empty.mBinding.rv).contains("Nothing here yet"));
    }
}
