package com.brarerex.utils;

/**
 * Told which button of a two-button AppUtils.showAlertDialog was tapped: 1 for the positive
 * button, 2 for the negative one.
 */
public interface ChoiceListener {

    void onChoice(int choice);
}
