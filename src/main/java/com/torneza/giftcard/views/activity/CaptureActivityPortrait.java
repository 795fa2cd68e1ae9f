/*
 * Declares a subclass of the barcode scanner's CaptureActivity that adds no behaviour of its own.
 */
package com.torneza.giftcard.views.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
