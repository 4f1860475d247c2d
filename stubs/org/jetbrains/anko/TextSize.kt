// Stand-in for the Anko commons library (org.jetbrains.anko): the text size setter the app calls as a function.
package org.jetbrains.anko

import android.util.TypedValue
import android.widget.TextView

fun TextView.setTextSizeDimen(resource: Int) = setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(resource))
