/*
 * Compose helpers for the theme: a dark-mode test, a dp-to-pixel conversion and a generic list
 * dialog. MenuDialog observes a MutableStateFlow of Boolean, and that flag is the dialog's open or
 * closed state: callers open it by setting true, and any dismissal or selection writes false back.
 * Each item is drawn by the caller's onDrawItem, which is given a clickable modifier to apply.
 * Items are separated by the divider composable, and the dialog has no buttons.
 */
package com.calbevo.theme

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Only an explicit night flag counts as dark; an undefined night mode is treated as light.
 */
fun Activity.isDarkMode(): Boolean {
  // uiMode also carries the UI type bits, so only the night bits are kept before comparing.
  val currentNightMode: Int = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK;

  return when (currentNightMode) {
    Configuration.UI_MODE_NIGHT_NO -> false;
    Configuration.UI_MODE_NIGHT_YES -> true;
    else -> false;
  }
}

/**
 * Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 30 px.
 */
fun dpToPx(dp: Float, context: Context): Float {
  val density: Float = context.resources.displayMetrics.densityDpi.toFloat();
  return (density / DisplayMetrics.DENSITY_DEFAULT) * dp;
}

@Composable
fun <T> MenuDialog(
  showMutableStateFlow: MutableStateFlow<Boolean>,
  items: List<T>,
  onDrawItem: @Composable (item: T, modifier: Modifier) -> Unit,
  onSelected: (T) -> Unit,
  onDismiss: (() -> Unit)? = null,
  divider: @Composable () -> Unit = { Divider() }
) = with(showMutableStateFlow.collectAsState().value) {
  // The dialog exists only while the flow holds true; setting it to true from outside opens it.
  if (this) {
    // Runs the caller's callback first, then clears the flag, so both a dismiss request and a
    // selection close the dialog.
    val dismiss = {
      onDismiss?.invoke();
      showMutableStateFlow.value = false
    }

    // Selecting an item also closes the dialog
    val onSelectedInternal = remember(onSelected, dismiss) {
      { item: T ->
        onSelected(item);
        dismiss()
      }
    }

    // The whole list sits in the text slot and the buttons slot is empty, so the dialog closes
    // only through a selection or a dismiss request such as an outside tap or back.
    AlertDialog(
      onDismissRequest = dismiss,
      buttons = {},
      text = {
        Column(
          modifier = Modifier.fillMaxWidth()
        ) {
          // Each item's modifier is built inside the loop, so its click handler captures that
          // item.
          items.forEachIndexed { index, item ->
            onDrawItem(
              item,
              Modifier
                .clickable(
                  onClick = { onSelectedInternal(item) }
                )
            );
            // Dividers go only between items, none after the last; an empty list draws nothing.
            if (index != items.size - 1) divider()
          }
        }
      },
      shape = dialogShape
    )
  }
}
