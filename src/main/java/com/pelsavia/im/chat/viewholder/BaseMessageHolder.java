/*
 * Base RecyclerView holder for chat message rows. Subclasses assign the view fields, and any of
 * them may stay null, which is why most setters check for null. The adapter configures each holder
 * through its setters (listeners, chatId, showRole, selectable) and then calls bindMessage and
 * bindEvents. Every click handler first checks whether the checkbox is visible, which means
 * multi-select mode, and if so toggles selection. Otherwise it reports the current adapter
 * position and an action code to MessageActionListener or ItemLongClickListener. The alpha of the
 * item background doubles as the selection highlight.
 */
package com.pelsavia.im.chat.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import unnamed.LogUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.pelsavia.base.http.api.GroupActiveConfigurationApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.MsgBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.AppSession;
import unnamed.ImageEffects;
import unnamed.ImageLoader;
import unnamed.TimeFormatter;

public class BaseMessageHolder extends RecyclerView.ViewHolder {

    /**
     * getDimension returns these dp resources converted to pixels for the device density. They are
     * read from the application context each time a holder is built.
     */
    public final float maxWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_200);
    public final float minWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_85);

    //<editor-fold desc="Views">
    public View itemBackground;
    public CheckBox checkBox;
    public TextView readStatusView;
    public TextView timeView;
    public ImageView sendStatusView;
    public CircleImageView avatarView;
    public TextView nicknameView;
    public TextView roleView;
    public TextView roleNameView;
    //</editor-fold>

    public MessageActionListener actionListener;
    public SelectChangeListener selectListener;
    public ItemLongClickListener longClickListener;
    public TextCallback textListener;
    /**
     * Blocks only content clicks in onContentClick; avatar, role, status and resend clicks still
     * fire.
     */
    public boolean clickDisabled;
    /**
     * Decides whether bindRoleAlias hides the badge early and whether a read row can draw a
     * partial read-count bitmap.
     */
    public boolean showRole;
    public boolean showAlias;
    /**
     * bindMessage needs this to look up the stored copy of a message; while it is empty that
     * lookup is skipped.
     */
    public String chatId;

    /**
     * showAlias is a boxed Boolean that gets unboxed into the primitive field, so passing null
     * throws NullPointerException.
     */
    public BaseMessageHolder(@NonNull View itemView, Boolean showAlias) {
        super(itemView);
        itemBackground = itemView.findViewById(R.id.bg_item);
        checkBox = itemView.findViewById(R.id.checkBox);
        if (itemBackground != null) {
            // Start fully transparent, which means not selected; setChecked and toggleSelect later
            // raise the alpha to 1 for a selected row.
            itemBackground.setAlpha(0F);
        }
        this.showAlias = showAlias;
    }

    public void setTimeText(long time) {
        if (timeView != null) {
            timeView.setText(TimeFormatter.formatTimeLabel(time));
        }
    }

    /**
     * Builds the role badge from the role code plus a level alias found by score. Note that the
     * early exit reads the holder's showRole field, while the label prefix and the default branch
     * read the showRole parameter. Roles 1 and 2 always show a white-text badge. Role 3 always
     * hides it. Any other role shows the bare alias only when the parameter is true.
     */
    public void bindRoleAlias(int role, long score, boolean showRole, GroupActiveConfigurationApi.Result configurationApiResult) {
        if (roleView == null) {
            return;
        }
        if (!this.showRole && showAlias) {
            roleView.setText("");
            roleView.setVisibility(View.GONE);
            return;
        }
        String title = "";
        if (configurationApiResult != null) {
            List<GroupActiveConfigurationApi.Result.LevelsDTO> levels = configurationApiResult.getLevels();
            // An index of -1 (no config, null levels or no matching level) leaves title empty, and
            // the badges below then show only the role name.
            int index = findLevelIndex(levels, score);
            if (index != -1) {
                title = levels.get(index).getAlias();
            }
        }
        switch (role) {
            case 1:
                // For example, a title of "Gold" with showRole true gives "Gold " followed by the
                // admin string; with showRole false the badge reads just the admin string.
                roleView.setText(String.format("%s%s", showRole ? title + " " : "", StringUtils.getString(R.string.contact_group_admin)));
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_admin);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 2:
                roleView.setText(String.format("%s%s", showRole ? title + " " : "", StringUtils.getString(R.string.contact_group_master)));
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_owner);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 3:
                roleView.setText("");
                roleView.setVisibility(View.GONE);
                break;
            default:
                // Even when no level matched, this branch shows the badge with an empty title.
                if (showRole) {
                    roleView.setText(title);
                    roleView.setTextColor(ColorUtils.getColor(R.color.white));
                    roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_nor);
                    roleView.setVisibility(View.VISIBLE);
                } else {
                    roleView.setText("");
                    roleView.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void bindMessage(int position, MsgBean msgBean, boolean outgoingContent) {
        if (sendStatusView == null) {
            return;
        }
        // Only sending and failed statuses are checked against the message stored in AppSession,
        // found by fp. A stored status then overwrites the status on the passed-in bean, so the
        // change also applies to that object outside this holder.
        if (!TextUtils.isEmpty(chatId) && (msgBean.getSendStatus() == MsgBean.STATUS_SENDING || msgBean.getSendStatus() == MsgBean.STATUS_FAILED)) {
            MsgBean dbMsgBean = AppSession.getInstance().findMessage(chatId, msgBean.getFp());
            LogUtil.dTag(BaseMessageHolder.class.getSimpleName(), "handlerSendStatus: dbMsgBean != null   " + (dbMsgBean != null));
            if (dbMsgBean != null) {
                LogUtil.dTag(BaseMessageHolder.class.getSimpleName(), "handlerSendStatus: dbMsgBean != dbMsgBean.getSendStatus()   " + dbMsgBean.getSendStatus());
                msgBean.setSendStatus(dbMsgBean.getSendStatus());
            }
        }
        // -1: send failed, 1: sending, 4: checked
        switch (msgBean.getSendStatus()) {
            // Each branch installs its own debounced click handler on sendStatusView. This
            // replaces the handler from an earlier bind, so a recycled row never keeps the action
            // of a previous status.
            case MsgBean.STATUS_FAILED:
                sendStatusView.clearAnimation();
                sendStatusView.setVisibility(View.VISIBLE);
                sendStatusView.setImageResource(R.drawable.ic_message_send_failed);
                // Resend reports the position at click time: rows above may have come or gone since
                // the bind.
                ClickUtils.applySingleDebouncing(sendStatusView, v -> onResendClick(getBindingAdapterPosition(), v));
                break;
            case MsgBean.STATUS_SENDING:
                sendStatusView.setVisibility(View.VISIBLE);
                // The icon is replaced only when a drawable is shown and it is not already an
                // AnimationDrawable. A spinner that is already running is therefore not restarted
                // when the row is bound again. The cast below relies on progress_message_sending
                // being an animation drawable.
                if (sendStatusView.getDrawable() != null && !(sendStatusView.getDrawable() instanceof AnimationDrawable)) {
                    sendStatusView.setImageResource(R.drawable.progress_message_sending);
                    AnimationDrawable drawable = (AnimationDrawable) sendStatusView.getDrawable();
                    if (!drawable.isRunning()) {
                        drawable.start();
                    }
                }
                ClickUtils.applySingleDebouncing(sendStatusView, v -> onSendingClick(v));
                break;
            // When outgoingContent is true the icon is hidden but keeps its space. Otherwise, in a
            // row with roles shown, a partial read count draws a progress bitmap: for example, 2
            // of 5 read gives the bitmap, while 5 of 5 gives the checked icon.
            case MsgBean.STATUS_READ:
                sendStatusView.clearAnimation();
                if (outgoingContent) {
                    sendStatusView.setVisibility(View.INVISIBLE);
                } else {
                    sendStatusView.setVisibility(View.VISIBLE);
                    if (showRole && msgBean.getSendReadCount() < msgBean.getSendTotalCount()) {
                        Bitmap bitmap = ImageEffects.createReadProgress(itemView.getContext(), msgBean.getSendTotalCount(), msgBean.getSendReadCount());
                        sendStatusView.setImageBitmap(bitmap);
                    } else {
                        sendStatusView.setImageResource(R.drawable.ic_check_box_checked);
                    }
                }
                ClickUtils.applySingleDebouncing(sendStatusView, v -> onReadClick(v));
                break;
            // Every other status shows the unchecked icon, unless outgoingContent hides it.
            default:
                sendStatusView.clearAnimation();
                if (outgoingContent) {
                    sendStatusView.setVisibility(View.INVISIBLE);
                } else {
                    sendStatusView.setVisibility(View.VISIBLE);
                    sendStatusView.setImageResource(R.drawable.ic_check_box_uncheck);
                }
                ClickUtils.applySingleDebouncing(sendStatusView, v -> onCheckClick(v));
                break;
        }
    }

    public void setReadStatusText(long time) {
        if (readStatusView != null) {
            readStatusView.setText(TimeFormatter.formatTime(time));
        }
    }

    public void setReadStatusVisible(boolean visibility) {
        // Unlike setReadStatusText there is no null check, so it may only be called on subclasses
        // that assign readStatusView.
        readStatusView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void loadImage(String url, ImageView imageView, boolean center) {
        // The same image serves as both placeholder and error image, so a failed load looks like a
        // load in progress.
        ImageLoader.getInstance().load(url, center).placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(imageView);
    }

    public void loadBlurImage(String url, ImageView imageView, View targetResource, float radius, float scale, boolean showPlay) {
        ImageEffects.applyBlur(imageView, targetResource, url, radius, scale, showPlay);
    }

    public void loadBlurImageAnimated(String url, ImageView imageView, View targetResource, float radius, float scale, boolean showPlay) {
        ImageEffects.applyBlurAnimated(imageView, targetResource, url, radius, scale, showPlay);
    }

    public void loadAvatar(String url) {
        if (avatarView == null) {
            return;
        }
        ImageLoader.getInstance().load(url).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(avatarView);
    }

    public void setAvatarResource(int resId) {
        if (avatarView == null) {
            return;
        }
        avatarView.setImageResource(resId);
    }

    public void setNicknameVisible(boolean show, String nickname) {
        if (nicknameView == null) {
            return;
        }
        if (show) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(nickname);
        } else {
            nicknameView.setVisibility(View.GONE);
        }
    }

    public void setRoleName(boolean show, String roleName) {
        if (roleNameView == null) {
            return;
        }
        if (show) {
            roleNameView.setVisibility(View.VISIBLE);
            roleNameView.setText(roleName);
        } else {
            roleNameView.setVisibility(View.GONE);
        }
    }

    public View getItemBackground() {
        return itemBackground;
    }

    public void hideSendStatus() {
        if (sendStatusView == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
        sendStatusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the first level whose minScore is at most value, so the list order decides the
     * result. For example, minScores [100, 50, 0] with a score of 70 give index 1, while an
     * ascending list [0, 50, 100] gives index 0 for any score of at least 0.
     */
    public int findLevelIndex(List<GroupActiveConfigurationApi.Result.LevelsDTO> levels, long value) {
        if (levels == null) {
            return -1;
        }
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getMinScore() <= value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Installs the avatar click, avatar long-click and role click handlers. The position argument
     * is not read here; MessageCallHolder overrides this method to add its own long-click binding.
     */
    public void bindEvents(int position) {
        bindAvatarClick();
        bindAvatarLongClick();
        bindRoleClick();
    }

    public final void bindRoleClick() {
        if (roleView == null) {
            return;
        }
        ClickUtils.applySingleDebouncing(roleView, v -> onRoleViewClick(v));
    }

    /**
     * Reports action 9 with source -1. Because the outer check needs actionListener, a role tap
     * does nothing in select mode when no listener is set, whereas the other handlers toggle
     * regardless.
     */
    private void onRoleViewClick(View v) {
        if (actionListener != null) {
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                toggleSelect();
                return;
            }
            if (actionListener != null) {
                actionListener.onAction(getBindingAdapterPosition(), -1, 9, false, null);
            }
        }
    }

    /**
     * In select mode this returns false, so the long press is not consumed. Otherwise it reports
     * through onItemClick, not onItemLongClick, and consumes the event even when no listener is
     * set.
     */
    private boolean onAvatarLongClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (longClickListener != null) {
            int index = getBindingAdapterPosition();
            longClickListener.onItemClick(avatarView, index);
        }
        return true;
    }

    public void bindAvatarLongClick() {
        if (avatarView == null) {
            return;
        }
        avatarView.setOnLongClickListener(this::onAvatarLongClick);
    }

    public void bindAvatarClick() {
        if (avatarView == null) {
            return;
        }
        ClickUtils.applySingleDebouncing(avatarView, v -> onAvatarClick(v));
    }

    private void onAvatarClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
            return;
        }
        if (actionListener != null) {
            // Avatar taps report action 4 with source -1.
            actionListener.onAction(getBindingAdapterPosition(), -1, 4, false, null);
        }
    }

    public void bindItemClick(View itemView, int type) {
        // The row type is forwarded as the source argument of the action, with action 0.
        ClickUtils.applySingleDebouncing(itemView, v -> onContentClick(type, v));
    }

    private void onContentClick(int type, View v) {
        // If click item to turn on multi select state, then toggle select
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
            return;
        }
        // This check runs after the select-mode check, so disabled rows can still be selected.
        if (clickDisabled) {
            return;
        }

        if (actionListener != null) {
            actionListener.onAction(getBindingAdapterPosition(), type, 0, false, null);
        }
    }

    public void bindTranslateClick(View translateView) {
        // Taps on the translation view report action 7.
        ClickUtils.applySingleDebouncing(translateView, v -> onReadCountClick(v));
    }

    private void onReadCountClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
            return;
        }
        if (actionListener != null) {
            actionListener.onAction(getBindingAdapterPosition(), -1, 7, false, null);
        }
    }

    public void bindLongClick(View v, int type) {
        // The lambda's own view and the captured v are the same view, and type reaches the
        // listener unchanged.
        v.setOnLongClickListener(view -> onLongClick(type, v, view));
    }

    private boolean onLongClick(int type, View v, View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (longClickListener != null) {
            int index = getBindingAdapterPosition();
            longClickListener.onItemLongClick(type, v, index, this);
        }

        return true;
    }

    public void bindRootClick() {
        // Root taps only matter in select mode; outside it they do nothing.
        ClickUtils.applySingleDebouncing(itemView, v -> onRootClick(v));
    }

    private void onRootClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
        }
    }

    private void onCheckClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
        }
    }

    public final void toggleSelect() {
        // Flips the box and then asks the listener. If the listener returns false, the box is
        // forced to unchecked rather than reverted: a refused check goes back to unchecked, and a
        // refused uncheck stays unchecked. The highlight is updated only when a listener is set.
        // This method needs non-null checkBox and itemBackground; its callers check only checkBox.
        checkBox.setChecked(!checkBox.isChecked());
        if (selectListener != null) {
            boolean select = selectListener.onSelectChange(checkBox.isChecked(), getBindingAdapterPosition());
            if (!select) {
                checkBox.setChecked(select);
            }
            itemBackground.setAlpha(checkBox.isChecked() ? 1.0F : 0.0F);
        }
    }

    private void onSendingClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
        }
    }

    private void onReadClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
        }
    }

    private void onResendClick(int position, View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
            return;
        }
        if (actionListener != null) {
            // Action 1 carries the position captured when the resend icon was tapped.
            actionListener.onAction(position, -1, 1, false, null);
        }
    }

    public void bindStatusClick(View v) {
        ClickUtils.applySingleDebouncing(v, view -> onStatusClick(view));
    }

    private void onStatusClick(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleSelect();
            return;
        }
        if (actionListener != null) {
            // Status-view taps report action 8.
            actionListener.onAction(getBindingAdapterPosition(), -1, 8, false, null);
        }
    }

    public String getContentText() {
        // The view is looked up by id on every call; layouts that lack the view give an empty
        // string.
        TextView textView = itemView.findViewById(R.id.item_message_text_content_tv);
        if (textView != null) {
            return textView.getText().toString();
        }
        return "";
    }

    public String getTranslateText() {
        TextView textView = itemView.findViewById(R.id.tv_translate);
        if (textView != null) {
            return textView.getText().toString();
        }
        return "";
    }

    public void setActionListener(MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnItemSelectChangeListener(SelectChangeListener listener) {
        this.selectListener = listener;
    }

    public void setSelectable(boolean selectable) {
        if (checkBox != null) {
            // The visibility of the checkbox is the select-mode flag that every click handler
            // reads. Leaving select mode clears the highlight but not the checked state.
            checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }
        if (itemBackground != null && !selectable) {
            itemBackground.setAlpha(0F);
        }
        itemView.setClickable(selectable);
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setTextListener(TextCallback textListener) {
        this.textListener = textListener;
    }

    public void setShowRole(boolean showRole) {
        this.showRole = showRole;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setClickDisabled(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    public void setChecked(boolean isChecked) {
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
        if (itemBackground != null) {
            // Sets the checkbox and the highlight directly, without asking SelectChangeListener.
            itemBackground.setAlpha(isChecked ? 1F : 0F);
        }
    }

    /**
     * Consulted by toggleSelect; returning false leaves the box unchecked.
     */
    public interface SelectChangeListener {

        /**
         * @param isChecked checked
         * @param position  index
         * @return true will change selected status, otherwise not.
         */
        boolean onSelectChange(boolean isChecked, int position);
    }

    /**
     * Action codes sent from this holder: 0 content, 1 resend, 4 avatar, 7 translation, 8 status,
     * 9 role. The source is -1 except for content taps, which pass the row type.
     */
    public interface MessageActionListener {

        /**
         * @param position position
         * @param source   source layout
         * @param action   action type
         * @param flag     extra data 1
         * @param text     extra data 2
         */
        void onAction(int position, int source, int action, boolean flag, String text);
    }

    public interface TextCallback {
        void onText(String text);
    }

    public interface VoidCallback {
        void onCallback();
    }

    /**
     * onItemClick is used for avatar long presses; onItemLongClick is used for views bound through
     * bindLongClick.
     */
    public interface ItemLongClickListener {

        void onItemLongClick(int type, View view, int position, BaseMessageHolder holder);

        void onItemClick(View view, int position);
    }
}
