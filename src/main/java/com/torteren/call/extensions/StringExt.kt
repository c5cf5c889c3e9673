/*
 * Removes accents by NFD-decomposing the string and deleting combining marks. Đ has no
 * decomposition, so it is mapped explicitly: "Việt Đức" becomes "Viet duc".
 */
package com.torteren.call.extensions

import java.text.Normalizer
import java.util.regex.Pattern

fun String.removeAccent() : String {
    val decomposed = Normalizer.normalize(this, Normalizer.Form.NFD)
    val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
    return pattern.matcher(decomposed).replaceAll("")
        .replace("Đ", "d")
        .replace("đ", "d")
}
