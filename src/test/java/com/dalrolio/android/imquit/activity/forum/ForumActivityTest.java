/*
 * Tests the forum screen against the stub server, which setUp starts and tearDown stops, so each
 * test sees the same served forums and topics. Every test begins once the side menu's list holds
 * the loaded forums. One test checks the menu rows and the order in which back closes the menu,
 * clears the post and leaves. The other opens a forum and checks its header and topic rows. It
 * also checks that a repeated load reuses the request queue's threads and that an error toast
 * follows once the server is stopped.
 */
package com.dalrolio.android.imquit.activity.forum;

import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.android.imquit.Idle;
import com.dalrolio.android.imquit.R;
import com.dalrolio.web.imquit.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {
    private StubServer server;
    private ForumActivity forum;
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        menu = (ListView) forum.findViewById(R.id.listForumMenu);
        // Tests begin only once the side menu's list has an adapter, so they can read its rows
        // straight away.
        Idle.until(() -> menu.getAdapter() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Shown after the menu's animation has run
    private float menuShift() {
        // Advances the paused main clock by a second so the slide has ended. A shift of 0 means
        // the menu is in place; a negative shift means it has slid out to the left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return forum.findViewById(R.id.layoutForumMenu).getTranslationX();
    }

    // The side menu opens with the server's forums (forum.json): image, title and short description;
    // back closes the menu, then clears the post box, then leaves
    @Test
    public void sideMenuListsServerForums() {
        ListAdapter forums = menu.getAdapter();
        // The stub serves three forums; position 1 is the second one.
        assertEquals(3, forums.getCount());
        View row = forums.getView(1, null, menu);
        assertEquals("Alcohol", text(row, R.id.txtRowForumMenuTitle));
        assertEquals("Staying sober, one day at a time", text(row, R.id.txtRowForumMenuDescription));
        assertNotNull(((ImageView) row.findViewById(R.id.imgRowForumMenuAvatar)).getDrawable());
        assertEquals(0f, menuShift(), 0f);

        TextView post = (TextView) forum.findViewById(R.id.txtForumNewPost);
        post.setText("hello");
        forum.onBackPressed();
        assertTrue(menuShift() < 0);
        assertEquals("hello", post.getText().toString());
        forum.onBackPressed();
        assertEquals("", post.getText().toString());
        assertFalse(forum.isFinishing());
        forum.onBackPressed();
        assertTrue(forum.isFinishing());
    }

    // A tap on a forum closes the menu and shows the forum's header and its topics (avatar, date, title, likes)
    @Test
    public void forumTapShowsItsTopics() throws Exception {
        View row = menu.getAdapter().getView(0, null, menu);
        menu.performItemClick(row, 0, 0);
        ListView posts = (ListView) forum.findViewById(R.id.listForumPosts);
        // Waits for three adapter items. The header title is then read from the list as a whole,
        // and a topic from position 2.
        Idle.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 3);
        assertTrue(menuShift() < 0);
        assertEquals("Quit smoking", text(posts, R.id.txtRowForumHeaderTitle));
        View topic = posts.getAdapter().getView(2, null, posts);
        assertEquals("What helps with the cravings after meals?", text(topic, R.id.txtRowForumTopicContent));
        assertEquals("4", text(topic, R.id.txtRowForumTopicLikeTimes));
        // Formatted with the device's own date format from a fixed instant, so the check holds in
        // any locale or time zone.
        assertEquals(DateFormat.getDateFormat(forum).format(new Date(1519896600000L)),
                text(topic, R.id.txtRowForumTopicDate));
        assertNotNull(((ImageView) topic.findViewById(R.id.imgRowForumTopicAvatar)).getDrawable());

        // Counts the request-queue worker threads, so a second load that built a new queue would
        // raise the count.
        long threads = Idle.requestThreads();
        menu.performItemClick(row, 0, 0); // again: served by the same request queue
        Idle.settle();
        assertEquals(threads, Idle.requestThreads());
        server.stop(); // the topics can't be had: the user is told
        menu.performItemClick(row, 0, 0);
        // Polls until the latest toast carries the app's error string.
        Idle.until(() -> forum.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
