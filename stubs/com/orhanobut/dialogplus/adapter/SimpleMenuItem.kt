// Stand-in for DialogPlus's SimpleMenuItem (com.orhanobut.dialogplus.adapter), missing from the
// served DialogPlus 1.11; written for this app's calls. One menu row: a title and an icon.
package com.orhanobut.dialogplus.adapter

data class SimpleMenuItem(val title: String, val iconRes: Int)
