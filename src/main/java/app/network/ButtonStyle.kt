package app.network

/**
 * The type under which [HttpClient] hands out its client holder ([ClientWrapper]).
 */
interface ButtonStyle
