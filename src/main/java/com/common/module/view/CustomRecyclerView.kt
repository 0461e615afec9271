package com.common.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.R

/**
 * A RecyclerView that shows its empty view (layout_empty_view) in its place while its adapter
 * holds no items.
 */
class CustomRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var emptyView: View? = null

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        checkIfEmpty()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        checkIfEmpty()
    }

    /** A message only; the image shows when showImage is true. */
    fun setEmptyData(message: String, showImage: Boolean) {
        val view = emptyView ?: return
        view.findViewById<AppCompatImageView>(R.id.ivEmptyImage)?.visibility = if (showImage) View.VISIBLE else View.GONE
        view.findViewById<AppCompatTextView>(R.id.tvEmptyMessage)?.apply {
            text = message
            visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<AppCompatTextView>(R.id.tvEmptyAction)?.visibility = View.GONE
        view.setOnClickListener(null)
        view.isClickable = false
    }

    /** An image and an action: a tap on the empty view or on its action text runs the action. */
    fun setEmptyData(imageRes: Int, actionText: String, action: () -> Unit) {
        val view = emptyView ?: return
        view.findViewById<AppCompatImageView>(R.id.ivEmptyImage)?.apply {
            setImageResource(imageRes)
            visibility = View.VISIBLE
        }
        view.findViewById<AppCompatTextView>(R.id.tvEmptyMessage)?.visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.tvEmptyAction)?.apply {
            text = actionText
            visibility = if (actionText.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { action() }
        }
        view.setOnClickListener { action() }
    }

    private fun checkIfEmpty() {
        val view = emptyView ?: return
        val adapter = adapter ?: return
        val empty = adapter.itemCount == 0
        view.visibility = if (empty) View.VISIBLE else View.GONE
        visibility = if (empty) View.GONE else View.VISIBLE
    }
}
