/*
 * Shows a two-button dialog while LoginPromptStore holds a prompt; every close path clears the
 * prompt, and the right button also opens the login route.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import api.LoginPromptStore
import app.navigation.NavControllerHolder
import app.ui.dialog.ShowTwoButtonDialog

//全局错误弹窗
@Composable
fun DukeGlobalApiErrorOverlay() {
	// A null prompt returns early so nothing is drawn, and the dialog reappears whenever the store
	// emits a new prompt.
	val prompt = LoginPromptStore.prompt.collectAsState().value ?: return
	ShowTwoButtonDialog(
		message = prompt.message,
		leftButtonText = "取消",
		rightButtonText = "去登录",
		onLeftButtonClick = {
			LoginPromptStore.clearPrompt()
		},
		onDismissRequest = {
			LoginPromptStore.clearPrompt()
		},
		onRightButtonClick = {
			LoginPromptStore.clearPrompt()
			val navController = NavControllerHolder.controller
			navController?.navigate("login"){ launchSingleTop = true }
		},
	)
}
