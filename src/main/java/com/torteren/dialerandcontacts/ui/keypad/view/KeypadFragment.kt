/*
 * Implements a dialer screen. Numpad taps are spliced into a phone-number field at the cursor.
 * Every text change passes the field's contents to ContactViewModel.search, and the filterContacts
 * LiveData sends the matching contacts back into the list adapter. Action buttons call, message,
 * copy or add the typed number. Tapping a contact puts its number in the field. A long press first
 * loads the contact's favorite state off the main thread, then opens a menu whose item positions
 * drive onMenuPopupClick. Deletion and favorite changes block the calling thread until the view
 * model returns.
 */
package com.torteren.dialerandcontacts.ui.keypad.view

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionInflater
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.minibugdev.sheetselection.SheetSelection
import com.minibugdev.sheetselection.SheetSelectionItem
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ListHolder
import com.orhanobut.dialogplus.OnItemClickListener
import com.orhanobut.dialogplus.adapter.SimpleAdapter
import com.orhanobut.dialogplus.adapter.SimpleMenuItem
import com.torteren.call.extensions.copyToClipBoard
import com.torteren.call.extensions.getColorResId
import com.torteren.call.extensions.toast
import com.torteren.call.model.Contact
import com.torteren.call.ui.contacts.model.ContactDao
import com.torteren.call.ui.contacts.model.ContactDbViewModel
import com.torteren.call.ui.contacts.model.ContactRepository
import com.torteren.call.ui.contacts.viewmodel.ContactViewModel
import com.torteren.call.ui.contacts.viewmodel.ContactViewModelFactory
import com.torteren.call.utils.CallHelper
import com.torteren.call.utils.ContactHelper
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseFragment
import com.torteren.dialerandcontacts.base.extensions.checkForPermission
import com.torteren.dialerandcontacts.base.extensions.hideSoftKeyboard
import com.torteren.dialerandcontacts.base.extensions.showSnackBar
import com.torteren.dialerandcontacts.ui.contactdetail.DetailContactActivity
import com.torteren.dialerandcontacts.ui.contacts.view.ContactAdapter
import com.torteren.dialerandcontacts.ui.main.MainActivity
import com.torteren.numberkeypad.MaterialNumberpad
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Acts as both the numpad listener and the shared click listener. onClick tells the buttons apart
 * by view id, so each button registered in initView must have a matching branch there.
 */
