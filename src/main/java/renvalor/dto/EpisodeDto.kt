package renvalor.dto

/** 漫剧单集数据，即 [RenvaLorEpisodeDto] */
typealias EpisodeDto = RenvaLorEpisodeDto
