/*
 * Describes a call member by id, name, avatar and status code, and owns a TextureViewRenderer.
 * Equality and hash depend on id alone.
 */
package com.pelsavia.call.entity

import com.blankj.utilcode.util.Utils

import io.livekit.android.renderer.TextureViewRenderer

/**
 * The default renderer is created from the application context on each construction, so every
 * instance built without an explicit renderer gets its own view.
 */
class CallMemberExEntity(
    var id: String,
    var name: String?,
    var avatar: String?,
    var status: Int = STATUS_WAITING, val videoTextureRenderer: TextureViewRenderer = TextureViewRenderer(Utils.getApp())
) {
    companion object {
        const val STATUS_WAITING = 1
        const val STATUS_NORMAL = 2
        const val STATUS_MUTE = 3
        const val STATUS_TIMEOUT = 4
        const val STATUS_LEAVE = 5
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CallMemberExEntity

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "CallMemberExEntity(id='$id', name='$name', avatar='$avatar', status=$status, videoTextureRenderer=$videoTextureRenderer)"
    }

}
