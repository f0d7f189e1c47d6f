package com.global.videochat;

/**
 * Type byte 0x09: 2131296256 is 0x7F090000, and the second entry is 0x7F090001.
 */
public final class R$integer {


    public static final int abc_max_action_buttons = 2131296256;
    public static final int google_play_services_version = 2131296257;
}
