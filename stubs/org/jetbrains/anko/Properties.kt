// Stand-in for the Anko commons library (org.jetbrains.anko): the view properties, helpers and starters the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.Serializable

private fun writeOnly(): Nothing = throw UnsupportedOperationException("write-only property")

/**
 * The getter reads the colour of a plain ColorDrawable background and gives 0 for any other
 * background, whereas Anko's backgroundColor has no getter and throws.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = writeOnly()
    set(value) = setBackgroundResource(value)

var View.backgroundColorResource: Int
    get() = writeOnly()
    set(value) = setBackgroundColor(context.getColor(value))

var ImageView.imageResource: Int
    get() = writeOnly()
    set(value) = setImageResource(value)

var TextView.textResource: Int
    get() = writeOnly()
    set(value) = setText(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = writeOnly()
    set(value) = setTextColor(context.getColor(value))

var TextView.hintResource: Int
    get() = writeOnly()
    set(value) = setHint(value)

var TextView.textSizeDimen: Int
    get() = writeOnly()
    set(value) = setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(value))

fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)

fun View.dimen(resource: Int): Int = context.dimen(resource)

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentWithExtras(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(intentWithExtras(this, T::class.java, params), requestCode)

@PublishedApi
internal fun intentWithExtras(context: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, target)
    // A CharSequence that is not a String, such as spanned text, ends in the exception here,
    // whereas Anko stores it as a CharSequence extra; Anko also throws its own AnkoException
    // rather than IllegalArgumentException.
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key has an unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}
