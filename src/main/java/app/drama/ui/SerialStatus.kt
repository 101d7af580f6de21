package app.drama.ui

/** 连载状态：连载中 / 已完结 */
enum class SerialStatus { Ongoing, Finished }