@Suppress("DEPRECATION")
class KeypadFragment : BaseFragment(), MaterialNumberpad.OnNumpadClickListener,
    View.OnClickListener {

    /**
     * Built in initView and reused by the filterContacts observer; it stays null until initView
     * runs, so callers go through a safe call.
     */
    private var adapter: ContactAdapter? = null
    /**
     * Built through ContactViewModelFactory over a ContactDao that reads the content resolver. It
     * is lateinit and assigned only after initView returns, so nothing in initView may trigger
     * search before that.
     */
    private lateinit var viewModel: ContactViewModel
    /**
     * Created with the default factory; it answers favorite lookups and performs add and remove of
     * favorites.
     */
    private lateinit var contactDbViewModel: ContactDbViewModel

    override fun getLayoutRes(): Int = R.layout.fragment_keypad

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fade shared-element transition is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedElementEnterTransition =
                TransitionInflater.from(context).inflateTransition(android.R.transition.fade)
        }

        // Runs before viewModel is assigned; the TextWatcher it installs calls viewModel.search,
        // which is safe only because initView itself never changes the field's text.
        initView()
        val contentResolver = context!!.contentResolver
        val contactDao = ContactDao(contentResolver)
        val contactRepository = ContactRepository(contactDao)
        val contactViewModelFactory = ContactViewModelFactory(contactRepository)
        viewModel = ViewModelProvider(this, contactViewModelFactory)[ContactViewModel::class.java]
        contactDbViewModel = ViewModelProvider(this)[ContactDbViewModel::class.java]

        // Scoped to viewLifecycleOwner, so updates stop when the view is destroyed. An empty
        // result shows tvNoContacts, and any non-empty result hides it again.
        viewModel.filterContacts().observe(viewLifecycleOwner, Observer {
            adapter?.updateData(it)
            requireView().findViewById<TextView>(R.id.tvNoContacts).visibility =
                if (it.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    /**
     * Numpad action codes 0 to 9 insert that digit, 10 inserts a star and 11 a hash; any other
     * code is ignored.
     */
    override fun onNumpadClick(action: Int) {
        when (action) {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9 -> appendText("$action")
            10 -> appendText("*")
            11 -> appendText("#")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Passes the trimmed field text; the button is hidden while the field is empty, so
            // this normally runs with some text.
            R.id.btnAddContact -> {
                context?.run {
                    val content = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).text.toString()
                    ContactHelper.addNewContact(this, content.trim())
                }
            }
            // Whitespace-only input counts as empty and does nothing; after a message is launched
            // the field is cleared, which also resets the search.
            R.id.button_action_message -> {
                val phone = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).text.toString().trim()
                if (phone.isNotEmpty()) {
                    context?.run {
                        CallHelper.message(this, phone)
                        setInputText("")
                    }
                }
            }
            // Copies under the phone_number label and, unlike call and message, leaves the field
            // as it is.
            R.id.button_action_copy -> {
                val phone = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).text.toString().trim()
                if (phone.isNotEmpty()) {
                    val copyText = getString(R.string.phone_number)
                    context?.copyToClipBoard(copyText, phone)
                    context?.toast(String.format(Locale.getDefault(), getString(R.string.copy_to_clip_board), getString(R.string.number)))
                }
            }
            R.id.button_action_call -> {
                val phone = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).text.toString().trim()
                if (phone.isNotEmpty()) {
                    // Calling needs the activity rather than a plain context, and the field is
                    // cleared only if the fragment is still attached.
                    activity?.run {
                        CallHelper.call(this, phone)
                        setInputText("")
                    }
                }
            }
            R.id.btnDelete -> {
                val number = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).text.toString()
                val selectionStart = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).selectionStart
                val selectionEnd = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).selectionEnd
                // With no selection, the character before the cursor is removed: for "12345" with
                // the cursor at 3, trimText(..., 2, 3) gives "1245" with the cursor at 2. At
                // position 0 nothing happens. A range selection is removed entirely.
                if (selectionStart == selectionEnd) {
                    if (selectionStart != 0) {
                        trimText(number, selectionStart - 1, selectionEnd)
                    }
                } else {
                    trimText(number, selectionStart, selectionEnd)
                }
            }
        }
    }

    /**
     * Moves the cursor to the end so the next numpad tap appends; setText also fires the
     * TextWatcher, so the list is re-filtered for the new text.
     */
    fun setInputText(text: String) {
        requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setText(text)
        requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setSelection(requireView().findViewById<AppCompatEditText>(R.id.edtNumber).length())
    }

    /**
     * Removes the half-open range from selectionStart to selectionEnd and leaves the cursor at
     * selectionStart, where the removed text began.
     */
    private fun trimText(text: String, selectionStart: Int, selectionEnd: Int) {
        val newDialValue = StringBuilder()
        newDialValue.append(text.substring(0, selectionStart))
        newDialValue.append(text.substring(selectionEnd, text.length))
        requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setText(newDialValue.toString())
        requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setSelection(selectionStart)
    }

    /**
     * Input is capped at 25 characters, and taps beyond that are dropped. Any selected range is
     * replaced: "123" with 1..3 selected plus "9" gives "19" with the cursor at 2. The +1 cursor
     * step assumes a one-character insert, which holds for every numpad code.
     */
    private fun appendText(text: String) {
        if (requireView().findViewById<AppCompatEditText>(R.id.edtNumber).length() >= 25) return
        var number = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).text.toString()
        val selectionStart = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).selectionStart
        val selectionEnd = requireView().findViewById<AppCompatEditText>(R.id.edtNumber).selectionEnd
        val newDialValue = StringBuilder()
        newDialValue.append(number.substring(0, selectionStart))
        newDialValue.append(text)
        newDialValue.append(number.substring(selectionEnd, number.length))
        number = newDialValue.toString()

        requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setText(number)
        requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setSelection(selectionStart + 1)
    }

    private fun initView() {

        // The no-top-shadow card background is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<RelativeLayout>(R.id.rlNumber)
                .setBackgroundResource(R.drawable.custom_cardview_no_top_shadow)
        }
        requireView().findViewById<MaterialNumberpad>(R.id.numPad).setOnNumpadClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.button_action_message).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.button_action_copy).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.button_action_call).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.btnDelete).setOnClickListener(this)
        // A long press clears the whole field. Returning true consumes the event, so the ordinary
        // click (single delete) does not also fire.
        requireView().findViewById<AppCompatImageButton>(R.id.btnDelete).setOnLongClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setText("")
            return@setOnLongClickListener true
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btnAddContact).setOnClickListener(this)

        // Keeps the soft keyboard from opening on focus so the numpad is the only input. Before
        // API 21 the field is made text-selectable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<AppCompatEditText>(R.id.edtNumber).showSoftInputOnFocus = false
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.edtNumber).setTextIsSelectable(true)
        }

        requireView().findViewById<AppCompatEditText>(R.id.edtNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The add and delete buttons are hidden only for an empty field, using INVISIBLE so
            // the layout does not shift. Every change, including clearing to empty, triggers a new
            // search.
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    requireView().findViewById<AppCompatImageButton>(R.id.btnAddContact).visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatImageButton>(R.id.btnDelete).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatImageButton>(R.id.btnAddContact).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageButton>(R.id.btnDelete).visibility = View.VISIBLE
                }
                search(s.toString())
            }
        })

        // The adapter receives four callbacks: call, message, fill the field from a tapped
        // contact, and open the long-press menu.
        adapter = ContactAdapter(context!!, ::onActionCall, ::onMessage, ::onContactClick, ::onLongClick)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setHasFixedSize(true)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).adapter = adapter

        // Styles the alphabet index bar and the letter preview shown while fast-scrolling.
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexTextSize(12)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarColor(requireContext().getColorResId(R.attr.color_white))
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarCornerRadius(8)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarTransparentValue(0.8f)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexbarMargin(0f)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexbarWidth(45f)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setPreviewPadding(0)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarTextColor(R.color.colorPrimary1)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setPreviewTextSize(60)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setPreviewColor(R.color.colorPrimary1)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setPreviewTextColor(R.color.white)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setPreviewTransparentValue(0.6f)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarVisibility(true)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarStrokeVisibility(false)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarStrokeWidth(1)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarStrokeColor("#2B72D8")
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexbarHighLightTextColor("#33334c")
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts).setIndexBarHighLightTextVisibility(true)
        requireView().findViewById<TextView>(R.id.tvNoContacts).setText(R.string.no_contacts_found)
    }

    /**
     * Filtering results arrive asynchronously through the filterContacts observer, not as a return
     * value.
     */
    private fun search(keyword: String) {
        viewModel.search(keyword)
    }

    private fun onActionCall(number: String) {
        CallHelper.call(activity!!, number)
    }

    private fun onMessage(number: String) {
        CallHelper.message(context!!, number)
    }

    /**
     * Opens contact detail for a result; reached from menu position 0.
     */
    private fun onDetailContact(contact: Contact) {
        DetailContactActivity.startActivityForResult(activity!!, contact, MainActivity.REQUEST_OPEN_DETAIL_CONTACT_ACTIVITY)
    }

    private fun onContactClick(contact: Contact) {
        setInputText(contact.number)
    }

    @SuppressLint("InflateParams")
    private fun onLongClick(contact: Contact) {
        // The favorite lookup runs on Dispatchers.IO and the dialog is built back on the main
        // thread. menuList order defines the positions onMenuPopupClick switches on; the favorite
        // toggle sits at index 7 and its label depends on the looked-up state.
        lifecycleScope.launch {
            val isContactFavorite = withContext(Dispatchers.IO) {
                contactDbViewModel.isContactFavorite(contact.id)
            }
            val item: SimpleMenuItem = if (isContactFavorite) {
                SimpleMenuItem(getString(R.string.remove_favorite), R.drawable.ic_unfavorite)
            } else {
                SimpleMenuItem(getString(R.string.add_to_favorites), R.drawable.ic_star_primary)
            }
            val menuList = arrayListOf(
                SimpleMenuItem(getString(R.string.view_contact), R.drawable.ic_contact_menu),
                SimpleMenuItem(getString(R.string.edit_contact), R.drawable.ic_edit),
                SimpleMenuItem(getString(R.string.edit_number_before_call), R.drawable.ic_edit_phone_number),
                SimpleMenuItem(getString(R.string.call), R.drawable.ic_call_menu_primary),
                SimpleMenuItem(getString(R.string.message), R.drawable.ic_message),
                SimpleMenuItem(getString(R.string.copy_contact_info), R.drawable.ic_copy_primary),
                SimpleMenuItem(getString(R.string.share), R.drawable.ic_share),
                item,
                SimpleMenuItem(getString(R.string.delete), R.drawable.ic_delete)
            )

            // If the fragment lost its context while the lookup ran, no dialog is shown.
            context?.run {
                val adapter = SimpleAdapter(this, false, menuList, R.layout.simple_menu_item)
                val dialog = DialogPlus.newDialog(this)
                val view = LayoutInflater.from(this).inflate(R.layout.header, null, false)
                dialog.setHeader(view)
                val tvHeaderView = view.findViewById<TextView>(R.id.tvHeaderTitle)
                tvHeaderView.text = contact.nameTitle
                dialog.setContentHolder(ListHolder())
                dialog.setCancelable(true)
                dialog.setGravity(Gravity.CENTER)
                dialog.setAdapter(adapter)
                dialog.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(dialog: DialogPlus, item: Any, view: View, position: Int) {
                        dialog.dismiss()
                        // The dialog is dismissed before dispatching. isContactFavorite is the
                        // value read when the menu opened, so the toggle acts on that snapshot.
                        onMenuPopupClick(position, contact, isContactFavorite)
                    }
                })
                dialog.setExpanded(false)
                dialog.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                val dialogPlus = dialog.create()
                dialogPlus.show()
                activity?.run {
                    hideSoftKeyboard(this)
                }
            }
        }


    }

    /**
     * Positions 0 to 8 mirror the menuList order built in onLongClick, so reordering that list
     * requires changing this mapping too.
     */
    fun onMenuPopupClick(position: Int, contact: Contact, isContactFavorite: Boolean) {
        when (position) {
            0 -> onDetailContact(contact)
            1 -> {
                // The contact id must be non-null here; the lookup URI combines the numeric id
                // with the lookup key.
                val lookupUri = ContactsContract.Contacts.getLookupUri(contact.id!!.toLong(), contact.lookupKey)
                ContactHelper.editContact(context!!, lookupUri)
            }
            2 -> {
                // Editing the number before a call happens only when the host is MainActivity;
                // otherwise the item does nothing.
                if (activity is MainActivity) {
                    (activity as MainActivity).editNumberBeforeCall(contact.number)
                }
            }
            3 -> {
                CallHelper.call(activity!!, contact.number)
            }
            4 -> {
                CallHelper.message(context!!, contact.number)
            }
            5 -> {
                showCopyBottomSheetMenu(contact)
            }
            6 -> {
                ContactHelper.shareContact(context!!, contact.lookupKey)
            }
            7 -> {
                handleFavorite(contact, isContactFavorite)
            }
            // Contacts without an id are not offered for deletion; the click is ignored.
            8 -> {
                contact.id?.let {
                    onDelete(it)
                }
            }
        }
    }

    /**
     * Shows a confirmation. On confirm, both READ_CONTACTS and WRITE_CONTACTS must be granted;
     * otherwise they are requested with code 100 and nothing is deleted. The delete runs through
     * runBlocking on the calling thread. A result of -1 shows a failure snackbar; any other result
     * reloads the list with an empty keyword.
     */
    private fun onDelete(id: String) {
        val sweetAlert = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.delete_contact_title))
            .setContentText(getString(R.string.delete_contact_msg))
            .setConfirmText(getString(R.string.yes))
            .setCancelText(getString(R.string.no))
            .setConfirmClickListener {
                it.dismiss()
                if (checkForPermission(activity!!, Manifest.permission.READ_CONTACTS) &&
                    checkForPermission(activity!!, Manifest.permission.WRITE_CONTACTS)
                ) {
                    val result = runBlocking { viewModel.deleteContact(id) }
                    if (result != -1) {
                        viewModel.search("")
                    } else {
                        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rvContacts)
                            .showSnackBar(R.string.msg_delete_contact_failed)
                    }
                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS
                        ), 100
                    )
                }
            }
        sweetAlert.show()
    }

    /**
     * The sheet positions 0, 1 and 2 follow the items array order. The string ids "1" to "3" are
     * not used when choosing the action.
     */
    private fun showCopyBottomSheetMenu(contact: Contact) {
        val copyNumber = getString(R.string.copy_phone_number)
        val copyName = getString(R.string.copy_phone_name)
        val copyNameAndNumber = getString(R.string.copy_phone_name_and_phone_number)
        val items = arrayOf(
            SheetSelectionItem("1", copyNumber, R.drawable.icon_call),
            SheetSelectionItem("2", copyName, R.drawable.ic_contact_green),
            SheetSelectionItem("3", copyNameAndNumber, R.drawable.ic_phone_and_name),
        ).toList()

        SheetSelection.Builder(context!!)
            .title(getString(R.string.copy_contact_info))
            .items(items)
            .showDraggedIndicator(true)
            .searchEnabled(false)
            .onItemClickListener { _, position ->
                when (position) {
                    0 -> {
                        context?.copyToClipBoard(getString(R.string.phone_number), contact.number)
                        context?.toast(String.format(Locale.getDefault(), getString(R.string.copy_to_clip_board), getString(R.string.phone_number)))
                    }
                    1 -> {
                        context?.copyToClipBoard(getString(R.string.phone_name), contact.name)
                        context?.toast(String.format(Locale.getDefault(), getString(R.string.copy_to_clip_board), getString(R.string.phone_name)))
                    }
                    2 -> {
                        // Name and number are joined by a newline and copied under the
                        // phone_number label, while the toast names both fields.
                        val textToCopy = contact.name + "\n" + contact.number
                        context?.copyToClipBoard(getString(R.string.phone_number), textToCopy)

                        context?.toast(String.format(Locale.getDefault(), getString(R.string.copy_to_clip_board), getString(R.string.phone_name_and_number)))
                    }
                }
            }
            .show()
    }

    /**
     * The flag comes from when the menu was opened. Each branch blocks the calling thread via
     * runBlocking until the database call in contactDbViewModel returns.
     */
    private fun handleFavorite(contact: Contact, isFavorite: Boolean) {
        if (isFavorite) {
            runBlocking { contactDbViewModel.removeFavorite(contact) }
        } else {
            runBlocking { contactDbViewModel.addToFavorite(contact) }
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment's state comes entirely from its views and view
         * models.
         */
        fun newInstance() = KeypadFragment()
    }
}
