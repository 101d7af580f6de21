/*
 * Holds the bio editor's placeholder text, drawn in counterColor at 15 sp, and a route composable
 * that opens ProfileBioEditPage with the given controller.
 */
package app.drama.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@Composable
fun ProfileBioText() {
    Text(
        text = "介绍一下自己吧",
        color = counterColor,
        fontSize = 15.sp
    )
}

@Composable
fun ProfileBioRoute(controller: NavController) {
    ProfileBioEditPage(controller)
}
