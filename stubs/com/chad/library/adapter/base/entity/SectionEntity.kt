// Stand-in for BRVAH's section entity (BaseRecyclerViewAdapterHelper 3.x): an item that is a section header or not.
package com.chad.library.adapter.base.entity

interface SectionEntity {
    val isHeader: Boolean
}
