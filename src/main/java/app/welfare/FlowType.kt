package app.welfare

/** 任务 `userAction` 的另一名称，与 [ActionType] 为同一组取值。 */
typealias FlowType = ActionType
