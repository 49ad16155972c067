// Stand-in for the Batch SDK's configuration (see Batch): the API key goes nowhere.
package com.batch.android;

public class Config {

    public Config(String apiKey) {
    }
}
