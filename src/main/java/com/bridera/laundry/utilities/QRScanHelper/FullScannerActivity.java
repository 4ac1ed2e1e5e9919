package com.bridera.laundry.utilities.QRScanHelper;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The full-screen QR scanner. It returns RESULT_OK with the decoded text in "SCAN_RESULT", or
 * RESULT_CANCELED when the user backs out.
 */
public class FullScannerActivity extends CaptureActivity {
}
