/*
 * A floating share panel with three buttons. Two of them pass share code 2 or 1 to
 * shareBtnClickAction, and cancel invokes closeBtnClickAction. Every show also makes the panel
 * touchable.
 */
package com.nc.lib.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.nc.lib.base.R

class ShareView(context: Context) : BaseFloatingView(context) {
    var closeBtnClickAction: (() -> Unit)? = null

    /**
     * Receives 1 or 2, the same share codes MLSettingView sends to its service.
     */
    var shareBtnClickAction: ((share: Int) -> Unit)? = null


    override fun createContentView(layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.ml_share_layout, this, false)
    }

    override fun onContentViewCreated(contentView: View) {
        super.onContentViewCreated(contentView)
        bindShareButtons()

    }

    override fun show() {
        super.show()
        // Runs after super.show() on every show.
        updateTouchable(true)

    }


    private fun bindShareButtons() {
        findCachedView<TextView>(R.id.tx_share_facebook)?.setOnClickListener {
            shareBtnClickAction?.invoke(2)
        }

        findCachedView<TextView>(R.id.tx_share_whats)?.setOnClickListener {
            shareBtnClickAction?.invoke(1)
        }
        findCachedView<TextView>(R.id.tx_share_cancel)?.setOnClickListener {
            closeBtnClickAction?.invoke()
        }

    }

}
