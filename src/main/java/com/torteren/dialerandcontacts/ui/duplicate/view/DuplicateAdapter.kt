/*
 * Shows contacts in a RecyclerView, each row with name, number, avatar and a checkbox icon for a
 * selection flag. The adapter keeps its own list: updateData replaces it and redraws every row,
 * and removeSelectedContacts rebuilds it from the unselected entries. Tapping a row flips that
 * contact's isSelected and redraws only that row. Call, message and long press pass the contact or
 * its number to the constructor callbacks. The selection flag lives on the Contact objects
 * themselves, so the caller's references see the same state.
 */
package com.torteren.dialerandcontacts.ui.duplicate.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.torteren.call.model.Contact
import com.torteren.dialerandcontacts.R

import de.hdodenhof.circleimageview.CircleImageView

class DuplicateAdapter(
    private val mContext: Context,
    private val onActionCall: (number: String) -> Unit,
    private val onMessage: (number: String) -> Unit,
    private val onLongClick: (contact: Contact) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every position lookup; it changes only through updateData.
     */
    private val mContacts = ArrayList<Contact>()

    class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contact: Contact) {
            itemView.findViewById<TextView>(R.id.tvName).apply {
                text = contact.name
            }

            itemView.findViewById<TextView>(R.id.tvNumber).apply {
                text = contact.number
            }

            // An empty photoUri falls back to the bundled user drawable instead of loading a URI.
            if (contact.photoUri.isEmpty()) {
                itemView.findViewById<CircleImageView>(R.id.ivAvatar).load(R.drawable.ic_user_primary)
            } else {
                itemView.findViewById<CircleImageView>(R.id.ivAvatar).load(contact.photoUri)
            }

            itemView.findViewById<ImageView>(R.id.checkboxContact)
                .setImageResource(
                    when (contact.isSelected) {
                        true -> R.drawable.ic_check_box_primary_24dp
                        false -> R.drawable.ic_check_box_outline_blank_primary_24dp
                    }
                )
        }
    }

    /**
     * Clearing first is fine here because removeSelectedContacts passes a new list from filter,
     * not mContacts itself.
     */
    fun updateData(contacts: List<Contact>) {
        mContacts.clear()
        mContacts.addAll(contacts)
        notifyDataSetChanged()
    }

    fun removeSelectedContacts() {
        updateData(mContacts.filter { !it.isSelected })
    }

    fun getSelectedContacts(): List<Contact> {
        return mContacts.filter { it.isSelected }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =  LayoutInflater.from(mContext)
            .inflate(R.layout.item_duplicate, parent, false)
        val holder = FavoriteViewHolder(view)
        view.findViewById<ImageView>(R.id.btnCall).setOnClickListener {
            // adapterPosition can be -1 while the row is being laid out or removed; getOrNull then
            // gives null and the tap is ignored.
            val contact = mContacts.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
            onActionCall(contact.number)
        }

        view.findViewById<FrameLayout>(R.id.btnMessage).setOnClickListener {
            val contact = mContacts.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
            onMessage(contact.number)
        }

        view.findViewById<RelativeLayout>(R.id.rlContact).setOnClickListener {
            val contact = mContacts.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
            contact.isSelected = !contact.isSelected
            // Rebinding just this row is enough for bind to swap the checkbox drawable.
            notifyItemChanged(holder.adapterPosition)
        }

        view.findViewById<RelativeLayout>(R.id.rlContact).setOnLongClickListener {
            // Returns true even when no contact is found, which marks the long press as handled.
            val contact = mContacts.getOrNull(holder.adapterPosition) ?: return@setOnLongClickListener true
            onLongClick(contact)
            return@setOnLongClickListener true
        }
        return holder
    }

    override fun getItemCount() = mContacts.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FavoriteViewHolder -> {
                val contact = mContacts[holder.adapterPosition]
                holder.bind(contact)
            }
        }
    }
}
