/*
 * Robolectric tests of MessageAdapter.getView. Each test builds an adapter over a few messages,
 * with a participant map that holds one named agent and one blank-named participant. It inflates
 * rows into a ListView and reads back which views are visible, their text, their gravity and the
 * upload-status drawable. The helpers treat a view that exists but is not VISIBLE as absent, so a
 * null assertion means hidden. The tests cover own rows against team rows, the fallback team name,
 * a recycled row and when the carousel list appears.
 */
package com.freshchat.consumer.sdk.adapter;

import static android.view.View.VISIBLE;
import static com.freshchat.consumer.sdk.R.drawable.*;
import static com.freshchat.consumer.sdk.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.beans.Message;
import com.freshchat.consumer.sdk.beans.Participant;
import com.freshchat.consumer.sdk.beans.fragment.CarouselCardDefaultFragment;
import com.freshchat.consumer.sdk.beans.fragment.FragmentType;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.torvador.offical.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {
    /**
     * The current time, used for messages whose time the tests expect to be shown.
     */
    static final long NOW = System.currentTimeMillis();
    /**
     * Each test instance starts the full activity through TestSupport, so rows inflate with the
     * app's theme and resources.
     */
    Activity a = TestSupport.start().get();
    ListView list = new ListView(a);

    static final MessageFragment HI = new MessageFragment(FragmentType.TEXT.asInt(), "hi");

    /**
     * In these tests, an upload value of 1 goes with the sent icon and 0 with the pending icon.
     */
    static Message msg(String alias, boolean user, long time, int upload, MessageFragment... parts) {
        return new Message(alias, user, Arrays.asList(parts), time, upload);
    }

    MessageAdapter adapter(Message... messages) {
        HashMap<String, Participant> people = new HashMap<>();
        people.put("agent", new Participant("Alice", null));
        people.put("blank", new Participant("", null));
        return new MessageAdapter(a, Arrays.asList(messages), people);
    }

    /**
     * A null convertView forces a fresh inflate.
     */
    View row(MessageAdapter m, int i) {
        return m.getView(i, null, list);
    }

    static View get(View row, int id) {
        View view = row.findViewById(id);
        // Hidden views come back as null. An id missing from the row would throw
        // NullPointerException instead, which is why the carousel test calls findViewById
        // directly.
        return view.getVisibility() == VISIBLE ? view : null;
    }

    static String text(View row, int id) {
        return ((TextView) get(row, id)).getText().toString();
    }

    static int side(View row) {
        // The mask keeps only the horizontal bits, so START and END compare equal whatever the
        // vertical gravity is.
        return ((RelativeLayout) row.findViewById(freshchat_message_root)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    static int icon(View row) {
        // Robolectric records which resource a drawable came from, so the icon is compared by
        // resource id.
        return shadowOf(((ImageView) get(row, freshchat_message_upload_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsAreBoundForEachViewType() {
        CarouselCardDefaultFragment card = new CarouselCardDefaultFragment("A");
        // Rows 0 to 3 are own text, team text, own card, and team text plus card.
        MessageAdapter m = adapter(msg(null, true, NOW, 1, HI), msg("agent", false, NOW, 0, HI),
                msg(null, true, NOW, 1, card), msg("agent", false, NOW, 0, HI, card));
        // Once the last message is loaded, the final team message shows its carousel, which row 3
        // checks.
        m.setLastMessageLoaded(true);
        View user = row(m, 0), team = row(m, 1), cardRow = row(m, 2);
        assertEquals(Gravity.END, side(user));
        assertEquals("hi", text(user, freshchat_text));
        assertEquals(freshchat_ic_message_status_sent, icon(user));
        assertNull(get(user, freshchat_message_avatar));
        assertNull(get(user, freshchat_message_user_name));
        assertEquals(Gravity.START, side(team));
        assertEquals("Alice", text(team, freshchat_message_user_name));
        assertNotNull(get(team, freshchat_message_avatar));
        assertNull(get(team, freshchat_message_upload_status));
        assertNotNull(get(cardRow, freshchat_carousel_card_message_time));
        assertTrue(get(cardRow, freshchat_carousel_card).isSelected());
        View carousel = row(m, 3);
        assertTrue(((RecyclerView) get(carousel, freshchat_message_carousel_recycler_view)).getAdapter() instanceof CarouselAdapter);
        assertEquals("Alice", text(carousel, freshchat_message_user_name));
    }

    @Test
    public void teamNameFallsBackToTheDefaultAgentName() {
        String support = a.getString(R.string.freshchat_default_agent_name);
        MessageAdapter m = adapter(msg("nobody", false, NOW, 0, HI), msg("blank", false, NOW, 0, HI));
        // commit writes at once, so every row bound below reads team member info as off, the rows
        // of m included.
        a.getSharedPreferences("freshchat", 0).edit().putBoolean("team_member_info_visible", false).commit();
        MessageAdapter hidden = adapter(msg("agent", false, NOW, 0, HI));
        for (View row : new View[]{row(m, 0), row(m, 1), row(hidden, 0)})
            assertEquals(support, text(row, freshchat_message_user_name));
    }

    @Test
    public void recycledRowGetsPendingIconAndUnsetTimeHidden() {
        MessageAdapter m = adapter(msg("agent", false, NOW, 0, HI), msg(null, true, 100, 0, HI),
                msg(null, true, 0, 1, new CarouselCardDefaultFragment("A")));
        View row = row(m, 0);
        // Binding message 1 into row 0's view tests reuse, because what the team message left
        // behind must be reset.
        m.getView(1, row, list);
        assertEquals(freshchat_ic_message_status_pending, icon(row));
        assertNull(get(row, freshchat_message_time));
        // A single fragment child means the earlier fragment views were cleared rather than added
        // to.
        assertEquals(1, ((ViewGroup) get(row, freshchat_message_fragment_wrapper)).getChildCount());
        // Rebinding the first message into the same view shows its time again.
        m.getView(0, row, list);
        assertNotNull(get(row, freshchat_message_time));
        assertNull(get(row(m, 2), freshchat_carousel_card_message_time));
    }

    @Test
    public void carouselOnlyForTheLastMessageOnceLoaded() {
        Message cards = msg("agent", false, NOW, 0, HI, new CarouselCardDefaultFragment("A"));
        MessageAdapter m = adapter(cards, cards);
        // This row is for the last message and is bound before setLastMessageLoaded(true). It and
        // a later row for the first message must both lack the carousel.
        View last = row(m, 1);
        m.setLastMessageLoaded(true);
        for (View row : new View[]{last, row(m, 0)})
            assertNull(row.findViewById(freshchat_message_carousel_recycler_view));
    }
}
