/*
 * Defers a call to getDevList on the handler's fm until run executes.
 */
package com.belsato.hapseemate.fm.camera

class CameraHandlerDevListRunnable : Runnable {
    private var handler: CameraHandler
    constructor(handler: CameraHandler){
        this.handler=handler
    }
    override fun run() {
        handler.fm.getDevList()
    }
}
