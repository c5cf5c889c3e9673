// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry serves;
// written for this app's calls.
package com.roughike.bottombar

interface OnTabSelectListener {
    fun onTabSelected(tabId: Int)
}
