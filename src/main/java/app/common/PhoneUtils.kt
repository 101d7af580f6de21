/*
 * Checks 11-digit numbers starting with 1; masking turns 13812345678 into 138****5678 and leaves
 * other lengths unchanged.
 */
package app.common

private val PHONE_PATTERN = """^1\d{10}$""".toRegex()

fun isValidPhone(phone: String): Boolean {
    return PHONE_PATTERN.matches(phone.trim())
}

fun maskPhone(phone: String): String {
    val numeric = phone.filter { it.isDigit() }
    return if (numeric.length != 11) phone
    else "${numeric.take(3)}****${numeric.takeLast(4)}"
}
