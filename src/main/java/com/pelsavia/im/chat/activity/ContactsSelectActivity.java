/*
 * Lets the user pick targets from recent conversations, friends grouped by subset and groups. It
 * then forwards one message (action 274), forwards several messages either merged or one by one
 * (275), recommends a friend (276), or sends a picture (any other action). initView reads the
 * intent extras for the action, starts three background loads and builds the adapters; each load
 * reports back through onDataPartLoaded, which fills the section list once all three have
 * succeeded. selectedNodes is rebuilt from the list nodeAdapter passes to onSelectionChanged and
 * is shared with the bottom strip, the confirm popups and the send methods. Confirming runs
 * precheckAndSend, which rejects groups the user may not send to, asks the server to precheck the
 * rest, and then lets sendForward pick the send path by action; rejected targets go to an error
 * popup that can deselect them and retry.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.base.view.custom.RecycleViewDivider;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.ForwardGroupPeasonAdapter;
import com.pelsavia.im.chat.adapter.ForwardGroupSelectedAdapter;
import com.pelsavia.im.chat.adapter.ForwardNodeAdapter;
import com.pelsavia.im.chat.databinding.ActivityContactSelectBinding;
import com.pelsavia.im.chat.pop.MessageForwardConfirmPopup;
import com.pelsavia.im.chat.pop.MessageForwardErrorPopup;
import com.pelsavia.im.chat.pop.QrShareConfirmPopup;
import com.pelsavia.im.chat.pop.RecommendFriendConfirmPopup;
import com.pelsavia.imsdk.contact.adapter.ContactSubsetAdapter;
import com.pelsavia.imsdk.contact.bean.FirstNode;
import com.pelsavia.imsdk.contact.bean.SecondNode;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.contact.model.SubsetEntity;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.pelsavia.imsdk.http.HttpData;
import com.pelsavia.imsdk.http.api.MessageForwardPreCheckApi;
import com.pelsavia.imsdk.http.api.RecommendFriendApi;
import com.pelsavia.imsdk.netty.model.ImageMsgContent;
import com.pelsavia.imsdk.netty.model.MergeForwardMessage;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import unnamed.ChatRepository;
import unnamed.ClockUtils;
import unnamed.ConversationListener;
import unnamed.DialogBuilder;
import unnamed.ForwardCallback;
import unnamed.ForwardModel;
import unnamed.GroupManager;
import unnamed.JsonUtil;
import unnamed.AppSession;
import unnamed.MessageDispatcher;
import unnamed.MessageListener;
import unnamed.OnlineStatusManager;
import unnamed.PreCheckCallback;
import unnamed.ErrorMapper;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * <p>联系人选择（消息转发、推荐好友、二维码分享）</p>
 */
@SuppressLint("NotifyDataSetChanged")
public class ContactsSelectActivity extends BaseActivity<ActivityContactSelectBinding> {
    /**
     * 返回键
     */
    public ImageView backView;

    /**
     * 标题
     */
    public TextView titleView;

    /**
     * 完成按钮
     */
    public TextView completeView;

    public int lastIndex = -1;

    /**
     * 当前用户uid
     */
    public String currentUserUid;

    /**
     * 动作
     */
    public int action = 274;

    /**
     * 转发的消息
     */
    public MsgBean forwardMsg;

    /**
     * 聊天id
     */
    public String chatId;

    /**
     * 选中的联系人列表的适配器
     */
    public ForwardGroupSelectedAdapter selectedListAdapter;

    /**
     * 搜索结果适配器
     */
    public ForwardGroupPeasonAdapter searchAdapter;

    /**
     * 最近、分组和群组的适配器
     */
    public ForwardNodeAdapter nodeAdapter;

    /**
     * 转发的消息
     */
    public ArrayList<MsgBean> forwardMsgs = new ArrayList<>();

    /**
     * 是否是群转发
     */
    public boolean groupMsg;

    /**
     * 是否合并转发
     */
    public boolean mergeMsg;

    /**
     * 是否是文件助手forward
     */
    public boolean fileHelper;

    /**
     * 图片转发的地址
     */
    public String qrPath;
    /**
     * 图片存储的类型
     */
    public String ossConfigType;

    /**
     * 推荐好友的ID
     */
    public String recommendId;

    /**
     * 推荐好友的昵称
     */
    public String recommendName;

    /**
     * 最近聊天节点
     */
    public List<FirstNode> recentNodes = new ArrayList<>();

    /**
     * 好友分组节点
     */
    public List<FirstNode> subsetNodes = new ArrayList<>();

    /**
     * 群组节点
     */
    public List<FirstNode> groupNodes = new ArrayList<>();

    /**
     * 整合一下，需要显示的会话
     */
    public List<FirstNode> mergedNodes = new ArrayList<>();

    /**
     * 搜索结果数据集合
     */
    public List<SecondNode> searchResults = new ArrayList<>();

    /**
     * 选中的节点集合
     */
    public List<SecondNode> selectedNodes = new ArrayList<>();
    /**
     * 预选的节点集合
     */
    public List<SecondNode> filteredNodes = new ArrayList<>();

    /**
     * Built in initView over selectedNodes and set on rvSelected; initAdapter, which initView
     * calls afterwards, sets selectedListAdapter on the same view, so that is the adapter
     * rvSelected ends up with.
     */
    public MessageForwardConfirmPopup.ForwardRvAdapter forwardPreviewAdapter;

    /**
     * 已加载完成的数据源数量
     */
    public int loadCount = 0;

