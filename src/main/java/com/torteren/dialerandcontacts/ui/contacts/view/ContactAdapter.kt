/*
 * Backs a contact list that may open with a single native-ad row, and supplies first-letter
 * sections for fast scrolling. updateData builds the new list, diffs it against the held one, and
 * only then swaps it in, so the dispatched changes match what the adapter reports. Selection state
 * lives on each Contact: select and selectAll flip the flags and redraw every row, and bind reads
 * them together with selectedMode. getSections refills the section positions that
 * getPositionForSection reads, so it must run first.
 */
package com.torteren.dialerandcontacts.ui.contacts.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.torteren.billing.prefs.BillingPrefs
import com.torteren.call.extensions.isNetworkAvailable
import com.torteren.call.model.Contact
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.customview.NativeAdsView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

class ContactAdapter(
    private val mContext: Context,
    private val onActionCall: (String) -> Unit,
    private val onMessage: (String) -> Unit,
    private val onDetailContact: (Contact) -> Unit,
    private val onLongClick: (Contact) -> Unit,
    private val isShowAd: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {

    /**
     * Feeds counts, view types, binding and clicks; updateData puts at most one ad item here, at
     * index 0.
     */
    private val mContacts = arrayListOf<Contact>()
    /**
     * Refilled only by getSections: entry i is the list position of the first contact in section
     * i.
     */
    private var mSectionPositions = arrayListOf<Int>()
    private var nativeAdsView: NativeAdsView? = null
    /**
     * Set by select; bind shows the checkboxes only while this is true.
     */
    var selectedMode = false

    fun updateData(list: List<Contact>) {
        val mList = arrayListOf<Contact>()
        // The ad row is added only if the user is not premium, the network is up and isShowAd is
        // true.
        if (!BillingPrefs.isPremium() && mContext.isNetworkAvailable() && isShowAd) {
            // Reuse the existing ad item so the diff keeps it in place
            val ad: Contact = mContacts.find { it.isAd } ?: Contact("", "", "", "", "").apply {
                isAd = true
            }
            mList.add(ad)
        }
        mList.addAll(list)
        // Arguments go in the callback's order (new, old); diffing happens before mContacts is
        // replaced so old positions are still valid.
        val diffResult = DiffUtil.calculateDiff(MyDiffUtilCallBack(mList, mContacts))
        diffResult.dispatchUpdatesTo(this)
        mContacts.clear()
        mContacts.addAll(mList)
    }

    fun select(contact: Contact) {
        selectedMode = true
        mContacts.forEach {
            // Toggles every entry sharing the id, so duplicates flip together.
            if (it.id == contact.id) it.isSelected = !it.isSelected
        }
        notifyDataSetChanged()
    }

    fun selectAll(isSelected: Boolean) {
        mContacts.forEach {
            // The ad item is never marked, so it is not returned as selected.
            it.isSelected = isSelected && !it.isAd
        }
        notifyDataSetChanged()
    }

    fun getSelectedContacts(): List<Contact> {
        return mContacts.filter { it.isSelected }
    }

    fun removeAdListener() {
        nativeAdsView?.removeAdListener()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_contact, parent, false)
                ContactViewHolder(view).apply {
                    view.findViewById<ImageView>(R.id.btnCall).setOnClickListener {
                        // adapterPosition is resolved at click time; during a removal it can be
                        // NO_POSITION (-1), where getOrNull gives null and the click is ignored.
                        val contact = mContacts.getOrNull(adapterPosition) ?: return@setOnClickListener
                        onActionCall(contact.number)
                    }
                    view.findViewById<FrameLayout>(R.id.btnMessage).setOnClickListener {
                        val contact = mContacts.getOrNull(adapterPosition) ?: return@setOnClickListener
                        onMessage(contact.number)
                    }
                    view.findViewById<View>(R.id.rlContact).setOnClickListener {
                        val contact = mContacts.getOrNull(adapterPosition) ?: return@setOnClickListener
                        onDetailContact(contact)
                    }
                    view.findViewById<View>(R.id.rlContact).setOnLongClickListener {
                        // The long click is reported as consumed even when no contact is found.
                        val contact = mContacts.getOrNull(adapterPosition) ?: return@setOnLongClickListener true
                        onLongClick(contact)
                        true
                    }
                }
            }

            else -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_native_ads, parent, false)
                // Only the most recently created ad view is kept for removeAdListener; the ad
                // loads at creation, so rebinding the row does not reload it.
                nativeAdsView = view.findViewById(R.id.nativeAdsView)
                view.findViewById<NativeAdsView>(R.id.nativeAdsView).loadAd()
                NativeAdsViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return mContacts.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the isAd flag, so the ad row gets the ad layout wherever it
        // sits.
        return if (mContacts[position].isAd) VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder) {
            is ContactViewHolder -> {
                // Ad holders fall through without binding; contact rows read the holder's current
                // position.
                holder.bind(mContacts[holder.adapterPosition], selectedMode)
            }
        }
    }

    override fun getSections(): Array<String> {
        val sections = arrayListOf<String>()
        mSectionPositions.clear()
        for (i in mContacts.indices) {
            val contact = mContacts[i]
            if (contact.name.isNotEmpty()) {
                // Example: names "Anna", "alex", "Ben" at positions 0 to 2 give sections ["A",
                // "B"] and positions [0, 2]; empty names add no section.
                val section = contact.name.substring(0, 1).uppercase(Locale.getDefault())
                if (!sections.contains(section)) {
                    sections.add(section)
                    mSectionPositions.add(i)
                }
            }
        }

        return sections.toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        // sectionIndex must be below the section count from the last getSections call.
        return mSectionPositions[sectionIndex]
    }

    override fun getSectionForPosition(position: Int): Int {
        // Every position maps to section 0.
        return 0
    }

    class NativeAdsViewHolder(
        v: View
    ) : RecyclerView.ViewHolder(v)


    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The checkbox icon follows contact.isSelected but is visible only in selectedMode.
         */
        fun bind(contact: Contact, selectedMode: Boolean) {
            itemView.findViewById<TextView>(R.id.tvName).apply {
                text = contact.name
            }
            itemView.findViewById<TextView>(R.id.tvNumber).apply {
                text = contact.number
            }
            // An empty photoUri falls back to the default user drawable.
            if (contact.photoUri.isEmpty()) {
                itemView.findViewById<CircleImageView>(R.id.ivAvatar).load(R.drawable.ic_user_primary)
            } else {
                itemView.findViewById<CircleImageView>(R.id.ivAvatar).load(contact.photoUri)
            }

            itemView.findViewById<ImageView>(R.id.checkboxContact).isVisible = selectedMode

            itemView.findViewById<ImageView>(R.id.checkboxContact)
                .setImageResource(if (contact.isSelected) R.drawable.ic_check_box_primary_24dp else R.drawable.ic_check_box_outline_blank_primary_24dp)
        }
    }

    class MyDiffUtilCallBack(
        var newList: List<Contact>,
        var oldList: List<Contact>
    ) :
        DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Rows are matched by id, so an item whose other fields change is updated in place rather
         * than moved.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return newList[newItemPosition].id == oldList[oldItemPosition].id
        }

        /**
         * Relies on Contact equality, so a changed isSelected flag also counts as changed content.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return newList[newItemPosition] == oldList[oldItemPosition]
        }
    }

    companion object {
        /**
         * Returned by getItemViewType and read by onCreateViewHolder; any type other than
         * VIEW_TYPE_ITEM inflates the ad layout.
         */
        const val VIEW_TYPE_AD = 1
        const val VIEW_TYPE_ITEM = 0
    }
}
