// Stand-in for the SheetSelection library (com.minibugdev.sheetselection), which no registry
// serves; written for this app's calls. One row of the selection sheet.
package com.minibugdev.sheetselection

data class SheetSelectionItem(val key: String, val value: String, val icon: Int? = null)
