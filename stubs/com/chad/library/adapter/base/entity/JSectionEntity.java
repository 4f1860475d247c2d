// Stand-in for BRVAH's Java base of a section entity (BaseRecyclerViewAdapterHelper 3.x).
package com.chad.library.adapter.base.entity;

public abstract class JSectionEntity implements SectionEntity {
}
