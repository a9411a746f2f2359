/*
 * Int codes for push kinds; MyGcmListenerService routes notifications on EVENT, APP_UPDATE and
 * OTHER.
 */
package com.brarerex.model;

public interface PushNotificationType {
    int NONE = -1;
    int OTHER = 0;
    int EVENT = 1;
    int APP_UPDATE = 2;
}
