/*
 * Shows chat messages in a vertical RecyclerView with a prompt for new messages that have not been
 * shown yet. Incoming batches go from setMessages through forwardMessages to the adapter's
 * classifyMessages, which gives each message a row type and appends it to an all-rows list and,
 * for own and host messages, to a filtered list. Four scroll-up callbacks in a row freeze the
 * list: later batches without an own message wait in a pending queue and the prompt appears.
 * Tapping the prompt or reaching the bottom unfreezes the list and flushes the queue.
 * setShowFiltered swaps which list is shown, and detaching releases the adapter and blocks later
 * updates.
 */
package com.lantelor.xiaozaokjmain.main.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.rn.model.MessageEnvelope;
import com.lantelor.xiaozaokjmain.util.BooleanUtil;
import com.lantelor.xiaozaokjmain.util.ListUtil;
import com.lantelor.xiaozaokjmain.util.TimeUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "mlvg";
    private RecyclerView recyclerView;
    /**
     * Made visible while frozen-time messages are queued and hidden again when the queue is
     * flushed; tapping it unfreezes the list.
     */
    private ViewGroup newMsgPrompt;
    private MessageAdapter adapter;

    /**
     * Must run after the layout is inflated in init, because both lookups search the inflated
     * child.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.list);
        newMsgPrompt = findViewById(R.id.layoutNewMsgCountPrompt);
        newMsgPrompt.setOnClickListener(this);
    }

    /**
     * INVISIBLE rather than GONE, so the prompt keeps its layout space when hidden.
     */
    private void setPromptVisible(boolean visible) {
        if (visible) {
            newMsgPrompt.setVisibility(VISIBLE);
        } else {
            newMsgPrompt.setVisibility(INVISIBLE);
        }
    }

    public MessageListView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MessageListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MessageListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void onClick(View view) {
        // Only the new-message prompt is handled. Unfreezing with scroll=true flushes any queued
        // messages and scrolls to the last row, but if the queue is empty nothing is added and no
        // scroll happens.
        switch (view.getId()) {

            case R.id.layoutNewMsgCountPrompt:
                if (adapter != null) {
                    adapter.setFrozen(false, true);
                }
                break;
        }
    }

    private boolean detached = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Never reset, so once detached, setMessages and setShowFiltered are ignored even if the view
        // is attached again.
        detached = true;
        // The adapter drops its scroll listener and its reference back to this view, so
        // queued-message prompts stop after detaching.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * After the normal request, it posts a pass that measures this view at its current width and
     * height (EXACTLY) and lays it out at its current bounds. Children therefore get a layout pass
     * on the next loop turn whether or not the parent runs one.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /**
     * The layout is inflated with attachToRoot=false and then added by hand. bindViews must come
     * before createAdapter, because the adapter constructor wires itself into recyclerView.
     */
    public void init(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.view_group_msg_list, this, false));
        bindViews();
        createAdapter();
    }

    private void forwardMessages(List<MessageEnvelope> messages) {
        if (adapter != null) {
            adapter.addMessages(messages);
        }
    }

    private void switchAdapterMode(boolean showFiltered) {
        adapter.switchMode(showFiltered);
    }

    /**
     * Null or empty lists stop here, so the adapter never gets an empty batch from this path.
     */
    public void setMessages(List<MessageEnvelope> messages) {
        if (detached) {
            return;
        }
        if (!ListUtil.isNullOrEmpty(messages)) {
            forwardMessages(messages);
        }
    }

    public void setShowFiltered(boolean showFiltered) {
        if (detached) {
            return;
        }
        // There is no null check on adapter here; it exists whenever init found a non-null
        // context.
        switchAdapterMode(showFiltered);
    }

    /**
     * The adapter == null guard means one adapter per view, even if init runs again.
     */
    private void createAdapter() {
        if (getContext() != null) {
            if (adapter == null) {
                adapter = new MessageAdapter(getContext(), this, recyclerView);
            }
        }
    }

    /**
     * Keeps three row lists. currentItems is an alias of either allItems or filteredItems, so rows
     * appended to the aliased list are shown through getItemCount without reassigning it.
     */
    private static class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Pairs a MessageType constant, used as the RecyclerView view type, with the message it
         * renders.
         */
        static class ListItem<T> {
            int type;
            T data;

            private ListItem(int type, T data) {
                this.type = type;
                this.data = data;
            }
        }

        private final RecyclerView.OnScrollListener scrollListener;
        final Context context;
        final RecyclerView recyclerView;
        List<ListItem<MessageEnvelope>> allItems = new ArrayList<>();
        List<ListItem<MessageEnvelope>> filteredItems = new ArrayList<>();
        List<ListItem<MessageEnvelope>> currentItems = allItems;
        /**
         * Raw envelopes received while frozen; they are classified only when flushPending runs
         * unfrozen.
         */
        List<MessageEnvelope> pendingMessages = new ArrayList<>();
        MessageListView host;
        boolean showingAll = true;
        boolean frozen = false;
        int unreadCount = 0;
        /**
         * When a list grows past MAX_ITEMS, its oldest entries are removed until TRIM_STEP below
         * the cap. For example, 10120 rows lose 120 + 500 = 620, leaving 9500.
         */
        private static final int MAX_ITEMS = 10000;
        private static final int TRIM_STEP = 500;

        MessageAdapter(Context context, MessageListView host, RecyclerView recyclerView) {
            this.context = context;
            this.host = host;
            LinearLayoutManager llm = new LinearLayoutManager(context);
            this.recyclerView = recyclerView;
            recyclerView.setLayoutManager(llm);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(this);
            scrollListener = new RecyclerView.OnScrollListener() {
                // Counts consecutive onScrolled callbacks with dy < 0. Any callback with dy >= 0
                // while unfrozen resets it to zero.
                int scrollUpCount = 0;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (!frozen) {
                        if (dy < 0) {
                            scrollUpCount++;
                            // The fourth consecutive upward callback freezes the list. Freezing
                            // calls flushPending, which does nothing while frozen.
                            if (scrollUpCount > 3) {
                                setFrozen(true, true);
                            }
                        } else {
                            scrollUpCount = 0;
                        }
                    } else {
                        // canScrollVertically(1) is false when the list is at its bottom, so
                        // scrolling back down to the end unfreezes it and shows the queued
                        // messages.
                        if (!recyclerView.canScrollVertically(1)) {
                            setFrozen(false, true);
                        }
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        /**
         * Returns true as soon as any message has isOwnMsg set to true. Null messages, bodies or
         * senders are skipped, and a null flag counts as false.
         */
        private boolean containsOwnMessage(List<MessageEnvelope> messages) {
            for (int i = 0; i < messages.size(); i++) {
                MessageEnvelope message = messages.get(i);
                if (message == null) {
                    continue;
                }
                MessageEnvelope.MessageBody body = message.getBody();
                if (body == null) {
                    continue;
                }
                MessageEnvelope.MessageBody.MessageSender msg = body.getMsg();
                if (msg == null) {
                    continue;
                }
                Boolean isOwnMsg = msg.getIsOwnMsg();
                if (isOwnMsg != null && isOwnMsg) {
                    return true;
                }
            }
            return false;
        }

        // While frozen, incoming messages are queued instead of being shown.
        void setFrozen(boolean isFrozen, boolean scroll) {
            // Freezing only sets the flag. Unfreezing also classifies and clears the queue,
            // scrolling only when scroll is true.
            frozen = isFrozen;
            flushPending(scroll);
        }

        void release() {
            // Removing the listener stops scroll events from toggling the frozen state after
            // release; clearing host stops prompt updates.
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            host = null;
        }

        /**
         * Text row types look up all five views and date rows look up only dateView; the fields
         * that are not looked up stay null.
         */
        static class MessageViewHolder extends RecyclerView.ViewHolder {
            int viewType;
            ImageView avatarView;
            TextView nicknameView;
            TextView timeView;
            TextView messageView;
            ViewGroup bodyView;
            TextView dateView;

            MessageViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                switch (viewType) {
                    case MessageType.TYPE_HOST_TEXT:
                    case MessageType.TYPE_VIP_TEXT:
                    case MessageType.TYPE_TEXT:
                    case MessageType.TYPE_MINE_TEXT:
                    case MessageType.TYPE_MINE_VIP_TEXT:
                    case MessageType.TYPE_MINE_HOST_TEXT:
                        avatarView = itemView.findViewById(R.id.imgAvatar);
                        nicknameView = itemView.findViewById(R.id.txtNickname);
                        timeView = itemView.findViewById(R.id.txtTime);
                        messageView = itemView.findViewById(R.id.txtMsg);
                        bodyView = itemView.findViewById(R.id.itemBody);
                        break;
                    case MessageType.TYPE_DATE:
                        dateView = itemView.findViewById(R.id.txtDate);
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.txtMsg:
                    if (context != null) {
                        String content = ((TextView) view).getText().toString();
                        ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cbm != null) {
                            cbm.setPrimaryClip(ClipData.newPlainText("", content));
                            ToastUtils.showShort("已复制");
                        }
                    }
                    break;

            }
            return true;
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * Values 0 to 5 are text rows split by own/other and host/VIP/plain; 10 is a date
         * separator row.
         */
        interface MessageType {
            int TYPE_MINE_TEXT = 0;
            int TYPE_MINE_VIP_TEXT = 1;
            int TYPE_MINE_HOST_TEXT = 2;
            int TYPE_TEXT = 3;
            int TYPE_VIP_TEXT = 4;
            int TYPE_HOST_TEXT = 5;
            int TYPE_DATE = 10;
        }

        void addMessages(List<MessageEnvelope> messages) {
            classifyMessages(messages, true);
        }

        /**
         * Uses the same trimming rule as addItems: 10300 queued messages drop 300 + 500 = 800,
         * leaving 9500. An empty batch leaves the queue and prompt untouched.
         */
        void addPending(List<MessageEnvelope> messages) {
            if (messages.size() > 0) {
                pendingMessages.addAll(messages);
                if (pendingMessages.size() > MAX_ITEMS) {
                    int n = pendingMessages.size() - MAX_ITEMS;
                    n += TRIM_STEP;
                    while (n > 0) {
                        pendingMessages.remove(0);
                        --n;
                    }
                }
                if (host != null) {
                    host.setPromptVisible(true);
                }
            }
        }

        /**
         * Positions index the list currently shown, not always allItems.
         */
        private ListItem<MessageEnvelope> itemAt(int position) {
            return currentItems.get(position);
        }

        /**
         * A frozen batch that holds an own message unfreezes the list first. setFrozen(false,
         * false) classifies the queued messages without scrolling before this batch, so the order
         * of arrival is kept.
         */
        void classifyMessages(List<MessageEnvelope> messages, boolean scroll) {
            if (frozen) {
                boolean containsOwnMessage = containsOwnMessage(messages);
                if (!containsOwnMessage) {
                    addPending(messages);
                    return;
                } else {
                    setFrozen(false, false);
                }
            }
            List<ListItem<MessageEnvelope>> items = new ArrayList<>();
            List<ListItem<MessageEnvelope>> filteredItems = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                MessageEnvelope message = messages.get(i);
                if (message == null) {
                    continue;
                }
                MessageEnvelope.MessageBody body = message.getBody();
                if (body == null) {
                    continue;
                }
                MessageEnvelope.MessageBody.MessageSender msg = body.getMsg();
                if (msg == null) {
                    continue;
                }
                // Missing flags count as false.
                boolean isOwnMsg = BooleanUtil.toBooleanOrDefault(msg.getIsOwnMsg(), false);
                boolean isVip = false;
                boolean isHost = BooleanUtil.toBooleanOrDefault(msg.getIsHost(), false);
                // A sender counts as VIP if any honor type equals 1; null entries are skipped.
                List<Integer> honorTypes = msg.getHonorTypes();
                if (ListUtil.isNotEmpty(honorTypes)) {
                    for (Integer honorType : honorTypes) {
                        if (honorType != null) {
                            if (honorType == 1) {
                                isVip = true;
                                break;
                            }
                        }
                    }
                }
                ListItem<MessageEnvelope> item = null;
                // A mid of -1 marks a date row, but only when the content type is 2. Any other mid
                // -1 message leaves item null and is dropped. A null mid falls through to the text
                // branch.
                Long mid = body.getMid();
                if (mid != null && body.getMid() == -1) {
                    MessageEnvelope.MessageBody.MessageSender.MessageContent mc = msg.getMsgBody();
                    if (mc != null) {
                        if (mc.getType() != null && mc.getType() == 2) {
                            item = new ListItem<>(MessageType.TYPE_DATE, message);
                        }
                    }
                } else {
                    // Host takes priority over VIP, and VIP over plain. For example, an own
                    // message that is both host and VIP becomes TYPE_MINE_HOST_TEXT.
                    if (isOwnMsg) {
                        if (isHost) {
                            item = new ListItem<>(MessageType.TYPE_MINE_HOST_TEXT, message);
                        } else if (isVip) {
                            item = new ListItem<>(MessageType.TYPE_MINE_VIP_TEXT, message);
                        } else {
                            item = new ListItem<>(MessageType.TYPE_MINE_TEXT, message);
                        }
                        // Every own text message goes into the filtered list; of other senders'
                        // messages, only host ones do. VIP, plain and date rows appear only in the
                        // full list.
                        filteredItems.add(item);
                    } else {
                        if (isHost) {
                            item = new ListItem<>(MessageType.TYPE_HOST_TEXT, message);
                            filteredItems.add(item);
                        } else if (isVip) {
                            item = new ListItem<>(MessageType.TYPE_VIP_TEXT, message);
                        } else {
                            item = new ListItem<>(MessageType.TYPE_TEXT, message);
                        }
                    }
                }
                if (item != null) {
                    items.add(item);
                }
            }
            // The filtered list and the full list share the same ListItem objects for own and host
            // messages.
            addItems(items, filteredItems, scroll);
        }

        // Switches between all messages and only own/host messages.
        void switchMode(boolean showFiltered) {
            if (showingAll) {
                if (showFiltered) {
                    setFrozen(false, false);
                    showingAll = false;
                    currentItems = filteredItems;
                    notifyDataSetChanged();
                    if (currentItems.size() > 0) {
                        recyclerView.scrollToPosition(currentItems.size() - 1);
                    }
                }
            } else {
                if (!showFiltered) {
                    setFrozen(false, false);
                    showingAll = true;
                    currentItems = allItems;
                    notifyDataSetChanged();
                    if (currentItems.size() > 0) {
                        recyclerView.scrollToPosition(currentItems.size() - 1);
                    }
                }
            }
        }

        /**
         * pendingMessages is passed to classifyMessages directly and cleared only afterwards. This
         * works because the list is unfrozen by then, so classifyMessages reads the list instead
         * of queuing onto it.
         */
        void flushPending(boolean scroll) {
            if (!frozen) {
                if (pendingMessages.size() > 0) {
                    classifyMessages(pendingMessages, scroll);
                    pendingMessages.clear();
                    if (host != null) {
                        host.setPromptVisible(false);
                    }
                }
            }
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // For an unknown view type the bare View stays, and the holder's view fields stay
            // null.
            View itemView = new View(context);
            switch (viewType) {
                case MessageType.TYPE_HOST_TEXT:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_text_host, parent, false);
                    break;
                case MessageType.TYPE_VIP_TEXT:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_text_vip, parent, false);
                    break;
                case MessageType.TYPE_MINE_VIP_TEXT:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_text_mine_vip, parent, false);
                    break;
                case MessageType.TYPE_MINE_HOST_TEXT:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_text_mine_host, parent, false);
                    break;
                case MessageType.TYPE_MINE_TEXT:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_text_mine, parent, false);
                    break;
                case MessageType.TYPE_TEXT:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_text, parent, false);
                    break;
                case MessageType.TYPE_DATE:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_local_text_date, parent, false);
                    break;
            }
            MessageViewHolder vh = new MessageViewHolder(itemView, viewType);
            // Only text rows have messageView, so date rows get no copy-on-long-press.
            if (vh.messageView != null) {
                vh.messageView.setOnLongClickListener(this);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            return itemAt(position).type;
        }

        @Override
        public int getItemCount() {
            return currentItems.size();
        }

        /**
         * The parameters shadow the fields of the same names. newItems picks the batch part that
         * is visible in the current mode, so newCount counts only rows that appear on screen.
         */
        void addItems(List<ListItem<MessageEnvelope>> allItems,
                      List<ListItem<MessageEnvelope>> filteredItems,
                      boolean scroll) {
            List<ListItem<MessageEnvelope>> newItems = showingAll ? allItems : filteredItems;
            this.allItems.addAll(allItems);
            this.filteredItems.addAll(filteredItems);
            // Trimming runs on each stored list separately, so the two can lose different numbers
            // of old rows; the full refresh below covers the removed positions.
            if (this.allItems.size() > MAX_ITEMS) {
                int n = this.allItems.size() - MAX_ITEMS;
                n += TRIM_STEP;
                while (n > 0) {
                    this.allItems.remove(0);
                    --n;
                }
            }
            if (this.filteredItems.size() > MAX_ITEMS) {
                int n = this.filteredItems.size() - MAX_ITEMS;
                n += TRIM_STEP;
                while (n > 0) {
                    this.filteredItems.remove(0);
                    --n;
                }
            }
            int newCount = newItems.size();
            // With scroll=false no change notification is sent here. In filtered mode, a batch of
            // other senders' non-host messages gives newCount 0, so nothing is refreshed either.
            if (scroll) {
                if (newCount > 0) {
                    notifyDataSetChanged();
                    if (currentItems.size() > 0) {
                        // More than 15 new rows jump straight to the end; fewer scroll there
                        // smoothly.
                        if (newCount > 15) {
                            recyclerView.scrollToPosition(currentItems.size() - 1);
                        } else {
                            recyclerView.smoothScrollToPosition(currentItems.size() - 1);
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            // body and msg are dereferenced without checks, because classifyMessages never creates
            // a row when either is null.
            MessageEnvelope message = itemAt(position).data;
            MessageEnvelope.MessageBody body = message.getBody();
            MessageEnvelope.MessageBody.MessageSender msg = body.getMsg();
            switch (holder.viewType) {
                case MessageType.TYPE_MINE_TEXT:
                case MessageType.TYPE_MINE_HOST_TEXT:
                case MessageType.TYPE_MINE_VIP_TEXT:
                case MessageType.TYPE_HOST_TEXT:
                case MessageType.TYPE_TEXT:
                case MessageType.TYPE_VIP_TEXT:
                    String avatarUrl = msg.getAvatarUrl();
                    String nickname = msg.getNickname();
                    // Text rows are not checked for a body when classified, so it may be absent.
                    String messageText = msg.getMsgBody() == null ? null : ValueUtils.toStringOrNull(msg.getMsgBody().getValue());
                    String time = TimeUtil.formatHourMinute(body.getTime());
                    // The small default avatar is shown as a placeholder until the image loads.
                    Glide.with(context)
                            .load(avatarUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.default_avatar_small))
                            .into(holder.avatarView);
                    holder.nicknameView.setText(nickname);
                    holder.timeView.setText(time);
                    holder.messageView.setText(messageText);
                    break;
                case MessageType.TYPE_DATE:
                    // getMsgBody() needs no null check here, because date rows are only created
                    // when the content was non-null and of type 2.
                    holder.dateView.setText(ValueUtils.toStringOrNull(msg.getMsgBody().getValue()));
                    break;
            }
        }
    }
}
