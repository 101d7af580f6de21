/*
 * Builds a KeyboardOptions and KeyboardActions pair for form text fields: it picks the IME action
 * from singleLine when none is given and connects Done and Next to the composition's FocusManager.
 * keyboard reads LocalFocusManager once per composition, so it must be called from a composable.
 * The Done handler goes through onImeActionPerformed, which runs the caller's callback or else
 * clears focus. The Next handler moves focus forward.
 */
package app.ui.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardActionScope

object ImeFormKeyboard {

    fun clearFocusAction(focusManager: FocusManager) {
        focusManager.clearFocus()
    }

    fun moveFocusNext(focusManager: FocusManager, keyboardActionScope: KeyboardActionScope) {
        focusManager.moveFocus(FocusDirection.Next)
    }

    /**
     * Runs the caller's Done callback when one is given. A null callback falls back to clearing
     * focus. A supplied callback replaces focus clearing entirely.
     */
    fun onImeActionPerformed(
        onImeDoneAction: (() -> Unit)?,
        focusManager: FocusManager,
        scope: KeyboardActionScope,
    ) {
        val action = onImeDoneAction ?: { clearFocusAction(focusManager) }
        action()
    }

    /**
     * 生成表单输入框的 KeyboardOptions 与 KeyboardActions；未指定 imeAction 时单行用 Done，否则用 Next。
     */
    @Composable
    fun keyboard(
        keyboardType: KeyboardType = KeyboardType.Text,
        singleLine: Boolean = false,
        capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
        imeAction: ImeAction? = null,
        onImeDoneAction: (() -> Unit)? = null,
    ): Pair<KeyboardOptions, KeyboardActions> {
        val focusManager = LocalFocusManager.current
        // An explicit imeAction wins. Otherwise singleLine = true yields Done and the default
        // false yields Next.
        val resolvedImeAction = imeAction ?: if (singleLine) ImeAction.Done else ImeAction.Next
        val keyboardOptions = KeyboardOptions(
            capitalization = capitalization,
            keyboardType = keyboardType,
            imeAction = resolvedImeAction,
        )
        // Only Done and Next get handlers here, so any other imeAction passed in has no handler
        // from this object.
        val keyboardActions = KeyboardActions(
            onDone = { onImeActionPerformed(onImeDoneAction, focusManager, this) },
            onNext = { moveFocusNext(focusManager, this) },
        )
        return keyboardOptions to keyboardActions
    }
}
