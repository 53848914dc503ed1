/*
 * Kotlin extensions on FragmentActivity that ask before pinning or unpinning a message. One bottom
 * list chooses between pinning for all and pinning for me, and three confirm popups share one
 * private helper that differs only by its message string. Each dialog hands the user's choice back
 * through its callback.
 */
package com.pelsavia.im.chat.utils.group_up_top

import androidx.fragment.app.FragmentActivity
import com.pelsavia.base.view.custom.CustomRightBluePopup
import com.pelsavia.im.chat.R
import unnamed.DialogBuilder

/** Pin a message: for everyone (true) or for me (false), picked from a bottom list. */
fun FragmentActivity.showGlobalUpTopDialog(onPick: (isGlobal: Boolean) -> Unit) {
    DialogBuilder.Builder(this)
        .asBottomList(
            getString(R.string.chat_up_top_title),
            arrayOf(getString(R.string.chat_up_top_for_all), getString(R.string.chat_up_top_for_me)),
            null, -1, { position, _ -> onPick(position == 0) },
            R.layout.pop_bottom_list, R.layout.pop_bottom_list_item
        )
        .show()
}

fun FragmentActivity.showSingleUpTopDialog(onConfirm: () -> Unit) =
    confirm(R.string.chat_up_top_single_confirm, onConfirm)

fun FragmentActivity.showCancelGlobalUpTopDialog(onConfirm: () -> Unit) =
    confirm(R.string.chat_up_top_cancel_global_confirm, onConfirm)

fun FragmentActivity.showCancelSingleUpTopDialog(onConfirm: () -> Unit) =
    confirm(R.string.chat_up_top_cancel_single_confirm, onConfirm)

/**
 * Builds a popup with the shared pin title and the given message, and runs onConfirm only from its
 * confirm button.
 */
private fun FragmentActivity.confirm(message: Int, onConfirm: () -> Unit) {
    val popup = CustomRightBluePopup(this, getString(R.string.chat_up_top_title), getString(message))
    popup.setOnConfirmClickListener { onConfirm() }
    DialogBuilder.Builder(this).setCustomPopup(popup).show()
}
