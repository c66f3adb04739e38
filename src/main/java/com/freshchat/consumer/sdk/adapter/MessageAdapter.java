/*
 * Supplies list rows for a chat conversation, choosing for each message one of three layouts: a
 * plain message bubble, a carousel row with a horizontal RecyclerView of cards, or a single
 * carousel card. getItemViewType asks MessageUtil for the type, passing whether the row is the
 * last one and whether lastMessageLoaded is set. getView inflates a layout only when no recycled
 * view is given and keeps a holder in the view's tag. It then binds the row: bubble side and style
 * by sender, fragment views built by FragmentViewFactory, and the timestamp. Theme styles, bubble
 * resources and status icons are read once in the constructor, while avatar visibility is learned
 * from the first inflated message layout.
 */
package com.freshchat.consumer.sdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.FreshchatImageLoader;
import com.freshchat.consumer.sdk.FreshchatImageLoaderRequest;
import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.beans.Message;
import com.freshchat.consumer.sdk.beans.Participant;
import com.freshchat.consumer.sdk.beans.fragment.CarouselCardDefaultFragment;
import com.freshchat.consumer.sdk.beans.fragment.FragmentType;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.UnknownFragment;
import com.freshchat.consumer.sdk.core.SdkConfig;
import com.freshchat.consumer.sdk.core.StyleUtil;
import com.freshchat.consumer.sdk.data.CacheEntry;
import com.freshchat.consumer.sdk.ui.CarouselCardView;
import com.freshchat.consumer.sdk.util.CollectionUtil;
import com.freshchat.consumer.sdk.util.DateUtil;
import com.freshchat.consumer.sdk.util.DeviceUtil;
import com.freshchat.consumer.sdk.util.DrawableUtil;
import com.freshchat.consumer.sdk.util.ErrorUtil;
import com.freshchat.consumer.sdk.util.FragmentViewFactory;
import com.freshchat.consumer.sdk.util.ImageLoaderUtil;
import com.freshchat.consumer.sdk.util.MessageUtil;
import com.freshchat.consumer.sdk.util.StringUtil;
import com.freshchat.consumer.sdk.util.ThemeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {

    public static final String TAG = "com.freshchat.consumer.sdk.a.d";

    private final HashMap<String, CacheEntry> cache = new HashMap<>();
    private final Context context;
    private final List<Message> messages;
    private final LayoutInflater inflater;
    private final SpacingDecoration spacingDecoration;
    private final FragmentViewFactory fragmentViewFactory;
    private final SdkConfig settings;
    /**
     * Read once from SdkConfig; when false, participant names and profile pictures are ignored and
     * the default agent name and avatar icons are used.
     */
    private final boolean teamMemberInfoVisible;
    /**
     * Theme resource id for the team member avatar; bindAvatar uses it only when it is greater
     * than zero.
     */
    private final int teamMemberAvatarIcon;
    private final Drawable defaultAvatar;
    /**
     * Cached as ints so getView can compare them directly with the value returned by
     * getItemViewType.
     */
    private final int carouselViewType = MessageUtil.ViewType.CAROUSEL.asInt();
    private final int carouselCardViewType = MessageUtil.ViewType.CAROUSEL_CARD.asInt();
    private final Map<String, Participant> participants;

    private final String userMessageTextStyle;
    private final String teamMessageTextStyle;
    private final String userMessageTimeStyle;
    private final String teamMessageTimeStyle;
    private final String unsupportedUserMessageTextStyle;
    private final String unsupportedTeamMessageTextStyle;

    private final int chatBubbleLeft;
    private final int chatBubbleRight;
    /**
     * One fifth of the screen width, used as the side margin opposite the bubble; for example a
     * 1080 px wide screen gives 216 px.
     */
    private final int bubbleMaxWidth;
    private final Drawable sentStatusIcon;
    private final Drawable pendingStatusIcon;
    private final String defaultAgentName;
    private final String deeplink;
    private final String faqDeeplink;

    /**
     * Three states: null until the first message layout is inflated, then whether that layout's
     * avatar view was VISIBLE; bindAvatar treats null as hidden.
     */
    private Boolean avatarVisible;
    /**
     * Passed to MessageUtil.getViewType for the last row, so it only changes types computed after
     * it is set.
     */
    private boolean lastMessageLoaded;
    private MessageSelectionListener messageListener;
    private CarouselCardView.CardActionListener carouselCardListener;

    public MessageAdapter(Context context, List<Message> messages,
                          Map<String, Participant> participants) {
        this.context = context;
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
        this.settings = SdkConfig.getInstance(context.getApplicationContext());
        this.fragmentViewFactory = new FragmentViewFactory(context);
        this.participants = participants;
        this.teamMemberInfoVisible = settings.isTeamMemberInfoVisible();
        this.teamMemberAvatarIcon =
                ThemeUtil.getAttrResourceId(context,
                        R.attr.freshchatTeamMemberAvatarIcon, false);
        this.defaultAvatar = DrawableUtil.getDefaultAvatar(context);
        // The same decoration instance is shared by every carousel RecyclerView this adapter
        // inflates.
        this.spacingDecoration = new SpacingDecoration(
                context.getResources().getDimensionPixelSize(R.dimen.freshchat_category_icon_padding));
        this.userMessageTextStyle =
                StyleUtil.getTextStyle(context, R.attr.freshchatUserMessageTextStyle);
        this.teamMessageTextStyle =
                StyleUtil.getTextStyle(context, R.attr.freshchatTeamMemberMessageTextStyle);
        this.userMessageTimeStyle =
                StyleUtil.getTextStyle(context, R.attr.freshchatUserMessageTimeTextStyle);
        this.teamMessageTimeStyle =
                StyleUtil.getTextStyle(context, R.attr.freshchatTeamMemberMessageTimeTextStyle);
        this.unsupportedUserMessageTextStyle =
                StyleUtil.getTextStyle(context, R.attr.freshchatUnsupportedUserMessageTextStyle);
        this.unsupportedTeamMessageTextStyle =
                StyleUtil.getTextStyle(context, R.attr.freshchatUnsupportedTeamMemberMessageTextStyle);

        this.chatBubbleLeft = ThemeUtil.getResourceId(context, R.attr.freshchatChatBubbleLeft);
        this.chatBubbleRight = ThemeUtil.getResourceId(context, R.attr.freshchatChatBubbleRight);
        // Integer division, so any remainder of the screen width is dropped.
        this.bubbleMaxWidth = DeviceUtil.getScreenWidth(context) / 5;
        Resources resources = context.getResources();
        this.sentStatusIcon = resources.getDrawable(
                R.drawable.freshchat_ic_message_status_sent);
        this.pendingStatusIcon = resources.getDrawable(
                R.drawable.freshchat_ic_message_status_pending);
        this.defaultAgentName = getDefaultAgentName(context);
        this.deeplink = resources.getString(R.string.freshchat_chat_deeplink);
        this.faqDeeplink = resources.getString(R.string.freshchat_chat_deeplink_faq);
    }

    private void setTimestamp(@NonNull Context context,
                              @NonNull TextView messageTimeView,
                              long createdMillis) {
        if (context != null && messageTimeView != null) {
            // Values of 100 or less, such as 0 for a message with no creation time, hide the time
            // view instead of showing a formatted time.
            boolean show = createdMillis > 100;
            int visibility = View.GONE;
            if (show) {
                messageTimeView.setText(DateUtil.formatMessageTime(context, createdMillis));
                visibility = View.VISIBLE;
            }
            messageTimeView.setVisibility(visibility);
        }
    }

    /**
     * Rows are recycled, so both branches set gravity, background, avatar, name, upload status,
     * margins and time style explicitly instead of relying on layout defaults. User messages go to
     * the END side with the right bubble and an upload status icon; other messages go to the START
     * side with the left bubble, avatar and sender name.
     */
    private void bindMessage(@NonNull MessageHolder messageHolder,
                             @NonNull Message message) {
        boolean isSentByUser = message.isUserMessage();
        if (isSentByUser) {
            messageHolder.getRoot().setHorizontalGravity(Gravity.END);
            Drawable bubbleDrawable =
                    ThemeUtil.getDrawable(context, chatBubbleRight);
            // The bubble is applied only when the theme attribute resolves to a drawable.
            if (bubbleDrawable != null) {
                messageHolder.getContentWrapper().setBackground(bubbleDrawable);
            }
            messageHolder.getAvatar().setVisibility(View.GONE);
            messageHolder.getUserName().setVisibility(View.GONE);
            messageHolder.getUploadStatus().setVisibility(View.VISIBLE);
            messageHolder.getUploadStatus()
                    .setImageDrawable(
                            getUploadStatusDrawable(message.getUploadState()));
            // User and team rows swap the two margin values, putting the bubbleMaxWidth margin on
            // opposite sides.
            StyleUtil.setHorizontalMargins(context, messageHolder.getRoot(), bubbleMaxWidth,
                    0);
            StyleUtil.applyTextStyleAttribute(context, messageHolder.getTimeView(),
                    R.attr.freshchatUserMessageTimeTextStyle);
            StyleUtil.applyTextStyle(context, messageHolder.getTimeView(),
                    userMessageTimeStyle);
        } else {
            messageHolder.getRoot().setHorizontalGravity(Gravity.START);
            Drawable bubbleDrawable =
                    ThemeUtil.getDrawable(context, chatBubbleLeft);
            if (bubbleDrawable != null) {
                messageHolder.getContentWrapper().setBackground(bubbleDrawable);
            }
            Participant participant =
                    getParticipant(message.getMessageUserAlias());
            bindAvatar(messageHolder, participant);
            // The participant's name is used only when team info is visible and the name is
            // non-empty; otherwise the default agent name. If that is empty too, the name view is
            // hidden.
            String sender =
                    teamMemberInfoVisible && participant != null &&
                            StringUtil.isNotEmpty(participant.getName()) ? participant.getName() : defaultAgentName;
            if (StringUtil.isNotEmpty(sender)) {
                messageHolder.getUserName().setVisibility(View.VISIBLE);
                messageHolder.getUserName().setText(sender);
            } else {
                messageHolder.getUserName().setVisibility(View.GONE);
            }
            messageHolder.getUploadStatus().setVisibility(View.GONE);
            StyleUtil.setHorizontalMargins(context, messageHolder.getRoot(), 0, bubbleMaxWidth);
            StyleUtil.applyTextStyleAttribute(context, messageHolder.getTimeView(),
                    R.attr.freshchatTeamMemberMessageTimeTextStyle);
            StyleUtil.applyTextStyle(context, messageHolder.getTimeView(),
                    teamMessageTimeStyle);
        }

        List<MessageFragment> fragments = message.getMessageFragments();
        messageHolder.getTimeView().setVisibility(View.VISIBLE);
        // A recycled row still holds the previous message's fragment views; without clearing them,
        // fragments would pile up across binds.
        messageHolder.getFragmentWrapper().removeAllViews();
        for (MessageFragment fragment : fragments) {
            View fragmentView =
                    fragmentViewFactory.createFragmentView(messageHolder.getFragmentWrapper(), fragment);
            // Fragments the factory returns no view for are skipped, so they take no space in the
            // bubble.
            if (fragmentView != null) {
                bindFragmentText(isSentByUser, fragment, fragmentView);
                messageHolder.getFragmentWrapper().addView(fragmentView);
            }
        }
        // The time view was just made visible, so this call decides the final visibility from the
        // creation time.
        setTimestamp(context, messageHolder.getTimeView(),
                message.getCreatedMillis());
    }

    /**
     * Chooses the avatar image in order: the participant's profile picture (only when team info is
     * visible and a URL is set), then the themed avatar icon, then the default avatar drawable.
     * Any exception is logged so a failed avatar does not stop the row from binding.
     */
    private void bindAvatar(@NonNull MessageHolder messageHolder,
                            @Nullable Participant participant) {
        try {
            ImageView avatar = messageHolder.getAvatar();
            if (avatarVisible == null || !avatarVisible) {
                avatar.setVisibility(View.GONE);
            } else {
                avatar.setVisibility(View.VISIBLE);
                if (teamMemberInfoVisible && participant != null &&
                        StringUtil.isNotEmpty(participant.getProfilePicUrl())) {
                    // The request is sized to the avatar view's current width and height and
                    // transformed to a circle.
                    FreshchatImageLoaderRequest request =
                            new FreshchatImageLoaderRequest.Builder(participant.getProfilePicUrl())
                                    .resize(avatar.getWidth(), avatar.getHeight())
                                    .transform(
                                            FreshchatImageLoaderRequest.TransformType.CIRCULAR)
                                    .build();
                    FreshchatImageLoader imageLoader =
                            ImageLoaderUtil.getImageLoader(context);
                    // With no image loader configured, the avatar keeps whatever image it already
                    // has.
                    if (imageLoader != null) {
                        imageLoader.load(request, avatar);
                    }
                } else if (teamMemberAvatarIcon > 0) {
                    avatar.setImageResource(teamMemberAvatarIcon);
                } else if (defaultAvatar != null) {
                    avatar.setImageDrawable(defaultAvatar);
                }
            }
        } catch (Exception e) {
            ErrorUtil.logException(e);
        }
    }

    /**
     * Only TEXT and QUICK_REPLY_BUTTON fragments and UnknownFragment instances are styled; for any
     * other fragment textView stays null and nothing is applied. Each case picks the user or team
     * variant of both the theme attribute and the style string.
     */
    private void bindFragmentText(boolean isSentByUser,
                                  @NonNull MessageFragment fragment,
                                  @NonNull View fragmentView) {
        TextView textView = null;
        String textTypeStyle = null;
        int textTypeThemeStyle = 0;

        if (fragment.getFragmentType() == FragmentType.TEXT.asInt() ||
                fragment.getFragmentType() == FragmentType.QUICK_REPLY_BUTTON.asInt()) {
            textView = fragmentView.findViewById(R.id.freshchat_text);
            if (isSentByUser) {
                textTypeStyle = userMessageTextStyle;
                textTypeThemeStyle = R.attr.freshchatUserMessageTextStyle;
            } else {
                textTypeStyle = teamMessageTextStyle;
                textTypeThemeStyle =
                        R.attr.freshchatTeamMemberMessageTextStyle;
            }
        } else if (fragment instanceof UnknownFragment) {
            textView = fragmentView.findViewById(R.id.freshchat_unknown_fragment_text);
            if (isSentByUser) {
                textTypeStyle = unsupportedUserMessageTextStyle;
                textTypeThemeStyle = R.attr.freshchatUnsupportedUserMessageTextStyle;
            } else {
                textTypeStyle = unsupportedTeamMessageTextStyle;
                textTypeThemeStyle = R.attr.freshchatUnsupportedTeamMemberMessageTextStyle;
            }
        }

        // The theme attribute is applied first, then the style string read in the constructor.
        if (textView != null) {
            StyleUtil.applyTextStyleAttribute(context, textView, textTypeThemeStyle);
            StyleUtil.applyTextStyle(context, textView, textTypeStyle);
        }
    }

    private static String getDefaultAgentName(@NonNull Context context) {
        return context.getString(R.string.freshchat_default_agent_name);
    }

    @NonNull
    private Drawable getUploadStatusDrawable(int uploadState) {
        // Upload state 1 selects the sent icon; any other value, such as 0, shows the pending
        // icon.
        return uploadState == 1 ? sentStatusIcon :
                pendingStatusIcon;
    }

    @Nullable
    private Participant getParticipant(@NonNull String alias) {
        // Returns null for an empty alias or an empty participant map; otherwise the map lookup,
        // which is also null for an alias not in the map.
        return StringUtil.isNotEmpty(alias) && CollectionUtil.hasEntries(participants) ?
                participants.get(alias) : null;
    }

    public void setMessageListener(@Nullable MessageSelectionListener listener) {
        this.messageListener = listener;
    }

    public void setCarouselCardListener(@Nullable CarouselCardView.CardActionListener carouselCardListener) {
        this.carouselCardListener = carouselCardListener;
    }

    /**
     * Returns null when the list is null or empty; otherwise the message is read straight from the
     * list at that index.
     */
    public Message getMessage(int position) {
        if (this.messages != null &&
                this.messages.size() > 0) {
            return this.messages.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        // CollectionUtil.size is used so a null message list counts as zero rows.
        return CollectionUtil.size(this.messages);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever messages are inserted before a
        // row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getMessage(position);

        // The last-row flag is true only for the final position, e.g. position 9 of 10 messages.
        return MessageUtil.getViewType(message,
                position == getCount() - 1,
                lastMessageLoaded).asInt();
    }

    /**
     * All work runs inside a try block; on an exception it is logged and the view as it stands
     * (the recycled view, a freshly inflated one, or null) is returned. A recycled convertView is
     * reused with the holder in its tag, which relies on ListView handing back a view of the same
     * type as getItemViewType reports.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            Message message = getMessage(position);
            int viewType = getItemViewType(position);

            BaseHolder holder;

            if (view != null) {
                holder = (BaseHolder) view.getTag();
            } else {
                if (viewType == carouselViewType) {
                    view = inflater.inflate(R.layout.freshchat_listitem_carousel, parent, false);
                    CarouselHolder carouselHolder = new CarouselHolder(view);
                    holder = carouselHolder;
                    // A layout manager can be attached to only one RecyclerView
                    carouselHolder.getRecyclerView().setLayoutManager(
                            new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    // Added only when the row is first inflated, so recycled carousel rows do not
                    // collect extra decorations.
                    carouselHolder.getRecyclerView().addItemDecoration(spacingDecoration);
                } else if (viewType == carouselCardViewType) {
                    view =
                            inflater.inflate(R.layout.freshchat_listitem_carousel_card, parent,
                                    false);
                    CarouselCardHolder carouselCardHolder = new CarouselCardHolder(view);
                    holder = carouselCardHolder;
                } else {
                    view =
                            inflater.inflate(R.layout.freshchat_listitem_message, parent,
                                    false);
                    holder = new MessageHolder(view);
                }

                // Avatar visibility is taken from the first inflated message layout
                if (holder instanceof MessageHolder && avatarVisible == null) {
                    avatarVisible =
                            ((MessageHolder) holder).getAvatar().getVisibility() == View.VISIBLE;
                }
                view.setTag(holder);
            }

            // CarouselHolder extends MessageHolder, so it must be tested first or carousel rows
            // would be bound as plain messages with no cards.
            if (holder instanceof CarouselHolder) {
                CarouselHolder carouselHolder = (CarouselHolder) holder;
                List<MessageFragment> fragments =
                        MessageUtil.getCarouselFragments(message);
                if (CollectionUtil.isNotEmpty(fragments)) {
                    // A new CarouselAdapter is created on each bind with the current card
                    // listener.
                    CarouselAdapter adapter = new CarouselAdapter(context, fragments,
                            carouselCardListener);
                    carouselHolder.getRecyclerView().setAdapter(adapter);
                }

                // The listener is called every time a carousel row is bound, which can happen
                // repeatedly as the row scrolls back into view.
                if (messageListener != null) {
                    messageListener.onMessageSelected(message);
                }

                // Carousel rows also get bubble side, sender, avatar, fragment views and timestamp
                // through bindMessage.
                bindMessage(carouselHolder, message);
            } else if (holder instanceof MessageHolder) {
                MessageHolder messageHolder = (MessageHolder) holder;
                bindMessage(messageHolder, message);
            } else if (holder instanceof CarouselCardHolder) {
                CarouselCardHolder carouselCardHolder = (CarouselCardHolder) holder;
                CarouselCardDefaultFragment carouselFragment =
                        MessageUtil.getCarouselCardFragment(message);
                if (carouselFragment != null) {
                    // The card fragment is marked selected before it is handed to the card view.
                    carouselFragment.setSelected(true);
                    carouselCardHolder.getCarouselCardView().setData(carouselFragment);
                    carouselCardHolder.getCarouselCardView()
                            .setUploadedStateDrawable(
                                    getUploadStatusDrawable(message.getUploadState()));
                }
                // The timestamp is set even when no card fragment was found.
                setTimestamp(context, carouselCardHolder.getMessageTimeView(),
                        message.getCreatedMillis());
            }

            return view;
        } catch (Exception e) {
            ErrorUtil.logException(e);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ViewType constant; ListView needs every value returned by
        // getItemViewType to lie between 0 and this count minus one.
        return MessageUtil.ViewType.values().length;
    }

    public void setLastMessageLoaded(boolean lastMessageLoaded) {
        this.lastMessageLoaded = lastMessageLoaded;
    }

    /**
     * Called from getView each time a carousel row is bound, with that row's message.
     */
    public interface MessageSelectionListener {

        void onMessageSelected(@NonNull Message message);
    }

    /**
     * Looks up each child view once at inflation so binding avoids repeated findViewById calls on
     * recycled rows.
     */
    static class MessageHolder extends BaseHolder {

        private final RelativeLayout root;
        private final RelativeLayout contentWrapper;
        private final LinearLayout fragmentWrapper;
        private final ImageView avatar;
        private final TextView userName;
        private final TextView timeView;
        private final ImageView uploadStatus;

        public MessageHolder(@NonNull View view) {
            this.root = view.findViewById(R.id.freshchat_message_root);
            this.contentWrapper = view.findViewById(R.id.freshchat_message_content_wrapper);
            this.fragmentWrapper = view.findViewById(R.id.freshchat_message_fragment_wrapper);
            this.avatar = view.findViewById(R.id.freshchat_message_avatar);
            this.userName = view.findViewById(R.id.freshchat_message_user_name);
            this.timeView = view.findViewById(R.id.freshchat_message_time);
            this.uploadStatus = view.findViewById(R.id.freshchat_message_upload_status);
        }

        public RelativeLayout getRoot() {
            return root;
        }

        public RelativeLayout getContentWrapper() {
            return contentWrapper;
        }

        public LinearLayout getFragmentWrapper() {
            return fragmentWrapper;
        }

        public ImageView getAvatar() {
            return avatar;
        }

        public TextView getUserName() {
            return userName;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public ImageView getUploadStatus() {
            return uploadStatus;
        }
    }

    /**
     * Extends MessageHolder so carousel rows share the bubble, name, avatar and time binding of
     * plain messages.
     */
    static class CarouselHolder extends MessageHolder {

        private final RecyclerView recyclerView;

        public CarouselHolder(@NonNull View view) {
            super(view);
            this.recyclerView = view.findViewById(R.id.freshchat_message_carousel_recycler_view);
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }
    }

    /**
     * Card rows have no bubble; they hold only the card view and its own time view.
     */
    static class CarouselCardHolder extends BaseHolder {

        private final CarouselCardView carouselCardView;

        private final TextView messageTimeView;

        public CarouselCardHolder(@NonNull View view) {
            this.carouselCardView = view.findViewById(R.id.freshchat_carousel_card);
            this.messageTimeView = view.findViewById(R.id.freshchat_carousel_card_message_time);
        }

        public CarouselCardView getCarouselCardView() {
            return carouselCardView;
        }

        public TextView getMessageTimeView() {
            return messageTimeView;
        }
    }

    /**
     * Common type stored in each row's tag and cast back in getView.
     */
    abstract static class BaseHolder {

    }

    /**
     * Adds the shared spacing to the right of every carousel card, including the last one.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The base implementation clears outRect to zero, so only the right offset is set
            // afterwards.
            super.getItemOffsets(outRect, view, parent, state);
            if (outRect != null) {
                outRect.right = this.spacing;
            }
        }
    }
}
