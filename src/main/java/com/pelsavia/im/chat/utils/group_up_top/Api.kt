/*
 * Wraps the group pinned-message HTTP calls as extension functions, each posting through
 * HttpManager with the receiver as lifecycle owner and reporting only success through a callback.
 * Both list requests share convertList to turn server models into MsgBean lists. showGroupUpPop
 * picks a dialog from the message's current status and the user's role, and its confirmation feeds
 * setGroupUpTop the action code. After a successful set, a toast is shown, the caller's callback
 * runs, and ChatEventCenter is told the pinned state changed.
 */
package com.pelsavia.im.chat.utils.group_up_top

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.pelsavia.base.R
import com.pelsavia.base.http.HttpData
import com.pelsavia.im.chat.api.GroupMsgUpTopStateApi
import com.pelsavia.im.chat.api.GroupUpTopFloatListApi
import com.pelsavia.im.chat.api.GroupUpTopListApi
import com.pelsavia.im.chat.api.SetGroupMsgUpTopApi
import com.pelsavia.imsdk.netty.model.MsgBean
import unnamed.ChatEventCenter
import unnamed.HttpCallback
import unnamed.HttpManager
import unnamed.RequestHolder
import unnamed.ToastUtils

/**
 * Asks the server for one message's pin state in a group and hands its type to getUpType.
 */
fun LifecycleOwner.checkMsgUpTopState(
    sMsgId: String, chatId: String,
    selfId: String, getUpType: (Int) -> Unit
) {
    HttpManager.postAsync(
        this,
        GroupMsgUpTopStateApi().setGroupId(chatId)
            .setUserUid(selfId)
            .setMsgId(sMsgId),
        object :
            HttpCallback<HttpData<GroupMsgUpTopStateApi.Result>>(RequestHolder()) {
            override fun onSucceed(result: HttpData<GroupMsgUpTopStateApi.Result>) {
                if (result.data == null) {
                    return
                }
                val type = result.data?.type
                // getUpType is not called when the server returns no type, so callers get no
                // signal for that case.
                type?.let(getUpType)
            }
        })
}

/**
 * A null list gives an empty list, and null entries and models whose convert() returns null are
 * dropped, so three models with one null and one failed conversion yield one MsgBean.
 */
fun convertList(msgModels: List<GroupUpTopListApi.MsgModel?>?): List<MsgBean> {
    if (msgModels == null) {
        return ArrayList()
    }
    return msgModels.filterNotNull().mapNotNull { model -> model.convert() }
}

/**
 * Fetches the pinned messages for the floating list.
 */
fun LifecycleOwner.requestGroupUpTopFloatList(
    chatId: String,//群ID
    selfId: String,//个人id
    success: (List<MsgBean>) -> Unit
) {
    HttpManager.postAsync(
        this,
        GroupUpTopFloatListApi().setGroupId(chatId)
            .setUserUid(selfId),
        object :
            HttpCallback<HttpData<List<GroupUpTopListApi.MsgModel>>>(RequestHolder()) {
            override fun onSucceed(result: HttpData<List<GroupUpTopListApi.MsgModel>>?) {
                // A null result or null data skips success entirely, so the caller gets no call
                // rather than an empty list.
                val data = result?.data ?: return
                success.invoke(convertList(data))
            }
        })
}


/**
 * Same flow as requestGroupUpTopFloatList, but it sends GroupUpTopListApi.
 */
fun LifecycleOwner.requestGroupUpTopList(
    chatId: String,//群ID
    selfId: String,//个人id
    success: (List<MsgBean>) -> Unit
) {
    HttpManager.postAsync(
        this,
        GroupUpTopListApi().setGroupId(chatId)
            .setUserUid(selfId),
        object :
            HttpCallback<HttpData<List<GroupUpTopListApi.MsgModel>>>(RequestHolder()) {
            override fun onSucceed(result: HttpData<List<GroupUpTopListApi.MsgModel>>?) {
                val data = result?.data ?: return
                success.invoke(convertList(data))
            }
        })
}

/**
 * willSetStatus is the action code listed in the onSucceed comment (1 to 4). Empty-string and 0
 * defaults are sent as they are.
 */
fun LifecycleOwner.setGroupUpTop(
    groupId: String? = "",
    userUid: String? = "",
    sMsgId: String? = "",
    willSetStatus: Int = 0,
    success: () -> Unit,
) {
    HttpManager.postAsync(this,
        SetGroupMsgUpTopApi()
            .setGroupId(groupId)
            .setUserUid(userUid)
            .setSmsgId(sMsgId)
            .setMsgStatus(willSetStatus),
        object :
            HttpCallback<HttpData<SetGroupMsgUpTopApi.Result>>(RequestHolder()) {
            override fun onSucceed(result: HttpData<SetGroupMsgUpTopApi.Result>?) {
                //status: 1全局置顶   2单个置顶   3取消全局置顶   4取消单个置顶
                ToastUtils.show(R.string.business_code_10000)
                // success runs before the change event is posted, so the caller's own update
                // happens first.
                success.invoke()
                ChatEventCenter.getInstance().groupUpTopChanged()
            }
        })
}

/**
 * Confirming a dialog is the only path to setGroupUpTop. A null or unlisted currentStatus shows
 * nothing.
 */
fun FragmentActivity.showGroupUpPop(
    currentStatus: Int?,
    //群主或管理员
    isManagerOrOwner: Boolean,
    //群ID
    groupId: String? = "",
    userUid: String? = "",
    sMsgId: String? = "",
    success: () -> Unit,
) {
    //status: 0 普通   1全局置顶   2单个置顶
    when (currentStatus) {
        // Managers and owners choose a global pin (1) or a single pin (2). Other members can only
        // send 2.
        0 -> {
            if (isManagerOrOwner) {
                //管理员，群主
                showGlobalUpTopDialog { isGlobal ->
                    //成员置顶（全局 / 单个）
                    setGroupUpTop(groupId, userUid, sMsgId, if (isGlobal) 1 else 2, success)
                }
            } else {
                //普通成员
                showSingleUpTopDialog {
                    //成员置顶（单个）
                    setGroupUpTop(groupId, userUid, sMsgId, 2, success)
                }
            }
        }
        // For a globally pinned message, managers cancel it (3), while other members are offered
        // their own pin (2) instead.
        1 -> {
            if (isManagerOrOwner) {
                //取消操作（全局）
                showCancelGlobalUpTopDialog {
                    setGroupUpTop(groupId, userUid, sMsgId, 3, success)
                }
            } else {
                //普通成员
                showSingleUpTopDialog {
                    //成员置顶（单个）
                    setGroupUpTop(groupId, userUid, sMsgId, 2, success)
                }
            }
        }
        // A single pin is cancelled with 4 whatever the user's role.
        2 -> {
            showCancelSingleUpTopDialog {
                //取消操作（单个）
                setGroupUpTop(groupId, userUid, sMsgId, 4, success)
            }
        }
        // Status 3 is not in the status comment above. Managers get the global cancel (3), and
        // others get the single cancel (4).
        3 -> {
            if (isManagerOrOwner) {
                //操作取消置顶
                showCancelGlobalUpTopDialog {
                    setGroupUpTop(groupId, userUid, sMsgId, 3, success)
                }
            } else {
                showCancelSingleUpTopDialog {
                    //取消操作（单个）
                    setGroupUpTop(groupId, userUid, sMsgId, 4, success)
                }
            }
        }
    }
}
