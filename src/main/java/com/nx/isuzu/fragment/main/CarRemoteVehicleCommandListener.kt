/*
 * Runs the vehicle-command callbacks from the key SDK on the UI thread and hands the results to
 * CarRemoteController. Each callback first looks up the Bluetooth session for the response, and
 * does nothing if there is no session or no activity. A failed send or execute ends the session
 * with a message. A successful execute either completes the session at once or starts the poller's
 * vehicle confirm step, whose success or failure then completes or ends the session.
 */
package com.nx.isuzu.fragment.main

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse
import com.quariria.key.exception.QuaririaException
import com.quariria.key.listener.VehicleCommandListener

class CarRemoteVehicleCommandListener internal constructor(
    private val controller: CarRemoteController
) : VehicleCommandListener() {
    override fun onSendSuccess(response: QuaririaVehicleCommandResponse?) = Unit

    override fun onSendFail(response: QuaririaVehicleCommandResponse?, e: QuaririaException?) {
        controller.fragment.activity?.runOnUiThread {
            controller.bluetoothSession(response)?.let {
                controller.finishCommand(it, "车控指令发送失败")
            }
        }
    }

    override fun onExecuteSuccess(response: QuaririaVehicleCommandResponse?) {
        controller.fragment.activity?.runOnUiThread {
            controller.bluetoothSession(response)?.let { session ->
                if (session.command == 11) {
                    controller.onFindCarDelivered(session)
                } else {
                    // The timeout is disposed and the success flag set before either completion
                    // path runs.
                    session.timeout?.dispose()
                    session.executionSucceeded = true
                    if (controller.shouldSkipVehicleConfirm(session.command)) {
                        controller.completeCommand(session)
                    } else {
                        session.poller.startVehicleConfirm(
                            { controller.completeCommand(session) },
                            { controller.finishCommand(session, it) }
                        )
                    }
                }
            }
        }
    }

    override fun onExecuteFail(response: QuaririaVehicleCommandResponse?, e: QuaririaException?) {
        controller.fragment.activity?.runOnUiThread {
            controller.bluetoothSession(response)?.let {
                controller.finishCommand(it, "车控指令执行失败")
            }
        }
    }
}
