package app.rankings

/** The ranking boards: boys', girls', new works, finished works, most collected. */
enum class RankType {
    Male,
    Female,
    New,
    Finished,
    Favorite,
}
