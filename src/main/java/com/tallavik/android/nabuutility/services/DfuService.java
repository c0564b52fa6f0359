package com.tallavik.android.nabuutility.services;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Sends a firmware file to the band in DFU mode. The upload itself is the DFU library's; progress
 * and errors come back to ActivityUpdateFirmware as the library's local broadcasts.
 */
public class DfuService extends DfuBaseService {
}
