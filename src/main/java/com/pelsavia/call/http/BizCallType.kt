/*
 * Defines the string values for call mode and chat kind. Each pair comes with a source-retained
 * StringDef annotation that lets lint restrict annotated String parameters to those values.
 */
package com.pelsavia.call.http

import androidx.annotation.StringDef

object BizCallType {
    const val CALL_TYPE_VOICE = "Voice"
    const val CALL_TYPE_VIDEO = "Video"

    @StringDef(
        CALL_TYPE_VOICE,
        CALL_TYPE_VIDEO
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class CallType

    const val CHAT_TYPE_SINGLE = "SINGLE_CHAT"
    const val CHAT_TYPE_GROUP = "GROUP_CHAT"

    @StringDef(
        CHAT_TYPE_SINGLE,
        CHAT_TYPE_GROUP
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class ChatType
}
