package com.global.videochat;

/**
 * Type byte 0x05: 2131034112 is 0x7F050000, the only raw entry. Resources.openRawResource returns
 * its bytes exactly as packed.
 */
public final class R$raw {
    public static final int rsa_public_key = 2131034112;
}
