package com.belsato.hapseemate.ui.other

import androidx.recyclerview.widget.RecyclerView

/**
 * Common base of the app's list adapters; rows use plain RecyclerView holders.
 */
abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
