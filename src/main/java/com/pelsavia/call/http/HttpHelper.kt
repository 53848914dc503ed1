/*
 * Wraps the call-signalling endpoints as synchronous POST requests through HttpManager.postSync,
 * each tied to a lifecycle owner. One-to-one endpoints decode into HttpData of PhoneCall, and
 * group endpoints decode into HttpData of GroupCallEvent. A null result from postSync becomes a
 * NetworkException, so callers get a response or an exception, never null. After the initial
 * request, calls are identified by a hash string. The two extension checks at the end also throw
 * instead of returning false.
 */
package com.pelsavia.call.http

import androidx.lifecycle.LifecycleOwner

import com.hjq.http.exception.NetworkException
import com.pelsavia.base.http.HttpData
import com.pelsavia.call.http.api.GroupCallApi
import com.pelsavia.call.http.api.PhoneCallApi
import com.pelsavia.imsdk.netty.model.call.CallMemberDTO
import com.pelsavia.imsdk.netty.model.call.GroupCallEvent

import unnamed.HttpManager
import unnamed.TypeReference
import unnamed.UserManager

object HttpHelper {

    /**
     * Sends callMode and chatId as the mode and to_id fields.
     */
    fun requestSingleCall(
        lifecycleOwner: LifecycleOwner,
        callMode: Int,
        chatId: String
    ): HttpData<PhoneCallApi.PhoneCall> {
        // The anonymous TypeReference subclass keeps the full generic type, which erasure would
        // otherwise drop, so the body can be decoded into HttpData of PhoneCall.
        return HttpManager.postSync(
            lifecycleOwner,
            PhoneCallApi("/phone/requestCall")
                .setMode(callMode)
                .setTo_id(chatId),
            object : TypeReference<HttpData<PhoneCallApi.PhoneCall>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    fun acceptSingleCall(lifecycleOwner: LifecycleOwner, hash: String): HttpData<PhoneCallApi.PhoneCall> {
        return HttpManager.postSync(
            lifecycleOwner,
            PhoneCallApi("/phone/acceptCall").setHash(hash),
            object : TypeReference<HttpData<PhoneCallApi.PhoneCall>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    fun confirmSingleCall(lifecycleOwner: LifecycleOwner, hash: String): HttpData<PhoneCallApi.PhoneCall> {
        return HttpManager.postSync(
            lifecycleOwner,
            PhoneCallApi("/phone/confirmCall").setHash(hash),
            object : TypeReference<HttpData<PhoneCallApi.PhoneCall>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    /**
     * Sends the hash and the reason together in one request.
     */
    fun discardSingleCall(lifecycleOwner: LifecycleOwner, hash: String, reason: String): HttpData<PhoneCallApi.PhoneCall> {
        return HttpManager.postSync(
            lifecycleOwner,
            PhoneCallApi("/phone/discardCall")
                .setHash(hash).setReason(reason),
            object : TypeReference<HttpData<PhoneCallApi.PhoneCall>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    /**
     * The member list is filtered to exclude the current user before it is sent as to_id.
     */
    fun requestGroupCall(
        lifecycleOwner: LifecycleOwner,
        callMode: Int,
        chatId: String, groupMembers: List<CallMemberDTO>?
    ): HttpData<GroupCallEvent> {
        // Everyone except the current user
        val toId: MutableList<String>? = if (groupMembers == null) {
            // A null member list stays null, whereas an empty list yields an empty toId, so the
            // two inputs reach setTo_id differently.
            null
        } else {
            mutableListOf<String>().also { result ->
                groupMembers.forEach {
                    // The comparison is on a nullable uid, so if no user info is loaded nothing
                    // matches and every id is kept. For example, members A, B, C with current user
                    // B give [A, C]; duplicate ids are kept as they are.
                    if (!it.id.equals(UserManager.getInstance().getUserInfo()?.userUid)) {
                        result.add(it.id)
                    }
                }
            }
        }
        return HttpManager.postSync(
            lifecycleOwner,
            GroupCallApi("/phone/group/request")
                .setMode(callMode).setChatId(chatId).setTo_id(toId),
            object : TypeReference<HttpData<GroupCallEvent>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    fun joinGroupCall(lifecycleOwner: LifecycleOwner, hash: String): HttpData<GroupCallEvent> {
        return HttpManager.postSync(
            lifecycleOwner,
            GroupCallApi("/phone/group/join").setHash(hash),
            object : TypeReference<HttpData<GroupCallEvent>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    fun acceptGroupCall(lifecycleOwner: LifecycleOwner, hash: String): HttpData<GroupCallEvent> {
        return HttpManager.postSync(
            lifecycleOwner,
            GroupCallApi("/phone/group/accept").setHash(hash),
            object : TypeReference<HttpData<GroupCallEvent>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    fun discardGroupCall(
        lifecycleOwner: LifecycleOwner,
        hash: String,
        reason: String
    ): HttpData<GroupCallEvent> {
        return HttpManager.postSync(
            lifecycleOwner,
            GroupCallApi("/phone/group/discard").setHash(hash).setReason(reason),
            object : TypeReference<HttpData<GroupCallEvent>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    /**
     * Uses the same self-excluding filter as requestGroupCall.
     */
    fun inviteGroupCallMembers(
        lifecycleOwner: LifecycleOwner,
        hash: String, groupMembers: List<CallMemberDTO>?
    ): HttpData<GroupCallEvent> {
        // Everyone except the current user
        val toId: MutableList<String>? = if (groupMembers == null) {
            null
        } else {
            mutableListOf<String>().also { result ->
                groupMembers.forEach {
                    if (!it.id.equals(UserManager.getInstance().getUserInfo()?.userUid)) {
                        result.add(it.id)
                    }
                }
            }
        }
        return HttpManager.postSync(
            lifecycleOwner,
            GroupCallApi("/phone/group/invite").setHash(hash).setUser_id(toId),
            object : TypeReference<HttpData<GroupCallEvent>>() {}
        ) ?: throw NetworkException("Execute failed")
    }

    /********************************************* 各种校验 *********************************************/

    fun HttpData<*>.isResponseSuccess(): Boolean = if (this.isSucceed) true else throw NetworkException(
        "Execute failed"
    )

    /**
     * Returns true only when the response succeeded and carries non-null data; otherwise it
     * throws, so false is never returned and a call can serve as a guard.
     */
    fun HttpData<*>.isResponseSuccessWithData(): Boolean =
        if (this.isSucceed && this.data != null) true else throw NetworkException("Execute failed")
}
