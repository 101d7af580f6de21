package stubserver

import java.net.URI

/**
 * The one API stand-in of the test JVM, started on first use on the port of the base URL that the
 * build hands the app (system property app.api.baseUrl, set in pom.xml). The app's services bind
 * to the first Retrofit they see, so every test talks to this one server.
 */
object TestApi {
    val server: ApiStandIn by lazy {
        ApiStandIn().start(URI(System.getProperty("app.api.baseUrl")).port)
    }
}