    /**
     * Order matters here: the extras are read first so the title and the send paths know the
     * action, the loading dialog is shown before the loads start, and initAdapter must run before
     * updateCompleteButton because that method reads nodeAdapter's selection.
     */
    @Override
    public void initView() {
        // Without boot info the picture storage type falls back to "0"; otherwise it is taken from
        // the boot config.
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        if (bootInfo == null) {
            ossConfigType = "0";
        } else {
            ossConfigType = bootInfo.getConfigInfo().getOss_config_type();
        }
        // This uid scopes every contact, subset and group lookup made below.
        currentUserUid = UserManager.getInstance().getUserInfo().getUserUid();
        // A missing extra is treated as 274, the single-message forward.
        action = getIntent().getIntExtra("action", 274);
        if (action == 274) {
            chatId = getIntent().getStringExtra("chatId");
            String msgFp = getIntent().getStringExtra("msgFp");
            // A null or blank message fingerprint or chat id ends the screen with a load-error
            // toast; finish() does not return, so the rest of initView still runs and forwardMsg
            // stays null.
            if (msgFp == null || TextUtils.isEmpty(msgFp.trim()) || chatId == null || TextUtils.isEmpty(chatId.trim())) {
                ToastUtils.show(R.string.chat_message_toast_forward_load_error);
                finish();
            } else {
            // The message is looked up in the session by chat id and fingerprint; a miss ends the
            // screen the same way.
            forwardMsg = AppSession.getInstance().findMessage(chatId, msgFp);
            if (null == forwardMsg) {
                ToastUtils.show(R.string.chat_message_toast_forward_load_error);
                finish();
            }
            }
            groupMsg = getIntent().getBooleanExtra("isGroupMsg", false);
            // For a one-to-one chat the sender's display name and disable status are replaced from
            // the current user's friend record for that sender; the null check keeps this off when
            // the lookup above failed.
            if (!groupMsg && null != forwardMsg) {
                ContactEntity contact =
                        ContactDaoManager.getInstance().getFriend(currentUserUid, forwardMsg.getFromRealUid());
                if (null != contact) {
                    forwardMsg.setFromNickName(contact.getNickNameOrRemark());
                    forwardMsg.setFromDisableStatus(contact.getDisableStatus());
                }
            }
        } else if (action == 275) {
            chatId = getIntent().getStringExtra("chatId");
            ArrayList<String> msgFpList = getIntent().getStringArrayListExtra("msgFpList");
            // For several messages the fingerprint list must be non-empty and the chat id
            // non-blank.
            if (msgFpList == null || msgFpList.isEmpty() || chatId == null || TextUtils.isEmpty(chatId.trim())) {
                ToastUtils.show(R.string.chat_message_toast_forward_load_error);
                finish();
            } else {
            // Only what the session returns for these fingerprints is added; an empty result ends
            // the screen with the load-error toast.
            forwardMsgs.addAll(AppSession.getInstance().getMessages(chatId, msgFpList));
            if (null == forwardMsgs || forwardMsgs.isEmpty()) {
                ToastUtils.show(R.string.chat_message_toast_forward_load_error);
                finish();
            }
            }
            groupMsg = getIntent().getBooleanExtra("isGroupMsg", false);
            // mergeMsg chooses between one combined message and per-message forwarding in
            // dispatchForward, and decides in precheckAndSend whether the precheck counts
            // messages; fileHelper only changes the merged title.
            mergeMsg = getIntent().getBooleanExtra("isMergeMsg", false);
            fileHelper = getIntent().getBooleanExtra("isFileHelper", false);
        } else if (action == 276) {
            // recommendId goes into the request in sendRecommendRequest; recommendName is only
            // shown in the confirm popup.
            recommendId = getIntent().getStringExtra("recommendId");
            recommendName = getIntent().getStringExtra("recommendName");
        } else {
            // Any action other than 274, 275 or 276 shares the picture at qrPath, and the same
            // path identifies its send result in qrShareListener.
            qrPath = getIntent().getStringExtra("qrPath");
        }
        // The header views are looked up by id on the binding root rather than through binding
        // fields.
        backView = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        completeView = mBinding.getRoot().findViewById(R.id.header_right_tv);
        // The forwards (274, 275) use the forward title; every other action uses the recommend title.
        titleView.setText(action == 274 || action == 275 ?
                getString(R.string.chat_contacts_select_forward) : getString(R.string.chat_contacts_select_recommend));

        // 初始化底部选中列表
        forwardPreviewAdapter = new MessageForwardConfirmPopup.ForwardRvAdapter(
                R.layout.item_contacts_select_seleted_rv, selectedNodes);
        mBinding.rvSelected.setAdapter(forwardPreviewAdapter);
        // Horizontal dividers between the entries of the bottom strip; item decorations stay on
        // the RecyclerView when its adapter is changed later.
        mBinding.rvSelected.addItemDecoration(new RecycleViewDivider(
                getApplicationContext(), LinearLayoutManager.HORIZONTAL,
                R.drawable.divider_forward_popup, false)
        );

        // 加载对话框
        showLoadingDialog("");
        // 加载所有联系人
        loadAllData();
        // 初始化适配器
        initAdapter();
        // 初始完成按钮
        updateCompleteButton();
        // The listener is registered for every action, not only picture sharing; while qrPath is
        // null it returns at once for each message.
        MessageDispatcher.getInstance().addMessageListener(qrShareListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initView, after the base class has run its own teardown.
        MessageDispatcher.getInstance().removeMessageListener(qrShareListener);
    }

    /***
     * 加载所有联系人
     * */
    public final void loadAllData() {
        // The IO task only starts the three loaders: the subset and group loaders each submit
        // their own IO task and the recent loader goes through the session, so this task's success
        // says nothing about the data and completion is counted in onDataPartLoaded instead. An
        // exception thrown inside doInBackground reaches onFail, which toasts its message.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                //加载最近联系人
                loadRecentConversations();
                // 加载子集
                loadSubsetNodes();
                // 加载群组
                loadGroupNodes();
                return null;
            }
            @Override
            public void onSuccess(Void result) { }
            @Override
            public void onFail(Throwable t) {
                ToastUtils.show(t.getMessage());
            }
        });
    }

    /**
     * 三部分数据都加载完成后再显示
     */
    public final synchronized void onDataPartLoaded() {
        // Each loader calls this on the UI thread and only from its success path, so loadCount
        // reaches 3 only after recent, subset and group loading have all succeeded; synchronized
        // guards the counter. Example: subsets done gives 1, groups 2, recents 3, and only then is
        // the dialog hidden and the list filled.
        loadCount++;
        // loadCount is never reset, so the merge below runs once, and mergedNodes is ordered
        // recent, then groups, then subsets whatever order the loads finished in.
        if(loadCount==3){
            hideDialog();
            mergedNodes.addAll(recentNodes);
            mergedNodes.addAll(groupNodes);
            mergedNodes.addAll(subsetNodes);
            nodeAdapter.addData(mergedNodes);
            nodeAdapter.setDefaultSelected(filteredNodes);
        }
    }
    /**
     * 加载好友分组的数据
     */
    public final void loadSubsetNodes() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                // One section is built for each subset of the current user, in the order the DAO
                // returns them.
                List<SubsetEntity> subsets =
                        ContactDaoManager.getInstance().getSubsets(currentUserUid);
                for (SubsetEntity subset : subsets) {
                    FirstNode firstNode = new FirstNode();
                    // Section type 1 marks subset sections; recents use 0 and groups use 2.
                    firstNode.setType(1);
                    List<BaseNode> baseNodes = buildSubsetNodes(subset);
                    // The title is formatted with the subset name, or the default subset name when
                    // it is empty, and the number of listed friends, which excludes disabled ones;
                    // e.g. a subset of five friends with one disabled shows 4. buildSubsetNodes
                    // always returns a list, so an empty subset shows 0.
                    firstNode.setTitle(getString(com.pelsavia.imsdk.contact.R.string.chat_contacts_select_subset,
                            TextUtils.isEmpty(subset.getUgName()) ?
                                    StringUtils.getString(com.pelsavia.imsdk.contact.R.string.contact_subset_default_name) : subset.getUgName(),
                            baseNodes != null && baseNodes.size() > 0 ? "" + baseNodes.size() : "0"));

                    List<BaseNode> childNodes = new ArrayList<>();
                    baseNodes.forEach(base -> {
                        ContactSubsetAdapter.ContactItem item = (ContactSubsetAdapter.ContactItem) base;
                        // Each contact becomes a SecondNode by a JSON round trip, written with
                        // JsonUtil's Gson and read back with a plain Gson, so only fields whose
                        // JSON names match SecondNode's carry over.
                        SecondNode secondNode = new Gson().fromJson(JsonUtil.getGson().toJson(item.getContact()), SecondNode.class);
                        // Subset members are all enabled, since disabled friends never reach this
                        // loop.
                        secondNode.setEnabled(true);
                        childNodes.add(secondNode);
                    });
                    firstNode.setChildNode(childNodes);
                    subsetNodes.add(firstNode);
                }
                return null;
            }
            @Override
            public void onSuccess(Void result) {
                // The count is handed to the UI thread, where onDataPartLoaded touches the adapter
                // and the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataPartLoaded();
                    }
                });
            }
        });
    }
    /*** 获取子集下的好友，在线的排在前面 */
    public final List<BaseNode> buildSubsetNodes(SubsetEntity subsetEntity) {
        // Builds the friend list of one subset with online friends first, e.g. A offline, B online
        // and C offline come out as B, A, C.
        List<ContactSubsetAdapter.ContactItem> normal = new ArrayList<>();
        List<ContactSubsetAdapter.ContactItem> online = new ArrayList<>();
        List<ContactSubsetAdapter.ContactItem> disabled = new ArrayList<>();
        // The subset's friends are reloaded into the entity itself, so the caller's SubsetEntity
        // is changed as a side effect.
        subsetEntity.setContactList(ContactDaoManager.getInstance().getFriendsWithSubset(
                currentUserUid, subsetEntity.getUgUuid(), subsetEntity.isDefaultSubset()));
        for (ContactEntity entity : subsetEntity.getContactList()) {
            // Disabled friends are skipped entirely, so they appear neither in the section nor in
            // its count.
            if (entity.isStatusDisabled()) { continue;}
            // Online state is read from OnlineStatusManager at the moment the section is built.
            if (OnlineStatusManager.getInstance().isOnline(entity.getFriendUserUID())) {
                online.add(new ContactSubsetAdapter.ContactItem(entity, true));
            } else { normal.add(new ContactSubsetAdapter.ContactItem(entity, false));}
        }
        // The online count is stored back on the subset entity.
        subsetEntity.setOnlineCount(online.size());
        // Prepending the online friends keeps each of the two groups in DAO order within itself.
        normal.addAll(0, online);
        normal.addAll(disabled);
        // A fresh list typed as BaseNode is returned so it can serve as section children.
        return new ArrayList<>(normal);
    }
    /**
     * 加载群组的数据
     */
    public final void loadGroupNodes() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                // An empty uid is passed as an empty string, never as null.
                List<?> groupEntities = ContactDaoManager.getInstance().getGroupPages(
                        TextUtils.isEmpty(currentUserUid) ? "" : currentUserUid);
                FirstNode firstNode = new FirstNode();
                // A single section of type 2 holds all groups.
                firstNode.setType(2);
                // The title is formatted with the group label and the number of groups, 0 when
                // there are none.
                firstNode.setTitle(getString(com.pelsavia.imsdk.contact.R.string.chat_contacts_select_subset,
                        getString(com.pelsavia.imsdk.contact.R.string.chat_contacts_select_group),
                        groupEntities != null && groupEntities.size() > 0 ? "" + groupEntities.size() : "0"));
                // Groups become SecondNodes by a JSON round trip through a List<SecondNode> type
                // token, so fields with matching names carry over.
                String json = JsonUtil.getGson().toJson(groupEntities);
                Type secondType = new TypeToken<List<SecondNode>>() {
                }.getType();
                List<BaseNode> secondNodes = JsonUtil.getGson().fromJson(json, secondType);
                // Every group node is enabled and given dialogType 1, which the precheck and send
                // paths read as a group, and node type 2.
                secondNodes.forEach(base -> {
                    SecondNode node = (SecondNode) base;
                    node.setEnabled(true);
                    node.setDialogType(1);
                    node.setType(2);
                });
                firstNode.setChildNode(secondNodes);
                groupNodes.add(firstNode);
                return null;
            }
            @Override
            public void onSuccess(Void result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataPartLoaded();
                    }
                });
            }
        });
    }

    /**
     * 异步加载最近聊天的数据
     */
    public final void loadRecentConversations() {
        // Of the listener callbacks only onLoaded builds anything; the others are empty.
        AppSession.getInstance().loadConversations(false, new ConversationListener() {
            @Override
            public void onPageLoaded(List<ConversationEntity> pageEntities, List<ConversationEntity> unreadEntities, boolean hasPreviousSession, boolean hasMoreSession) {}

            @Override
            public void onLoaded(int countTotal, List<ConversationEntity> all, List<ConversationEntity> hasMore) {
                // With no conversations no recent section is added, but onDataPartLoaded is still
                // called below so the counter still reaches 3.
                if (null != hasMore && hasMore.size() > 0) {
                    FirstNode firstNode = new FirstNode();
                    // The recent section is type 0 and is created expanded with its children
                    // shown.
                    firstNode.setShowChiled(true);
                    firstNode.setType(0);
                    firstNode.setExpanded(true);
                    // Conversations become SecondNodes by the same JSON round trip used for
                    // groups.
                    String json = JsonUtil.getGson().toJson(hasMore);
                    Type secondType = new TypeToken<List<SecondNode>>() {}.getType();
                    List<BaseNode> secondNodes = JsonUtil.getGson().fromJson(json, secondType);
                    List<SecondNode> tempNode = new ArrayList<>();
                    // Nodes to drop are collected first and removed after the forEach, because
                    // removing from the ArrayList while its forEach runs would throw
                    // ConcurrentModificationException.
                    secondNodes.forEach(secondNode -> filterRecentNode(tempNode, secondNode));
                    if(tempNode.size() > 0){
                        // A node can be in tempNode twice, for instance an unknown dialog type
                        // that also matched no friend or group; the second remove then finds
                        // nothing and returns false.
                        tempNode.forEach(node 
                                -> removeNode(secondNodes, node));
                    }
                    firstNode.setChildNode(secondNodes);
                    // The count in the title is taken after removal, e.g. 10 conversations with 2
                    // dropped shows 8.
                    String firstTitle = getString(com.pelsavia.imsdk.contact.R.string.contact_contacts_select_recent_conversation, "" + secondNodes.size());
                    firstNode.setTitle(firstTitle);
                    recentNodes.add(firstNode);
                }
                // The loaded part is reported on the UI thread whether or not a section was added.
                runOnUiThread(() -> notifyRecentLoaded());
            }

            private void notifyRecentLoaded(){
                onDataPartLoaded();
            }
            @Override
            public void onChanged(int countTotal, List<ConversationEntity> all) {}

            @Override
            public void onUpdated(ConversationEntity entity) {}

            @Override
            public void onCleared() {}

            @Override
            public void onPageChanged(List<ConversationEntity> pageEntities, boolean hasPreviousSession, boolean hasMoreSession) {}

            // List.remove(Object) drops the first element equal to node by SecondNode's equals.
            private void removeNode(List<BaseNode> nodes, SecondNode node){
                nodes.remove(node);
            }
            /**
             * 补全会话信息，找不到、已禁用或类型未知的会话放入 tempNode 以便移除
             */
            private void filterRecentNode(List<SecondNode> tempNode, BaseNode baseNode){
                // friendUserUID is copied from peerUid so matchSelectedNode, which compares
                // friendUserUID, can link a recent entry to the same friend in a subset section.
                SecondNode node = (SecondNode) baseNode;
                node.setFriendUserUID(node.getPeerUid());
                try{
                    ContactEntity friend = null;
                    com.pelsavia.imsdk.db.greendao.GroupEntity group = null;
                    // dialogType 0 is looked up as a friend and 1 as a group; any other type is
                    // marked for removal.
                    if(node.getDialogType() == 0){
                        friend = ContactDaoManager.getInstance().getFriend(currentUserUid, node.getPeerUid());
                    }else if(node.getDialogType() == 1){
                        group = ContactDaoManager.getInstance().getGroup(currentUserUid, node.getPeerUid());
                    }else{
                        tempNode.add(node);
                    }
                    // A conversation whose friend or group is not found for the current user is
                    // marked for removal, which marks unknown types a second time.
                    if(friend==null&&group==null){
                        tempNode.add(node);
                    }
                    // For a friend the disable status, remarks and role names are copied onto the
                    // node; a disabled friend is still filled in but marked for removal.
                    if(null != friend){
                        node.setDisableStatus(friend.getDisableStatus());
                        if(friend.isStatusDisabled()){
                            tempNode.add(node);
                        }
                        node.setRemarks(friend.getRemarks());
                        node.setRoleName(friend.getRoleName());
                        node.setRoleNameEn(friend.getRoleNameEn());
                    }
                }catch (Exception e){
                    // A failed lookup is printed and the node stays in the list unless it was
                    // already marked.
                    e.printStackTrace();
                }
                // Every recent node is enabled, including the ones about to be removed.
                node.setEnabled(true);
            }
        });
    }

    /**
     * 处理事件
     */
    @Override
    public void onEvent() {
        // Back finishes the screen; complete opens the confirm popup for the current action.
        click(backView, this::onBackClick); // 返回
        click(completeView, this::onHeaderRightClick); // 完成
        mBinding.contactSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text switches from the section list to the search list and reruns the filter
                // on each change, and clearing the text switches back; visibility is only touched
                // when it is not already right.
                if (s.length() > 0) {
                    if (mBinding.recListSearch.getVisibility() == View.GONE) {
                        mBinding.recList.setVisibility(View.GONE);
                        mBinding.recListSearch.setVisibility(View.VISIBLE);
                    }
                    filterContacts(s.toString());
                } else {
                    if (mBinding.recListSearch.getVisibility() == View.VISIBLE || mBinding.recList.getVisibility() == View.GONE) {
                        mBinding.recList.setVisibility(View.VISIBLE);
                        mBinding.recListSearch.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onHeaderRightClick(View view) {
        // All four branches end in a confirm popup whose confirm leads to precheckAndSend; action
        // is read again in sendForward to pick the send.
        if (action == 274) { // 单个转发
            showForwardConfirm();
        } else if (action == 275) { // 多个转发
            showMergeForwardConfirm();
        } else if (action == 276) { // 推荐好友
            showRecommendConfirm();
        }else{
            showQrShareConfirm();
        }
    }

    /**
     * position indexes selectedNodes, which backs the bottom strip; matching nodes in every
     * section are unselected before the strip is told the row is gone.
     */
    private void onSelectedItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == com.pelsavia.imsdk.contact.R.id.bt_delete) {
            // 取消选中被删除的联系人
            mergedNodes.forEach(node -> clearSelectionInNode(position, node));
            // selectedNodes itself is not changed here; the strip is notified of the removed row
            // and nodeAdapter of the selection change.
            selectedListAdapter.notifyItemRemoved(position);
            nodeAdapter.notifySelectionChanged();
        }
    }

    private void clearSelectionInNode(int position, FirstNode node) {
        node.getChildNode().forEach(secondNode -> deselectNode(position, secondNode));
    }

    private void deselectNode(int position, BaseNode node) {
        SecondNode secondNode = (SecondNode) node;
        // Matches by peerUid, so every section entry with the same peerUid is unselected; entries
        // without a peerUid never match.
        if (secondNode.getPeerUid() != null && secondNode.getPeerUid().equals(selectedNodes.get(position).getPeerUid())) {
            secondNode.setSelected(false);
        }
    }

    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The search results are the section children themselves, so toggling here changes the
        // same node the section list shows.
        searchResults.get(position).setSelected(!searchResults.get(position).isSelected());
        searchAdapter.notifyDataSetChanged();
        nodeAdapter.notifySelectionChanged();
    }

    /**
     * Rebuilds searchResults from subsets and groups only, so recent conversations are not
     * searched. String.contains is case-sensitive: the key "ann" does not match the nickname
     * "Ann".
     */
    public final void filterContacts(String key) {
        searchResults.clear();
        subsetNodes.forEach(node -> collectContactMatches(key, node));
        groupNodes.forEach(node -> collectGroupMatches(key, node));
        searchAdapter.notifyDataSetChanged();
    }

    private void collectContactMatches(String key, FirstNode node) {
        for (BaseNode child : node.getChildNode()) {
            SecondNode secondNode = (SecondNode) child;
            // User name, then nickname, then remarks are tried in turn, and the else-if chain adds
            // a node once even when several fields match.
            if (secondNode.getUserName() != null && secondNode.getUserName().contains(key)) {
                searchResults.add(secondNode);
            } else if (secondNode.getNickname() != null && secondNode.getNickname().contains(key)) {
                searchResults.add(secondNode);
            } else if (secondNode.getRemarks() != null && secondNode.getRemarks().contains(key)) {
                searchResults.add(secondNode);
            }
        }

    }

    private void collectGroupMatches(String key, FirstNode node) {
        for (BaseNode child : node.getChildNode()) {
            SecondNode secondNode = (SecondNode) child;
            // Groups are matched on their group name only.
            if (secondNode.getGroupName() != null && secondNode.getGroupName().contains(key)) {
                searchResults.add(secondNode);
            }
        }

    }

    /**
     * Returns without a popup when nothing is selected.
     */
    public final void showForwardConfirm() {
        if (null == selectedNodes || selectedNodes.isEmpty()) {
            return;
        }
        // 显示确认转发的弹窗
        MessageForwardConfirmPopup popup = new MessageForwardConfirmPopup(this, forwardMsg, selectedNodes);
        // The popup cannot be closed by touching outside it; the confirm listener is attached
        // right after show().
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setCustomPopup(popup)
                .show();
        popup.setOnConfirmClickListener(this::onForwardConfirmed);
    }

    /**
     * Like showForwardConfirm, but the popup gets the message count and the merge flag instead of
     * a single message.
     */
    public final void showMergeForwardConfirm() {
        if (null == selectedNodes || selectedNodes.isEmpty()) {
            return;
        }
        // 显示确认转发的弹窗
        MessageForwardConfirmPopup popup = new MessageForwardConfirmPopup(this, forwardMsgs.size(), mergeMsg, selectedNodes);
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setCustomPopup(popup)
                .show();
        popup.setOnConfirmClickListener(this::onMergeConfirmed);
    }

    /**
     * Each confirm handler does the same thing: show the loading dialog and run the precheck;
     * which send follows is decided later in sendForward from action.
     */
    private void onForwardConfirmed() {
        showLoadingDialog("");
        precheckAndSend();
   }


    private void onMergeConfirmed() {
        showLoadingDialog("");
        precheckAndSend();
    }
    /**
     * Empty selection returns; otherwise the popup shows recommendName with the chosen targets.
     */
    public final void showRecommendConfirm() {
        if (null == selectedNodes || selectedNodes.isEmpty()) {
            return;
        }
        // 显示确认推荐的弹窗
        RecommendFriendConfirmPopup popup = new RecommendFriendConfirmPopup(this, recommendName, selectedNodes);
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setCustomPopup(popup)
                .show();
        popup.setOnConfirmClickListener(this::onRecommendConfirmed);
    }

    /**
     * Empty selection returns; otherwise the picture-share confirm popup lists the chosen targets.
     */
    public final void showQrShareConfirm() {
        if (null == selectedNodes || selectedNodes.isEmpty()) {
            return;
        }
        //显示一键分享二维码
        QrShareConfirmPopup popup = new QrShareConfirmPopup(this, selectedNodes);
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setCustomPopup(popup)
                .show();
        popup.setOnConfirmClickListener(this::onQrShareConfirmed);

    }

    private void onQrShareConfirmed() {
        showLoadingDialog("");
        precheckAndSend();
    }

    private void onRecommendConfirmed() {
        showLoadingDialog("");
        precheckAndSend();

    }

    /**
     * One request per selected target, flagged as a group when dialogType is 1; the session calls
     * back with a single success flag for the whole batch.
     */
    public final void sendRecommendRequest() {
        ArrayList<RecommendFriendApi.Request> list = new ArrayList<>();
        for (SecondNode node : selectedNodes) {
            RecommendFriendApi.Request request = new RecommendFriendApi.Request(node.getPeerUid(), node.getDialogType() == 1);
            list.add(request);
        }
        AppSession.getInstance().recommendFriend(recommendId, list, result -> onRecommendResult(result));
    }

    /**
     * The dialog is hidden either way, but only success finishes the screen, so after a failure
     * the selection stays for another try.
     */
    private void onRecommendResult(boolean result) {
        hideDialog();
        if (result) {
            ToastUtils.show(R.string.chat_message_toast_recommend_friend_success);
            finish();
        } else {
            ToastUtils.show(R.string.chat_message_toast_recommend_friend_error);
        }
    }

    /**
     * 推荐结果回调
     */
    public MessageListener qrShareListener = new MessageListener() {
        // Only the result of the picture this screen shares updates that message's state and
        // finishes with the forward toast for how it ended. It is added in initView and removed in
        // onDestroy.
        @Override
        public void onMessageResult(MsgBean msg, int type) {
            // Results for other files are ignored, and so is every result while qrPath is null, as
            // in the forward and recommend actions. With several targets the first matching result
            // already finishes the screen.
            if (qrPath == null || !qrPath.equals(msg.getLocalFilePath())) {
                return;
            }
            // The stored state of the message named by the result's target and fingerprint is set
            // to the result type before the toast.
            ChatRepository.getInstance().updateMessageState(msg.getTargetId(), msg.getFp(),type);
            hideDialog();
            ToastUtils.show(type == MsgBean.STATUS_SENT ? R.string.chat_message_toast_forward_success : R.string.chat_message_toast_forward_fail);
            finish();
        }
    };

    public final void dispatchForward() {
        // Merging sends one combined message per target; otherwise forwardSeparately forwards each
        // message separately.
        if(mergeMsg)
            forwardMergeMessages();
        else forwardSeparately();
    }

    /*合并转发消息*/
    public final void forwardMergeMessages() {
        // Runs on ThreadUtils' cached pool, off the UI thread.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                // Targets are marked as groups when dialogType is 1.
                List<ForwardModel.Target> targets = new ArrayList<>();
                for (SecondNode node : selectedNodes) {
                    ForwardModel.Target target = new ForwardModel.Target(node.getPeerUid(), node.getDialogType() == 1);
                    targets.add(target);
                }
                // The merged title depends on the source chat: a group title, a file-helper title
                // with the user's own nickname, or a one-to-one title with the user's nickname and
                // the peer's, where chatId is looked up as the friend uid and an unknown peer
                // gives an empty nickname.
                String title = "";
                if (groupMsg) {
                    title = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_group);
                } else {
                    if (fileHelper) {
                        String userNickName = UserManager.getInstance().getUserInfo().getNickname();
                        title = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_file_helper, userNickName);
                    } else {
                        String userNickName = UserManager.getInstance().getUserInfo().getNickname();
                        String nickname = "";
                        ContactEntity contact = ContactDaoManager.getInstance().getFriend(currentUserUid, chatId);
                        if (contact != null) nickname = contact.getNickname();
                        title = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_single, userNickName, nickname);
                    }
                }
                Exception failure = null;
                for (ForwardModel.Target target : targets) {
                    try {
                        // A merged message is built and sent per target. A failure for one target
                        // is printed and skipped, the rest are still sent, and the task then fails.
                        MergeForwardMessage msgs = MergeForwardMessage.obtain(groupMsg ? 1 : 0, title, forwardMsgs);
                        // Each target gets its own MergeForwardMessage wrapping all of
                        // forwardMsgs, with chat type 1 for groups and 0 otherwise.
                        MsgBean msg = MsgBean.obtainForwardMessage(target.getTargetId(), target.isGroup() ? 1 : 0, msgs);
                        AppSession.getInstance().sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        failure = e;
                    }
                }
                // Only the last caught exception is kept and rethrown so onFail runs; e.g. with
                // three targets and the second failing, the first and third are sent and the
                // screen still shows the failure toast.
                if (failure != null) {
                    throw failure;
                }
                return null;
            }

            // Success, cancel and failure all finish: success with its toast and RESULT_OK,
            // cancel and failure with the failure toast and no result.
            @Override
            public void onSuccess(Void aVoid) {
                hideDialog();
                ToastUtils.show(R.string.chat_message_toast_forward_success);
                ContactsSelectActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                hideDialog();
                ToastUtils.show(R.string.chat_message_toast_forward_fail);
                finish();
            }

            @Override
            public void onFail(Throwable t) {
                hideDialog();
                ToastUtils.show(R.string.chat_message_toast_forward_fail);
                finish();
            }
        });
    }

    /**逐条转发多条消息*/
    public final void forwardSeparately() {
        // Targets are built as in the other send paths and passed to the session with groupMsg and
        // an empty string.
        ArrayList<ForwardModel.Target> targets = new ArrayList<>();
        for (SecondNode node : selectedNodes) {
            ForwardModel.Target target = new ForwardModel.Target(node.getPeerUid(), node.getDialogType() == 1);
            targets.add(target);
        }
        AppSession.getInstance().forwardMessages(forwardMsgs, targets, groupMsg, "", new ForwardCallback() {
            @Override
            public void onResult(boolean success, HttpData httpData) {
                // The loading dialog is hidden on every result; success sets RESULT_OK and
                // finishes, failure keeps the screen open.
                hideDialog();
                if (success) {
                    ToastUtils.show(R.string.chat_message_toast_forward_success);
                    ContactsSelectActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    if (httpData == null) {
                        ToastUtils.show(R.string.chat_message_toast_forward_fail);
                    } else {
                        // Four business codes get their own message with the server text appended,
                        // where a null text becomes "null" through string concatenation; any other
                        // code, or no response data, gets the generic failure toast.
                        int code = httpData.getCode();
                        switch (code) {
                            case 41002:
                                ToastUtils.show(getString(R.string.business_code_41002_ext, httpData.getMsg() + ""));
                                break;
                            case 41003:
                                ToastUtils.show(getString(R.string.business_code_41003_ext, httpData.getMsg() + ""));
                                break;
                            case 41045:
                                ToastUtils.show(getString(R.string.business_code_41045_ext, httpData.getMsg() + ""));
                                break;
                            case 41046:
                                ToastUtils.show(getString(R.string.business_code_41046_ext, httpData.getMsg() + ""));
                                break;
                            default:
                                ToastUtils.show(R.string.chat_message_toast_forward_fail);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Single-message counterpart of forwardSeparately, with the same target building and the same
     * result handling.
     */
    public final void forwardMessage() {
        ArrayList<ForwardModel.Target> targets = new ArrayList<>();
        for (SecondNode node : selectedNodes) {
            ForwardModel.Target target = new ForwardModel.Target(node.getPeerUid(), node.getDialogType() == 1);
            targets.add(target);
        }
        AppSession.getInstance().forwardMessage(forwardMsg, targets, groupMsg, "", new ForwardCallback() {
            @Override
            public void onResult(boolean success, HttpData httpData) {
                hideDialog();
                if (success) {
                    ToastUtils.show(R.string.chat_message_toast_forward_success);
                    ContactsSelectActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    if (httpData == null) {
                        ToastUtils.show(R.string.chat_message_toast_forward_fail);
                    } else {
                        int code = httpData.getCode();
                        switch (code) {
                            case 41002:
                                ToastUtils.show(getString(R.string.business_code_41002_ext, httpData.getMsg() + ""));
                                break;
                            case 41003:
                                ToastUtils.show(getString(R.string.business_code_41003_ext, httpData.getMsg() + ""));
                                break;
                            case 41045:
                                ToastUtils.show(getString(R.string.business_code_41045_ext, httpData.getMsg() + ""));
                                break;
                            case 41046:
                                ToastUtils.show(getString(R.string.business_code_41046_ext, httpData.getMsg() + ""));
                                break;
                            default:
                                ToastUtils.show(R.string.chat_message_toast_forward_fail);
                                break;
                        }
                    }
                }
            }
        });
    }

    /*更新会话时间后按动作发送*/
    public final void sendForward() {
        // precheckAndSend only calls this with a non-empty selection; an empty one would return
        // with the loading dialog still up.
        if(null == selectedNodes || selectedNodes.isEmpty()){
            return;
        }
        // Each target's session time is set to now in both the group and the user manager,
        // whatever its type, before anything is sent; ClockUtils.now() is read once per target.
        for(SecondNode node : selectedNodes) {
            long sessionTime = ClockUtils.now();
            GroupManager.getInstance().updateSessionTime(node.getPeerUid(), sessionTime);
            UserManager.getInstance().updateSessionTime(node.getPeerUid(), sessionTime);
        }
        // 274 forwards one message, 275 goes through dispatchForward, 276 sends the
        // recommendation, and any other action sends the picture.
        if (action == 274) {
            forwardMessage();
        } else if (action == 275) {
            dispatchForward();
        }else if(action == 276){
            sendRecommendRequest();
        }else {
            sendImageForward();
        }
    }

    /**
     * One image message per target, with chat type 1 for groups and 0 otherwise; each is sent
     * through the session and also handed to MessageDispatcher, and the screen waits for
     * qrShareListener to hide the dialog and finish.
     */
    public final void sendImageForward() {
        for (SecondNode node : selectedNodes) {
            String targetId = node.getPeerUid();
            int chatType = node.getDialogType() == 1 ? 1 : 0;
            MsgBean msg = MsgBean.obtainImageMsg(targetId, chatType, ImageMsgContent.obtain(qrPath, null));
            AppSession.getInstance().sendImageMessage(msg);
            MessageDispatcher.getInstance().dispatchMessage(msg);
        }
    }


    /**
     * Called with the loading dialog up; every path either hides it or reaches sendForward, whose
     * send callbacks or listener hide it. An empty selection just hides it.
     */
    public final void precheckAndSend() {
        if (null == selectedNodes || selectedNodes.size() == 0) {
            hideDialog();
            return;
        }
        // An explicit iterator lets rejected group targets be removed from selectedNodes during
        // the loop.
        Iterator<SecondNode> it = selectedNodes.iterator();
        while (it.hasNext()) {
            // groupPermission starts at 1, so one-to-one targets and groups not found locally
            // always pass this local check.
            int groupPermission = 1;
            SecondNode node = it.next();
            if (node.getDialogType() == 1) {
                GroupEntity g = GroupManager.getInstance().getGroup(node.getPeerUid());
                boolean canSend = false;
                if(null != g){
                    // A known group allows sending when the user's role there is 2 or 1 or the
                    // user manager grants a group permission for it; otherwise groupPermission
                    // becomes 0.
                    canSend = getGroupRole(g) == 2
                            || getGroupRole(g) == 1 ||
                            UserManager.getInstance().hasGroupPermission(node.getPeerUid());
                    groupPermission = canSend?1:0;
                }else {
                    // A group not found locally is saved as a new entry with the node's group
                    // name, falling back to its user name, its avatar and status -1, and then goes
                    // on to the server check.
                    GroupEntity groupEntity = new GroupEntity();
                    groupEntity.setMyId(UserManager.getInstance().getLoginModel().getUserUID());
                    groupEntity.setGroupId(node.getPeerUid());
                    String groupName = TextUtils.isEmpty(node.getGroupName()) ? node.getUserName() : node.getGroupName();
                    groupEntity.setGroupName(groupName);
                    groupEntity.setGroupAvatar(node.getAvatar());
                    groupEntity.setGroupStatus(-1);
                    GroupManager.getInstance().saveGroup(groupEntity);
                }
                // A rejected group gets a locally built precheck response with code -9999 and the
                // sending-frequency message, is added to failedResponses and is removed from the
                // selection, so the server never sees it.
                if (groupPermission == 0) {
                    MessageForwardPreCheckApi.Response response = new MessageForwardPreCheckApi.Response();
                    MessageForwardPreCheckApi.Response.DialogInfoDTO dialogInfoDTO = new MessageForwardPreCheckApi.Response.DialogInfoDTO();
                    dialogInfoDTO.setAvatar(node.getAvatar());
                    dialogInfoDTO.setDialogId(node.getPeerUid());
                    dialogInfoDTO.setDialogType(node.getDialogType());
                    String groupName = TextUtils.isEmpty(node.getGroupName()) ? node.getUserName() : node.getGroupName();
                    dialogInfoDTO.setNickname(groupName);
                    response.setDialogInfo(dialogInfoDTO);
                    MessageForwardPreCheckApi.Response.ExceptionInfoDTO exceptionInfoDTO =
                            new MessageForwardPreCheckApi.Response.ExceptionInfoDTO();
                    exceptionInfoDTO.setCode(-9999);
                    exceptionInfoDTO.setMessage(StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
                    exceptionInfoDTO.setCodeMsg(StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
                    response.setExceptionInfo(exceptionInfoDTO);
                    failedResponses.add(response);
                    it.remove();
                }
            }
        }
        // When every target was rejected locally, the error popup shows the local failures without
        // calling the server.
        if (selectedNodes.isEmpty()) {
            hideDialog();
            showForwardErrorPopup(failedResponses);
            return;
        }
        // The remaining targets become precheck bodies through toPrecheckBody.
        List<MessageForwardPreCheckApi.Body> targets = selectedNodes.stream()
                .map(ContactsSelectActivity::toPrecheckBody)
                .collect(Collectors.toList());
        // The precheck count is 1 except when several messages are forwarded separately, where it
        // is the message count; e.g. four messages sent one by one give 4, and the same four
        // merged give 1.
        int type = 1;
        // 逐条转发时按消息条数校验
        if (action == 275 && !mergeMsg) {
            type = forwardMsgs.size();
        }
        AppSession.getInstance().preCheckForward(targets, type, new PreCheckCallback() {
            @Override
            public void onResult(List<MessageForwardPreCheckApi.Response> responses) {
                // No server failures and no local ones send at once, leaving the dialog to the
                // send callbacks; no server failures but some local ones show only the local ones.
                if (responses == null || responses.isEmpty()) {
                    if (failedResponses.isEmpty()) {
                        sendForward();
                        return;
                    }
                    hideDialog();
                    showForwardErrorPopup(failedResponses);
                    return;
                }
                hideDialog();
                // Server and local failures are shown together, with the local ones appended to
                // the list the callback received.
                responses.addAll(failedResponses);
                showForwardErrorPopup(responses);
            }

            @Override
            public void onFail(int code, String error) {
                hideDialog();
                // The targets rejected locally go back into selectedNodes, so a retry rebuilds their failures.
                failedResponses.clear();
                nodeAdapter.notifySelectionChanged();
                // The toast text is mapped by ErrorMapper from the code and the error message.
                String message = ErrorMapper.getInstance().getMessage(code, error);
                ToastUtils.show(message);
            }
        });
    }

    /**
     * True when some targets are still selected and selected plus local failures differs from the
     * number of responses shown. Example: four picked, one rejected locally and one by the server
     * gives 3 selected plus 1 local against 2 responses, so 4 differs from 2 and it is true; when
     * everything was rejected locally the selection is empty and it is false.
     */
    public final boolean hasPartialFailure(List<MessageForwardPreCheckApi.Response> responses) {
        boolean hasSelection = !selectedNodes.isEmpty();
        int countsDiffer = selectedNodes.size() + failedResponses.size() != responses.size() ? 1 : 0;
        return hasSelection && (countsDiffer == 1);
    }

    /**
     * Filled by precheckAndSend and cleared in onConfirmClick and onRemoveClick or when the
     * precheck request fails, so entries from an earlier precheck remain until one of those runs.
     */
    public List<MessageForwardPreCheckApi.Response> failedResponses = new ArrayList<>();

    public final void showForwardErrorPopup(List<MessageForwardPreCheckApi.Response> responses) {
        // The popup cannot be dismissed by an outside touch or the back key and does not dismiss
        // itself; hasPartialFailure is passed to its constructor.
        MessageForwardErrorPopup popup = new MessageForwardErrorPopup(ContactsSelectActivity.this, hasPartialFailure(responses));
        new DialogBuilder.Builder(ContactsSelectActivity.this)
                .setDismissOnTouchOutside(false)
                .setDismissOnBackPressed(false)
                .setAutoDismiss(false)
                .setCustomPopup(popup)
                .show();
        popup.setOnConfirmClickListener(new MessageForwardErrorPopup.OnActionListener() {
            @Override
            public void onConfirmClick() {
                showLoadingDialog("");
                // Each response's dialog id is put on a blank SecondNode that the adapter is asked
                // to unselect, both when it is still in selectedNodes and when the response is a
                // local failure; contains() decides this through the classes' equals.
                for (MessageForwardPreCheckApi.Response res : responses) {
                    SecondNode node = new SecondNode("");
                    node.setPeerUid(res.getDialogInfo().getDialogId());
                    if (selectedNodes.contains(node)) {
                        nodeAdapter.setNodeSelected(node, false);
                    }
                    if (failedResponses.contains(res)) {
                        nodeAdapter.setNodeSelected(node, false);
                    }
                }
                nodeAdapter.notifySelectionChanged();
                // After deselection the local failures are cleared, the button is updated and the
                // precheck reruns on what is still selected.
                failedResponses.clear();
                updateCompleteButton();
                precheckAndSend();
            }

            @Override
            public void onCancelClick() {
                // Opens ForwardErrorActivity with all responses serialized as JSON and leaves the
                // selection as it is.
                ForwardErrorActivity.start(ContactsSelectActivity.this, GsonUtils.toJson(responses));
            }

            @Override
            public void onRemoveClick() {
                // Same deselection as confirm, but nothing is sent again.
                for (MessageForwardPreCheckApi.Response res : responses) {
                    SecondNode node = new SecondNode("");
                    node.setPeerUid(res.getDialogInfo().getDialogId());
                    if (selectedNodes.contains(node)) {
                        nodeAdapter.setNodeSelected(node, false);
                    }
                    if (failedResponses.contains(res)) {
                        nodeAdapter.setNodeSelected(node, false);
                    }
                }
                nodeAdapter.notifySelectionChanged();
                failedResponses.clear();
                updateCompleteButton();
            }
        });
    }

    /**
     * Copies the peer uid, dialog type, the name from getNickNameOrRemark and the avatar into a
     * precheck body; it is static so the stream in precheckAndSend can map with it.
     */
    public static MessageForwardPreCheckApi.Body toPrecheckBody(SecondNode node) {
        MessageForwardPreCheckApi.Body body = new MessageForwardPreCheckApi.Body();
        body.setDialogId(node.getPeerUid());
        body.setDialogType(node.getDialogType());
        body.setNickname(node.getNickNameOrRemark());
        body.setAvatar(node.getAvatar());
        return body;
    }

    @SuppressLint("SetTextI18n")
    public final void updateCompleteButton() {
        // The count comes from nodeAdapter, so initAdapter must have run first. Example: three
        // targets give the complete label followed by "(3)" and an enabled button; none gives the
        // bare label and a disabled button.
        int count = nodeAdapter.getSelectedNodes().size();
        if (count < 0) {
            count = 0;
        }
        String suffix = "";
        if (count > 0) {
            suffix = "(" + count + ")";
        }
        completeView.setEnabled(count > 0);
        if (count <= 0) {
            suffix = "";
        }
        completeView.setText(StringUtils.getString(com.pelsavia.imsdk.contact.R.string.complete) + suffix);
    }

    public final void initAdapter() {
        // The listener below keeps section check states and the shared selectedNodes in step with
        // clicks on sections and their children.
        nodeAdapter = new ForwardNodeAdapter(false);
        nodeAdapter.setOnNodeClickListener(new ForwardNodeAdapter.OnNodeClickListener() {

            @Override
            public void onSecondNodeClick(BaseNode baseNode) {
                SecondNode node = (SecondNode) baseNode;
                // Nodes that are not enabled ignore the click; disabled users get a toast and stay
                // unselected.
                if (!node.isEnabled()) return;
                if (node.isStatusDisabled()) {
                    ToastUtils.show(getString(com.pelsavia.imsdk.contact.R.string.member_user_disabled));
                    return;
                }
                if (node.isSelected()) {
                    nodeAdapter.setNodeSelected(node, false); // 已选中则改为未选中
                } else {
                    nodeAdapter.setNodeSelected(node, true); // 未选中则改为选中
                }
                AtomicInteger selectedCount = new AtomicInteger();
                // After the toggle the parent section is selected only if every child now is, e.g.
                // 3 of 3 selects it and unchecking one, leaving 2 of 3, unselects it.
                FirstNode pNode = (FirstNode) nodeAdapter.getData().get(nodeAdapter.findParentNode(node));
                pNode.getChildNode().forEach(child -> countSelected(selectedCount, child));
                if(pNode.getChildNode().size() == selectedCount.get()){
                    pNode.setSelected(true);
                }else{
                    pNode.setSelected(false);
                }
                nodeAdapter.notifySelectionChanged();
            }

            @Override
            public void onFirstNodeClick(FirstNode firstNode) {
                // A selected section clears itself and all its children; an unselected one selects
                // itself and every child that is enabled, not disabled and not yet selected, so
                // the section can show selected while some children stay unchecked.
                if (firstNode.isSelected()) {
                    firstNode.setSelected(false);
                    firstNode.getChildNode().forEach(child -> deselectChild(child));
                } else {
                    int[] selectableCount = {0};
                    firstNode.getChildNode().forEach(child -> countSelectable(selectableCount, child));
                    firstNode.setSelected(true);
                    firstNode.getChildNode().forEach(this::selectIfAvailable);
                }
                nodeAdapter.notifySelectionChanged();
            }
            private void selectIfAvailable(BaseNode baseNode) {
                SecondNode node = (SecondNode) baseNode;
                if (!node.isSelected() && node.isEnabled() && !node.isStatusDisabled()) {
                    nodeAdapter.setNodeSelected(node, true);
                }
            }
            private void countSelectable(int[] counter, BaseNode node) {
                SecondNode secondNode = (SecondNode) node;
                if (!secondNode.isSelected() && secondNode.isEnabled()) {
                    counter[0]++; // 使用数组或AtomicInteger来允许修改
                }
            }
            private void countSelected(AtomicInteger counter, BaseNode node) {
                SecondNode secondNode = (SecondNode) node;
                if (secondNode.isSelected()) {
                    counter.set(counter.get() +1); // 使用数组或AtomicInteger来允许修改
                }
            }
            @Override
            public void onSelectionChanged(List<SecondNode> datas) {
                // selectedNodes is cleared and refilled rather than reassigned, because the bottom
                // strip adapters, the confirm popups and the send paths all hold this same list.
                selectedNodes.clear();
                selectedNodes.addAll(datas);
                // The strip of selected targets is shown only while something is selected.
                if(datas.size() > 0) {
                    mBinding.areaSelectRv.setVisibility(View.VISIBLE);
                    selectedListAdapter.notifyDataSetChanged();
                }else{
                    mBinding.areaSelectRv.setVisibility(View.GONE);
                }
                // Every section child with the same friendUserUID as a selected node is marked
                // too, so a friend chosen in a subset also shows checked in recents; the full
                // refresh and button update follow.
                datas.forEach( temp -> {
                    markSelectedInAllSections(temp);
                });
                nodeAdapter.notifyDataSetChanged();
                updateCompleteButton();
            }

            private void markSelectedInAllSections(SecondNode node) {
                mergedNodes.forEach(section -> matchSelectedInSection(node, section));
            }

            private void matchSelectedInSection(SecondNode node, FirstNode section) {
                section.getChildNode().forEach(child -> {
                    matchSelectedNode(node, child);
                });
            }

            private void matchSelectedNode(SecondNode selected, BaseNode nodeTarget) {
                SecondNode secondNode = (SecondNode) nodeTarget;
                // Children without a friendUserUID never match here, so they only become selected
                // through their own clicks.
                if (secondNode.getFriendUserUID() != null && secondNode.getFriendUserUID().equals(selected.getFriendUserUID())) {
                    secondNode.setSelected(true);
                }
            }

            private void deselectChild(BaseNode child) {
                SecondNode secondNode = (SecondNode) child;
                nodeAdapter.setNodeSelected(secondNode, false);
            }
        });
        // The section list is laid out vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.recList.setLayoutManager(linearLayoutManager);
        mBinding.recList.setAdapter(nodeAdapter);

        // The selected strip shares selectedNodes and is laid out horizontally; its delete button
        // unselects through onSelectedItemChildClick.
        selectedListAdapter = new ForwardGroupSelectedAdapter(selectedNodes);
        selectedListAdapter.setOnItemChildClickListener(this::onSelectedItemChildClick);
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this);
        selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBinding.rvSelected.setLayoutManager(selectedLayoutManager);
        mBinding.rvSelected.setAdapter(selectedListAdapter);
        mBinding.recListSearch.setLayoutManager(new LinearLayoutManager(this));
        // The search list shows searchResults as filled by filterContacts, and a tap toggles
        // selection through onSearchItemClick.
        searchAdapter = new ForwardGroupPeasonAdapter(searchResults, -1);
        searchAdapter.setOnItemClickListener(this::onSearchItemClick);
        mBinding.recListSearch.setAdapter(searchAdapter);
    }

    /**
     * Returns 0 for a null group and otherwise the user's stored role in it; precheckAndSend lets
     * roles 2 and 1 send.
     */
    public int getGroupRole(GroupEntity groupEntity) {
        int role = 0;
        if(groupEntity != null)
            role = groupEntity.getUserGroupRole();
        return role;
    }
}
