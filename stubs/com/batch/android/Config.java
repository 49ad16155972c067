// Stand-in for the Batch SDK's configuration (see Batch): it holds the API key and nothing uses it.
package com.batch.android;

public class Config {
    private final String mApiKey;

    public Config(String apiKey) {
        mApiKey = apiKey;
    }
}
