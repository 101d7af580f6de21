/*
 * Keeps two composable lambdas as object properties: an 8dp vertical spacer, and a wrapper that
 * passes its NavController to IdentityVerificationPage.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * Both lambdas are built once when the object initializes and are shared by every caller.
 */
object IdentityVerificationSingletons {
    /**
     * 8dp 垂直间距
     */
    val spacerLambda = @Composable { ->
        Spacer(Modifier.height(8.dp))
    }

    /**
     * 身份验证页面内容
     */
    val navHostLambda = @Composable { navController: NavController ->
        IdentityVerificationPage(navController)
    }
}
