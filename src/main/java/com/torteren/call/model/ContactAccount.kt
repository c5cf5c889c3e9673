package com.torteren.call.model

/**
 * An account of the contacts store; the default, with no name and type, stands for every account.
 */
data class ContactAccount(val name: String = "", val type: String = "")
