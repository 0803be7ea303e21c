package com.ixdetix.wifi.auto.dp.localnotifications;

/**
 * The evening reminder: the morning one at another hour, with its own alarm and text.
 */
public class EveningNotifyService extends MorningNotifyService {

    @Override
    int hour() {
        return 20;
    }

    @Override
    int requestCode() {
        return 2020;
    }

    @Override
    String message() {
        return "Good evening! See how long you were on Wi-Fi today.";
    }
}
