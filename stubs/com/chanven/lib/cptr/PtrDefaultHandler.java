// Stand-in for the cptr pull-to-refresh library (com.chanven.lib.cptr): the handler base the app extends.
package com.chanven.lib.cptr;

public abstract class PtrDefaultHandler implements PtrHandler {
}
