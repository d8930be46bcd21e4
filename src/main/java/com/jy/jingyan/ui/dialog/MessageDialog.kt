/*
 * Builds a dialog with a title, a message, and confirm and cancel buttons whose texts the setters
 * replace. Each button first dismisses the dialog and then tells the optional listener, passing
 * the dialog that create() gives.
 */
package com.jy.jingyan.ui.dialog

import android.content.Context
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.jy.jingyan.R

/**
 * 消息对话框：标题、消息、确定与取消
 */
class MessageDialog {

    class Builder(context: Context) : BaseDialog.Builder(context) {

        private var listener: OnListener? = null

        init {
            setContentView(R.layout.message_dialog)
            findViewById<TextView>(R.id.tv_message_confirm).setOnClickListener {
                dismiss()
                listener?.onConfirm(create())
            }
            findViewById<TextView>(R.id.tv_message_cancel).setOnClickListener {
                dismiss()
                listener?.onCancel(create())
            }
        }

        /**
         * Overridden only to return Builder, so chained calls keep reaching this builder's own
         * setters.
         */
        override fun setAnimStyle(style: Int): Builder {
            super.setAnimStyle(style)
            return this
        }

        fun setTitle(text: CharSequence?): Builder = setText(R.id.tv_message_title, text)

        fun setMessage(text: CharSequence?): Builder = setText(R.id.tv_message_message, text)

        /**
         * Looks up the string resource and then sets it exactly as the text variant does.
         */
        fun setConfirm(id: Int): Builder = setConfirm(context.getString(id))

        fun setConfirm(text: CharSequence?): Builder = setText(R.id.tv_message_confirm, text)

        fun setCancel(id: Int): Builder = setCancel(context.getString(id))

        fun setCancel(text: CharSequence?): Builder = setText(R.id.tv_message_cancel, text)

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Every text setter goes through here, writes into the dialog's own layout, and returns
         * this for chaining.
         */
        private fun setText(id: Int, text: CharSequence?): Builder {
            findViewById<TextView>(id).text = text
            return this
        }
    }

    interface OnListener {

        fun onConfirm(dialog: BaseDialog?)

        fun onCancel(dialog: BaseDialog?)
    }
}
