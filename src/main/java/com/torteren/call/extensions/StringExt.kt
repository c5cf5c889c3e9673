package com.torteren.call.extensions

import java.text.Normalizer
import java.util.regex.Pattern

fun String.removeAccent() : String {
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
    // Đ and đ have no decomposed form, so both become lowercase "d" here.
    val composedString = pattern.matcher(temp).replaceAll("")
        .replace("Đ", "d")
        .replace("đ", "d")
    return composedString
}
