package renvalor.dto

/** 漫剧播放数据，即 [RenvaLorDto] */
typealias DramaDto = RenvaLorDto
