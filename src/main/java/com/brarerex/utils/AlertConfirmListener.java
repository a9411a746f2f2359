package com.brarerex.utils;

/**
 * Told when the single button of an alert from AppUtils.showAlertDialog is tapped.
 */
public interface AlertConfirmListener {

    void onConfirm();
}
