// Stand-in for a Batch SDK offer (see Batch): none is ever made.
package com.batch.android;

public class Offer {
}
