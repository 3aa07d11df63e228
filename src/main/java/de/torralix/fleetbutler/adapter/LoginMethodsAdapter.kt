/*
 * Shows login methods as a list of styled buttons on top of SinglePageAdapter, which supplies
 * setEntries, reload, mEntries and mOnItemClickListener. The constructor loads the given methods
 * right away. Entry rows inflate list_entry_button and loading rows inflate list_entry_loading,
 * and both are wrapped in the same ViewHolder. Binding colours each button from the method's
 * optional hex values and forwards clicks, with the method, to the inherited listener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.LoginMethodsHelper.LoginMethod

/**
 * Adapter for the login methods list, supporting loading entries.
 */
class LoginMethodsAdapter(context: Context, bookingActions: List<LoginMethod>) : SinglePageAdapter<LoginMethod?, LoginMethodsAdapter.ViewHolder>() {

    init {
        loadData(context, bookingActions)
    }

    /**
     * The entries are stored before reload runs, so reload works on the new list.
     */
    private fun loadData(context: Context, loginMethods: List<LoginMethod?>) {
        setEntries(loginMethods)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val loginMethodView = LayoutInflater.from(parent.context).inflate(
                R.layout.list_entry_button,
                parent, false
        )
        return ViewHolder(loginMethodView)
    }

    /**
     * The loading row shares ViewHolder. If this layout has no action_button view, the holder's
     * button lookup returns null.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val loginMethodView = LayoutInflater.from(parent.context).inflate(
                R.layout.list_entry_loading,
                parent, false
        )
        return ViewHolder(loginMethodView)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val method = mEntries[position]
        // With no button there is nothing to style, so binding stops here.
        val context = holder.loginMethodButton?.context ?: return
        holder.loginMethodButton?.text = method?.title

        // Hex strings such as "#FF0000" go through Color.parseColor, which throws
        // IllegalArgumentException on text it cannot parse. A missing colour falls back to the
        // colorPrimary and colorTextDark resources.
        method?.backgroundColorHex?.let {
            holder.loginMethodButton?.setBackgroundColor(Color.parseColor(it))
        } ?: run {
            holder.loginMethodButton?.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
        method?.textColorHex?.let {
            holder.loginMethodButton?.setTextColor(Color.parseColor(it))
        } ?: run {
            holder.loginMethodButton?.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
        }
        // The click passes the bound method. Because mOnItemClickListener is nullable, a click
        // does nothing until a listener is set.
        holder.loginMethodButton?.setOnClickListener { view -> mOnItemClickListener?.onItemClick(view, method) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val loginMethodButton: MaterialButton? = itemView.findViewById(R.id.action_button)
    }
}
