/*
 * Tests MessageListView, a chat list that renders MessageEnvelope items into a RecyclerView. It
 * picks a row layout and bubble from sender flags, can show only own and host messages, caps its
 * length, holds new messages while the user has scrolled up, and copies text on long press.
 * Messages are built from a small bit-flag scheme mapped onto MessageSender fields. Each row is
 * read back as a "kind text" string from its layout and bubble drawable. settle runs queued
 * main-looper work after every change so adapter updates and layout are done before asserting.
 */
package com.lantelor.xiaozaokjmain.main.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.rn.model.MessageEnvelope;
import com.lantelor.xiaozaokjmain.rn.model.MessageEnvelope.MessageBody;
import com.lantelor.xiaozaokjmain.rn.model.MessageEnvelope.MessageBody.MessageSender;
import com.lantelor.xiaozaokjmain.rn.model.MessageEnvelope.MessageBody.MessageSender.MessageContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageListViewTest {
    /**
     * The flags are bits to combine with |; OTHER is zero, so a plain message from someone else
     * sets none.
     */
    private static final int OTHER = 0;
    private static final int OWN = 1;
    private static final int HOST = 2;
    /**
     * VIP is not a sender field of its own; text turns it into honour types that include 1.
     */
    private static final int VIP = 4;

    private Activity activity;
    private MessageListView view;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching the view to the activity content gives it a size, so the RecyclerView lays
        // out, binds rows and can scroll.
        view = new MessageListView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        list = view.findViewById(R.id.list);
        settle();
    }

    @Test
    public void messagesGoToTheirRowsAndSetShowFilteredSwitchesToOwnAndHostOnes() {
        view.setMessages(Arrays.asList(date("5月1日"), text(OWN, "a"), text(OWN | VIP, "b"), text(OWN | HOST | VIP, "c"),
                text(OTHER, "d"), text(VIP, "e"), text(HOST | VIP, "f")));
        settle();
        // The host bubble wins over VIP when both are set. Own rows drop the avatar-first layout
        // whatever their bubble.
        assertEquals(Arrays.asList("date 5月1日", "mine a", "mine-vip b", "mine-host c", "text d", "vip e", "host f"),
                rows());

        view.setShowFiltered(true);
        settle();
        // The filtered view keeps own and host messages only, dropping the date row, others' plain
        // messages and VIP-only e.
        assertEquals(Arrays.asList("mine a", "mine-vip b", "mine-host c", "host f"), rows());

        // setMessages appends. With g the full list holds the earlier 7 rows plus g, so it has 8
        // rows and g sits at index 7.
        view.setMessages(Collections.singletonList(text(OTHER, "g")));
        view.setShowFiltered(false);
        settle();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("text g", row(7));
    }

    @Test
    public void eachListKeepsItsNewestMessagesPastTheCap() {
        List<MessageEnvelope> many = new ArrayList<>();
        // Only the last message, m10000, is OWN, so the filtered list can be checked after the
        // trim.
        for (int i = 0; i < 10001; i++) {
            many.add(text(i == 10000 ? OWN : OTHER, "m" + i));
        }
        view.setMessages(many);
        settle();
        // 10001 is over the cap of 10000: the oldest 501 go, so the next 500 arrivals need no trim
        assertEquals(9500, list.getAdapter().getItemCount());
        // After dropping m0 to m500, the first remaining row is m501.
        assertEquals("text m501", row(0));

        view.setShowFiltered(true);
        // No settle is needed: switching the filter updates the item count at once, and the
        // filtered list keeps the one own message.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void scrollingUpFreezesTheListUntilThePromptIsTappedOrTheBottomReached() {
        View prompt = view.findViewById(R.id.layoutNewMsgCountPrompt);
        view.setMessages(texts(0, 30));
        settle();

        // After the list leaves the bottom, arrivals are held back and the new-message prompt
        // shows instead.
        scrollUpFourTimes();
        view.setMessages(texts(30, 2));
        settle();
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // Tapping the prompt releases the two held messages (30 + 2 = 32) and hides the prompt.
        prompt.performClick();
        settle();
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, prompt.getVisibility());

        scrollUpFourTimes();
        view.setMessages(texts(32, 1));
        settle();
        assertEquals(32, list.getAdapter().getItemCount());
        // Scrolling far down reaches the bottom, which also releases the held message and hides
        // the prompt.
        list.scrollBy(0, 100000);
        settle();
        assertEquals(33, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, prompt.getVisibility());
    }

    @Test
    public void ownMessageUnfreezesAfterTheQueuedOnes() {
        view.setMessages(texts(0, 30));
        settle();
        scrollUpFourTimes();
        view.setMessages(texts(30, 1));
        // An own message while frozen releases the queue first, so m30 lands at 30 and the own
        // message at 31.
        view.setMessages(Collections.singletonList(text(OWN, "mine")));
        settle();
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("text m30", row(30));
        assertEquals("mine mine", row(31));
    }

    @Test
    public void longPressCopiesTheMessageAndARowWithoutBodyShowsNoText() {
        MessageEnvelope noBody = text(OTHER, "x");
        // A row whose message body is null must still bind, showing empty text.
        noBody.getBody().getMsg().setMsgBody(null);
        view.setMessages(Arrays.asList(text(OTHER, "复制我"), noBody));
        settle();

        TextView first = rowView(0).findViewById(R.id.txtMsg);
        first.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        assertEquals("", ((TextView) rowView(1).findViewById(R.id.txtMsg)).getText().toString());
    }

    private void scrollUpFourTimes() {
        for (int i = 0; i < 4; i++) {
            // Each step scrolls 10 px toward older messages.
            list.scrollBy(0, -10);
        }
        settle();
    }

    private static void settle() {
        // The main looper's clock moves ahead one second, so delayed tasks due in that window run
        // too.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(row(i));
        }
        return rows;
    }

    private View rowView(int position) {
        // Only laid-out positions have a ViewHolder, so the list is scrolled there and settled
        // before the lookup.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Which row layout shows the message: the bubble of its kind, the avatar first for others. */
    private String row(int position) {
        View row = rowView(position);
        TextView date = row.findViewById(R.id.txtDate);
        // Only date rows contain txtDate.
        if (date != null) {
            return "date " + date.getText();
        }
        TextView msg = row.findViewById(R.id.txtMsg);
        // The drawable resource the bubble background was created from tells which kind of bubble
        // was bound.
        int bubble = shadowOf(msg.getBackground()).getCreatedFromResId();
        // Rows for others start with the avatar; any other first child marks an own row.
        boolean own = ((ViewGroup) row).getChildAt(0).getId() != R.id.imgAvatar;
        String kind = bubble == R.drawable.bg_bubble_host ? "host"
                : bubble == R.drawable.bg_bubble_vip ? "vip"
                : bubble == R.drawable.bg_bubble_mine ? "" : bubble == R.drawable.bg_bubble_normal ? "text" : "?";
        if (own) {
            kind = kind.isEmpty() ? "mine" : "mine-" + kind;
        }
        return kind + " " + msg.getText();
    }

    private static List<MessageEnvelope> texts(int from, int count) {
        List<MessageEnvelope> messages = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            messages.add(text(OTHER, "m" + i));
        }
        return messages;
    }

    private static MessageEnvelope text(int flags, String value) {
        MessageSender sender = new MessageSender();
        sender.setIsOwnMsg((flags & OWN) != 0);
        sender.setIsHost((flags & HOST) != 0);
        // The VIP list holds a null entry beside 1 and 3, so binding must cope with nulls in
        // honour types.
        sender.setHonorTypes((flags & VIP) != 0 ? Arrays.asList(null, 3, 1) : Collections.singletonList(3));
        sender.setNickname("nick");
        MessageContent content = new MessageContent();
        content.setType(1);
        content.setValue(value);
        sender.setMsgBody(content);
        // Every text message shares mid 1 and each still gets its own row, so rows are never
        // merged by mid.
        return envelope(1L, sender);
    }

    private static MessageEnvelope date(String value) {
        MessageSender sender = new MessageSender();
        MessageContent content = new MessageContent();
        content.setType(2);
        content.setValue(value);
        sender.setMsgBody(content);
        // A date row is marked by content type 2 and mid -1, with no sender flags.
        return envelope(-1L, sender);
    }

    private static MessageEnvelope envelope(long mid, MessageSender sender) {
        MessageBody body = new MessageBody();
        body.setMid(mid);
        body.setTime(1714521600L);
        body.setMsg(sender);
        MessageEnvelope envelope = new MessageEnvelope();
        envelope.setBody(body);
        return envelope;
    }
}
