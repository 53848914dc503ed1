/*
 * Holds one call participant's state: the member record, a status code, and optional LiveKit
 * participant, video track and two renderer kinds. Equality and hash use only member, so the
 * mutable fields can change without affecting set or map lookups.
 */
package com.pelsavia.call.entity

import com.pelsavia.imsdk.netty.model.call.CallMemberDTO

import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.VideoTrack

class CallMemberEntity(
    var member: CallMemberDTO,
    var status: Int = STATUS_WAITING,
    var participant: Participant? = null,
    var videoTrack: VideoTrack? = null,
    var videoRenderer: SurfaceViewRenderer? = null,
    var videoTextureRenderer: TextureViewRenderer? = null,
) {
    /**
     * Values for status; a new entry starts as STATUS_WAITING unless another value is passed.
     */
    companion object {
        const val STATUS_WAITING = 1
        const val STATUS_NORMAL = 2
        const val STATUS_MUTE = 3
        const val STATUS_TIMEOUT = 4
        const val STATUS_LEAVE = 5
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is check means an instance of a subclass never
        // equals a plain CallMemberEntity.
        if (javaClass != other?.javaClass) return false

        other as CallMemberEntity

        if (member != other.member) return false

        return true
    }

    /**
     * Must stay consistent with equals, which compares only member.
     */
    override fun hashCode(): Int {
        return member.hashCode()
    }

    override fun toString(): String {
        return "CallMemberEntity(member=$member, status=$status, participant=$participant, videoTrack=$videoTrack, videoRenderer=$videoRenderer, videoTextureRenderer=$videoTextureRenderer)"
    }

}
