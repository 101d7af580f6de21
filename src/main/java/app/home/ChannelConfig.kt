package app.home

/** 频道/模块的展示配置；应用不读取其中字段，仅随数据解析。 */
class ChannelConfig
