package app.navigation

/** Landing page inside the earn tab (tab 1): the welfare center or the welfare mall. */
enum class Landing {
    Center,
    Mall,
}

/** Main tab index: 0 home, 1 earn/welfare, 2 bookshelf, 3 mine. */
typealias MainTab = Int

typealias EarnLandingTab = Landing
