package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;

public interface VehicleCommandSendListener {
    void onSendSuccess(QuaririaVehicleCommandResponse response);

    void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException e);
}
