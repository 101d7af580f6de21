package app.reader

/*
 * 广告位筛选：
 * - 在一组 [AdSlot] 中筛选出指定类型里优先级最大的一条。
 *
 * 术语：
 * - 类型（[AdSlot.adType]）：例如 1/2/3；
 * - 优先级（[AdSlot.priority]）：在同一类型内数值越大优先级越高。
 */

/**
 * 获取类型为 3 的优先级最高的广告位。
 */
fun AdSlotList.findLargestOfType3(): AdSlot? =
    slots()
        .asSequence()
        .filter(::isOfType3)
        .maxByOrNull { it.priority() }

/** 判断是否为类型 3 广告位。 */
fun isOfType3(it: AdSlot): Boolean = it.adType() == 3

/**
 * 获取类型为 2 的优先级最高的广告位。
 */
fun AdSlotList.findLargestOfType2(): AdSlot? =
    slots()
        .asSequence()
        .filter(::isOfType2)
        .maxByOrNull { it.priority() }

/** 判断是否为类型 2 广告位。 */
fun isOfType2(it: AdSlot): Boolean = it.adType() == 2

/**
 * 获取类型为 1 的优先级最高的广告位。
 */
fun AdSlotList.findLargestOfType1(): AdSlot? =
    slots()
        .asSequence()
        .filter(::isOfType1)
        .maxByOrNull { it.priority() }

/** 判断是否为类型 1 广告位。 */
fun isOfType1(it: AdSlot): Boolean = it.adType() == 1

/**
 * 判断类型 3 的优先级最高广告是否有非空白的内容。
 */
fun AdSlotList.hasContentInType3(): Boolean {
    // Null when there are no slots, no type-3 slot, or no content. On equal priorities,
    // maxByOrNull keeps the first slot.
    val content = findLargestOfType3()?.content()
    // Empty or whitespace-only content counts as absent.
    return content != null && !content.isBlank()
}
