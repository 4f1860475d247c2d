// Stand-in for the cptr pull-to-refresh library (com.chanven.lib.cptr): the pull position (no member is used).
package com.chanven.lib.cptr.indicator;

public class PtrIndicator {
}
