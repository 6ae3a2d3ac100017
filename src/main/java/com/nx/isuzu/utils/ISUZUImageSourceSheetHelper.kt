/*
 * Builds a bottom action sheet that offers two image sources, camera and album, followed by any
 * extra entries from the caller. show builds the list with buildActionItems and then displays it.
 * Callers can also call buildActionItems on its own to get the list without opening a dialog.
 */
package com.nx.isuzu.utils

import android.content.Context
import com.nx.kv.cc.widget.CommonActionSheetDialog

object ISUZUImageSourceSheetHelper {

    private const val CAMERA_TITLE = "拍照"

    private const val ALBUM_TITLE = "从手机相册选择"

    fun show(
        context: Context,
        onCameraClick: () -> Unit,
        onAlbumClick: () -> Unit,
        extraItems: List<CommonActionSheetDialog.ActionItem> = emptyList()
    ) {
        CommonActionSheetDialog(
            context = context,
            actionItems = buildActionItems(
                onCameraClick = onCameraClick,
                onAlbumClick = onAlbumClick,
                extraItems = extraItems
            )
        ).show()
    }

    fun buildActionItems(
        onCameraClick: () -> Unit,
        onAlbumClick: () -> Unit,
        extraItems: List<CommonActionSheetDialog.ActionItem> = emptyList()
    ): List<CommonActionSheetDialog.ActionItem> {
        // Camera is always first and album second, and each wraps its callback in a lambda.
        val items = arrayListOf(
            CommonActionSheetDialog.ActionItem(CAMERA_TITLE) { onCameraClick() },
            CommonActionSheetDialog.ActionItem(ALBUM_TITLE) { onAlbumClick() }
        )
        // Extra items keep their given order after the two fixed ones, and an empty list leaves
        // exactly two entries.
        items.addAll(extraItems)
        return items
    }
}
