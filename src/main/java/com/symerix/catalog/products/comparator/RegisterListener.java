/*
 * Callback through which comparator requests report an outcome code and a message.
 */
package com.symerix.catalog.products.comparator;

public interface RegisterListener{
    int FAIL = -1;
    int SUCCESS = 0;
    int CANCEL = -2;
    void onFinish(int code, String description);
}
