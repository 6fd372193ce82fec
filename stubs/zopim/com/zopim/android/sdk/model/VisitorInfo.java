// Stand-in for the Zopim chat SDK's VisitorInfo (the SDK is not served); written from the app's calls.
package com.zopim.android.sdk.model;

public class VisitorInfo {
    final String name;
    final String email;

    VisitorInfo(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(name, email);
        }
    }
}
